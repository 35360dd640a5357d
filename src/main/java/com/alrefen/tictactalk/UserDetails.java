/*
 * Holds one user's profile as plain get and set fields, filled from the server's JSON and a
 * fetched picture. Every text field, distance included, is kept as a String, and each one is null
 * until it is set.
 */
package com.alrefen.tictactalk;

import android.graphics.Bitmap;

public class UserDetails {
	private String id, name, birthday, gender, distance, lastSeen;
	/**
	 * Null when no picture was set, and UserAdapter then shows a placeholder.
	 */
	private Bitmap image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(String lastSeen) {
		this.lastSeen = lastSeen;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
