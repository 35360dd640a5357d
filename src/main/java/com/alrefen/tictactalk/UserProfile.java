/*
 * Shows one user's profile and lets the player challenge that user. onCreate reads the user's id
 * from the launching intent and this device's GCM registration id. It then starts a background
 * POST to user.php, and the JSON reply fills in the picture, name, gender and birthday when it
 * returns. The challenge button posts both ids to confirmrequest.php on a second background task.
 * Only after that post succeeds does it open MainActivity, passing the same two ids as sender and
 * reciever.
 */
package com.alrefen.tictactalk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Activity {
	/**
	 * Both fields are set in onCreate before the click listener is attached. The challenge task
	 * reads them again when it finishes.
	 */
	String userId, regId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		userId = getIntent().getStringExtra("id");
		regId = GCMRegistrar.getRegistrationId(this);
		sendPostRequest(userId);

		Button btnChallenge = (Button) findViewById(R.id.challenge);
		btnChallenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChallengeRequest(regId, userId);
			}
		});
	}

	/**
	 * Fetches the profile on an AsyncTask so the network call stays off the main thread. The
	 * result is applied in onPostExecute, which runs on the main thread.
	 */
	private void sendPostRequest(String id) {
		class SendPostReqAsyncTask extends AsyncTask<String, Void, UserDetails> {

			@Override
			protected UserDetails doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://game-server.example/user.php");
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(new BasicNameValuePair("id", params[0]));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Reads the whole response line by line into one string. The finally block
					// closes the reader even when reading fails.
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent(), "UTF-8"), 8);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					try {
						while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
							stringBuilder.append(bufferedStrChunk + "\n");
						}
					} finally {
						bufferedReader.close();
					}

					// The server answers with a JSON array, and only its first element is used; an
					// empty array means there is no such user. getString throws JSONException for
					// a missing key, so a single absent field makes the whole result null.
					JSONArray jArray = new JSONArray(stringBuilder.toString());
					if (jArray.length() == 0) {
						return null;
					}
					JSONObject json_data = jArray.getJSONObject(0);
					UserDetails userdetails = new UserDetails();
					userdetails.setId(json_data.getString("id"));
					userdetails.setName(json_data.getString("name"));
					userdetails.setBirthday(json_data.getString("birthday"));
					userdetails.setGender(json_data.getString("gender"));
					// The picture is a second network request, still made on the background
					// thread. Its URL is built from the user's username plus a fixed 350 by 350
					// size.
					userdetails.setImage(ConfirmRequest.getBitmapFromURL("https://graph.facebook.com/"
							+ json_data.getString("username") + "/picture?height=350&width=350"));
					return userdetails;
				} catch (IOException ioe) {
					Log.e("log_tag", "Error fetching user " + ioe.toString());
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(UserDetails userdetails) {
				super.onPostExecute(userdetails);
				// the request failed; nothing to show
				if (userdetails == null) {
					return;
				}
				((ImageView) findViewById(R.id.picture)).setImageBitmap(userdetails.getImage());
				((TextView) findViewById(R.id.name)).setText(userdetails.getName());
				((TextView) findViewById(R.id.gender)).setText("Gender: " + userdetails.getGender());
				((TextView) findViewById(R.id.birthday)).setText("Birthday: " + userdetails.getBirthday());
			}
		}

		new SendPostReqAsyncTask().execute(id);
	}

	/**
	 * execute passes its arguments in order, so params[0] is the sender (this device) and
	 * params[1] is the receiver. The form fields reverse that order, sending the receiver as you
	 * and the sender as me.
	 */
	private void sendChallengeRequest(String sender, String reciever) {
		class SendChallengeReqAsyncTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://game-server.example/confirmrequest.php");
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(new BasicNameValuePair("you", params[1]));
				nameValuePairList.add(new BasicNameValuePair("me", params[0]));
				nameValuePairList.add(new BasicNameValuePair("confirm", "challenge"));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
					// Any HTTP response counts as posted, even one with an error status. Only an
					// IOException makes the task return false.
					httpClient.execute(httpPost);
					return true;
				} catch (IOException ioe) {
					Log.e("log_tag", "Error sending challenge " + ioe.toString());
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean posted) {
				super.onPostExecute(posted);
				// the challenge did not reach the server; no game to open
				if (!posted) {
					return;
				}
				// Builds the game intent from the fields rather than the task's parameters. They
				// hold the same values, because the click passed the fields in.
				Intent intent = new Intent(UserProfile.this, MainActivity.class);
				intent.putExtra("sender", regId);
				intent.putExtra("reciever", userId);
				startActivity(intent);
			}
		}

		new SendChallengeReqAsyncTask().execute(sender, reciever);
	}
}
