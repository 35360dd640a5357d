package com.alrefen.tictactalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Starts the server stand-in with two users, Ann (id 1, in Riyadh) and Bob (id 2, in Jeddah). */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	GameServer server;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// A new server for each test, so posts from earlier tests never show up in posts.
		server = new GameServer();
		server.addUser("1", "Ann", "ann", "1990-01-01", "female", 24.7136, 46.6753, "today");
		server.addUser("2", "Bob", "bob", "1985-05-05", "male", 21.4858, 39.1925, "yesterday");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms make up the ten seconds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			// Runs the work that background threads have posted, such as onPostExecute and
			// broadcasts.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails the test if done still does not hold.
		assertTrue(done.getAsBoolean());
	}

	/** Delivers a push the way the GCM library does. */
	static void push(String message) {
		Intent intent = new Intent().putExtra(CommonUtilities.EXTRA_MESSAGE, message);
		// The intent reaches onMessage through the service, so callers wait for its effects.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}
}
