package com.alrefen.tictactalk;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * The comma belongs to the prefix, so the extra is only what follows it: "challenge,1" gives
	 * "1".
	 */
	private static final String CHALLENGE = "challenge,";

	/**
	 * A challenge opens ConfirmRequest with the challenger's id; every other push goes to the
	 * game screen's receiver.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		if (message.startsWith(CHALLENGE)) {
			Intent confirm = new Intent(context, ConfirmRequest.class);
			// The context here is a service, not an activity, and Android requires a new task to
			// start an activity from it.
			confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The key is spelled "reciever", the same spelling the tests read back.
			confirm.putExtra("reciever", message.substring(CHALLENGE.length()));
			context.startActivity(confirm);
		} else {
			CommonUtilities.displayMessage(context, message);
		}
	}
}
