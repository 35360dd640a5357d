/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * A push reaches the app as an intent to its GCMIntentService whose "message" extra holds the
 * push; this service hands every such intent to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Unlike the GCM library, every intent reaches onMessage.
		onMessage(getApplicationContext(), intent);
	}

	protected abstract void onMessage(Context context, Intent intent);
}
