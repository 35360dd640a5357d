/*
 * Opens Bob's profile on a registered device, waits for his details to load, then taps challenge.
 * It checks the form posted to confirmrequest.php and the game screen that opens. The device is
 * registered first, so the id posted as me and passed as sender can be compared with the stored
 * one.
 */
package com.alrefen.tictactalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserProfileTest extends StandInTest {

	@Test
	public void showsTheUserAndChallengesThem() throws Exception {
		GCMRegistrar.register(app, CommonUtilities.SENDER_ID);
		String me = GCMRegistrar.getRegistrationId(app);
		Intent intent = new Intent(app, UserProfile.class).putExtra("id", "2");
		UserProfile profile = Robolectric.buildActivity(UserProfile.class, intent).setup().get();
		TextView name = (TextView) profile.findViewById(R.id.name);
		// The details load on a background task, so the name is polled.
		waitFor(() -> name.getText().toString().equals("Bob"));
		assertEquals("Gender: male", ((TextView) profile.findViewById(R.id.gender)).getText().toString());
		assertEquals("Birthday: 1985-05-05", ((TextView) profile.findViewById(R.id.birthday)).getText().toString());

		profile.findViewById(R.id.challenge).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Map<String, String> challenge = server.posts("/confirmrequest.php").get(0);
		assertEquals("2", challenge.get("you"));
		assertEquals(me, challenge.get("me"));
		assertEquals("challenge", challenge.get("confirm"));
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(me, game.getStringExtra("sender"));
		assertEquals("2", game.getStringExtra("reciever"));
	}
}
