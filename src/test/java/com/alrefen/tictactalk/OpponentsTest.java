/*
 * Tests the Opponents screen. Opening it registers the device and lists the users the server
 * returns, with their distance from the phone's last known location. Picking a row opens that
 * user's profile. Before each test the location is set in Riyadh, at the same point as Ann.
 */
package com.alrefen.tictactalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OpponentsTest extends StandInTest {

	@Before
	public void placePhoneInRiyadh() {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(24.7136);
		location.setLongitude(46.6753);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	private ListView openList() throws InterruptedException {
		Opponents opponents = Robolectric.buildActivity(Opponents.class).setup().get();
		ListView list = (ListView) opponents.findViewById(R.id.opponents);
		// The adapter is set only once the background request finishes, so its presence marks the
		// list as loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void registersListsUsersNearAndOpensTheChosenProfile() throws Exception {
		ListView list = openList();

		assertNotEquals("", GCMRegistrar.getRegistrationId(app));
		assertEquals(2, list.getAdapter().getCount());
		View ann = list.getAdapter().getView(0, null, list);
		View bob = list.getAdapter().getView(1, null, list);
		assertEquals("Ann", text(ann, R.id.name));
		// The phone is at Ann's coordinates, so her distance rounds to 0. Bob, in Jeddah, comes
		// out at 845 km by the server's great-circle formula.
		assertEquals("Distance: 0 km", text(ann, R.id.text));
		assertEquals("Bob", text(bob, R.id.name));
		assertEquals("Distance: 845 km", text(bob, R.id.text));
		assertEquals("Gender: male", text(bob, R.id.gender));
		assertEquals("Last seen: yesterday", text(bob, R.id.lastseen));
		// The row view shows no bitmap check, so the item itself is checked for a fetched picture.
		assertNotNull(((UserDetails) list.getItemAtPosition(1)).getImage());

		// Clicking the second row must start UserProfile with Bob's id, 2.
		list.performItemClick(bob, 1, 1);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UserProfile.class.getName(), started.getComponent().getClassName());
		assertEquals("2", started.getStringExtra("id"));
	}

	@Test
	public void lastUserWithEmptyFieldsIsListed() throws Exception {
		// Cy has an empty birthday, gender and last seen and is added last. This checks that the
		// final array element is still read and that empty fields show as empty text.
		server.addUser("3", "Cy", "cy", "", "", 24.7136, 46.6753, "");
		ListView list = openList();
		assertEquals(3, list.getAdapter().getCount());
		View cy = list.getAdapter().getView(2, null, list);
		assertEquals("Cy", text(cy, R.id.name));
		assertEquals("Last seen: ", text(cy, R.id.lastseen));
	}

	@Test
	public void opensAndRegistersWithoutAKnownLocation() throws Exception {
		// A null last known location must neither finish the screen nor stop registration.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		Opponents opponents = Robolectric.buildActivity(Opponents.class).setup().get();
		assertFalse(opponents.isFinishing());
		assertNotEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void listIsEmptyWhenTheServerIsDown() throws Exception {
		// With no server reachable, the list still appears, but with no rows.
		server.stop();
		assertEquals(0, openList().getAdapter().getCount());
	}

	@Test
	public void listIsEmptyWhenNobodyIsNear() throws Exception {
		server.stop();
		// A new server with no users answers an empty array. Assigning it to the field lets the
		// @After method stop it.
		server = new standin.GameServer();
		assertEquals(0, openList().getAdapter().getCount());
	}
}
