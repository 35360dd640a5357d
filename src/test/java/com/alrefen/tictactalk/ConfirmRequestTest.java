/*
 * Tests the path of a challenge push. GCMIntentService starts ConfirmRequest, ConfirmRequest loads
 * the challenger from user.php, and the accept and reject answers are posted to
 * confirmrequest.php. Each test registers a fresh GCM id first, so the me field the app posts can
 * be compared with it. A push without the challenge prefix is checked to reach the display
 * broadcast unchanged.
 */
package com.alrefen.tictactalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfirmRequestTest extends StandInTest {
	String me;

	@Before
	public void register() {
		GCMRegistrar.register(app, CommonUtilities.SENDER_ID);
		me = GCMRegistrar.getRegistrationId(app);
	}

	/** Delivers Ann's challenge and opens the screen it starts, once it shows her. */
	private ConfirmRequest challengedByAnn() throws InterruptedException {
		// Ann has id 1, so the text after the challenge prefix becomes the reciever extra.
		push("challenge,1");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ConfirmRequest.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("reciever"));
		// Building the activity from the started intent gives it the same extras the service set.
		ConfirmRequest confirm = Robolectric.buildActivity(ConfirmRequest.class, started).setup().get();
		TextView name = (TextView) confirm.findViewById(R.id.opponent_name);
		// The challenger's details arrive from a background request, so the test waits for the
		// name instead of checking it at once.
		waitFor(() -> name.getText().toString().equals("Ann"));
		return confirm;
	}

	@Test
	public void challengeShowsTheChallengerAndAcceptOpensTheGame() throws Exception {
		ConfirmRequest confirm = challengedByAnn();
		assertEquals("Gender: female", ((TextView) confirm.findViewById(R.id.opponent_gender)).getText().toString());
		assertEquals("Birthday: 1990-01-01", ((TextView) confirm.findViewById(R.id.opponent_birthday)).getText().toString());

		confirm.findViewById(R.id.acceptButton).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Map<String, String> answer = server.posts("/confirmrequest.php").get(0);
		assertEquals("1", answer.get("you"));
		assertEquals(me, answer.get("me"));
		assertEquals("accept", answer.get("confirm"));
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(me, game.getStringExtra("sender"));
		assertEquals("1", game.getStringExtra("reciever"));
		// Accepting must close the confirmation screen as well as open the game.
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void rejectPostsTheAnswer() throws Exception {
		challengedByAnn().findViewById(R.id.rejectButton).performClick();
		// The main looper is not run again: the answer's onPostExecute would exit the JVM.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		Map<String, String> answer = server.posts("/confirmrequest.php").get(0);
		assertEquals("1", answer.get("you"));
		assertEquals(me, answer.get("me"));
		assertEquals("reject", answer.get("confirm"));
	}

	@Test
	public void pushThatIsNoChallengeIsDisplayedUnchanged() throws Exception {
		List<String> received = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
			}
		}, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		// The message contains commas and starts with digits but not with the challenge prefix, so
		// it must be passed on whole.
		push("2130313241,a word, with a comma");
		waitFor(() -> !received.isEmpty());
		assertEquals("2130313241,a word, with a comma", received.get(0));
	}
}
