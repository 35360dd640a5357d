/*
 * Binds a list of UserDetails to rows of the user_details_view layout. The count, the items and
 * the ids come straight from the list, and getView fills each row's picture and its five text
 * fields. Rows are recycled, so every field is set on each call, not only when a row is first
 * inflated.
 */
package com.alrefen.tictactalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	/**
	 * Never null after construction, because the constructor swaps a null list for an empty one.
	 */
	private final ArrayList<UserDetails> users;
	private final LayoutInflater inflater;

	public UserAdapter(Context context, ArrayList<UserDetails> users) {
		// a failed request hands in null: the list stays empty
		this.users = users != null ? users : new ArrayList<UserDetails>();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row to reuse. Passing false leaves attaching the
		// row to the ListView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_details_view, parent, false);
		}
		UserDetails user = users.get(position);
		ImageView picture = (ImageView) convertView.findViewById(R.id.picture);
		// A reused row may still show the previous user's bitmap, so the placeholder has to be set
		// when this user has none.
		if (user.getImage() != null) {
			picture.setImageBitmap(user.getImage());
		} else {
			picture.setImageResource(R.drawable.holder);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(user.getName());
		((TextView) convertView.findViewById(R.id.gender)).setText("Gender: " + user.getGender());
		((TextView) convertView.findViewById(R.id.birthday)).setText("Birthday: " + user.getBirthday());
		((TextView) convertView.findViewById(R.id.text)).setText("Distance: " + user.getDistance() + " km");
		((TextView) convertView.findViewById(R.id.lastseen)).setText("Last seen: " + user.getLastSeen());
		return convertView;
	}
}
