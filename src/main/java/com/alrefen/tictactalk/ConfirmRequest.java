/*
 * Shows the profile of the player named in the incoming intent and lets the user accept or reject
 * their challenge. On creation it reads the device's GCM registration id into senderId. A
 * background task then posts the other player's id to the server, parses the JSON reply into a
 * UserDetails with a downloaded picture, and fills the layout. Only after that load succeeds are
 * the accept and reject buttons wired. Each click posts the answer in a second background task,
 * and its result decides whether the game screen opens or the activity closes.
 */
package com.alrefen.tictactalk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmRequest extends Activity {
	/**
	 * senderId is this device's GCM registration id and recieverId is the challenger's id from the
	 * intent extra "reciever". The button handlers read both later and pass them on to
	 * MainActivity.
	 */
	String senderId, recieverId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmrequest);

		Intent intent = getIntent();
		recieverId = intent.getStringExtra("reciever");

		// senderId must be set here, before any button can be clicked, since the click handlers
		// send it.
		getInformation();
		sendPostRequest(recieverId);

	}

	public void getInformation() {
		senderId = GCMRegistrar.getRegistrationId(this);
	}

	private void sendPostRequest(String id) {

		// Does the network lookup in doInBackground, off the UI thread; onPostExecute then updates
		// the views on the UI thread.
		class SendPostReqAsyncTask extends AsyncTask<String, Void, UserDetails> {

			@Override
			protected UserDetails doInBackground(String... params) {

				String userid = params[0];

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(
						"https://game-server.example/user.php");
				BasicNameValuePair idBasicNameValuePair = new BasicNameValuePair(
						"id", userid);

				// We add the content that we want to pass with the POST request
				// to as name-value pairs
				// Now we put those sending details to an ArrayList with type
				// safe of NameValuePair
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(idBasicNameValuePair);

				try {
					// UrlEncodedFormEntity is an entity composed of a list of
					// url-encoded pairs.
					// This is typically useful while sending an HTTP POST
					// request.
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
							nameValuePairList);

					// setEntity() hands the entity (here it is
					// urlEncodedFormEntity) to the request.
					httpPost.setEntity(urlEncodedFormEntity);

					try {
						InputStream inputStream;
						HttpResponse httpResponse = httpClient
								.execute(httpPost);

						inputStream = httpResponse.getEntity().getContent();

						// create a buffered stream for being efficiency!
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(inputStream, "UTF-8"),
								8);
						StringBuilder stringBuilder = new StringBuilder();

						String paramsLine = null;
						try {
							// Each line gets its newline back, so the JSON text keeps its line
							// breaks; the stream is closed even if reading fails.
							while ((paramsLine = bufferedReader.readLine()) != null) {
								stringBuilder.append(paramsLine + "\n");
							}
						} finally {
							inputStream.close();
						}

						String id = "";
						String name = "";
						String username = "";
						String birthday = "";
						String gender = "";

						try {
							JSONArray jArray = new JSONArray(
									stringBuilder.toString());
							// Each record's fields are appended with a trailing newline, so for
							// two records id holds "a\nb\n" and later splitting gives ["a", "b"].
							// A missing key throws JSONException and makes the whole lookup return
							// null.
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject json_data = jArray.getJSONObject(i);
								id += json_data.getString("id") + "\n";
								Log.i("log_tag",
										"id: " + json_data.getString("id"));

								name += json_data.getString("name") + "\n";
								Log.i("log_tag",
										"name: " + json_data.getString("name"));

								username += json_data.getString("username")
										+ "\n";
								Log.i("log_tag",
										"username: "
												+ json_data
														.getString("username"));

								birthday += json_data.getString("birthday")
										+ "\n";
								Log.i("log_tag",
										"birthday: "
												+ json_data
														.getString("birthday"));

								gender += json_data.getString("gender") + "\n";
								Log.i("log_tag",
										"gender: " + json_data.getString("gender"));

							}

						} catch (JSONException e) {
							Log.e("log_tag",
									"Error parsing data " + e.toString());
							return null;
						}

						// Only the first record is used. For an empty JSON array each string is
						// empty and split returns one empty element, so index 0 is still valid and
						// the fields come out blank.
						String[] ids = id.split("\n");
						String[] names = name.split("\n");
						String[] usernames = username.split("\n");
						String[] birthdays = birthday.split("\n");
						String[] genders = gender.split("\n");

						UserDetails userdetails = new UserDetails();
						userdetails.setId(ids[0]);
						userdetails.setName(names[0]);
						userdetails.setBirthday(birthdays[0]);
						userdetails.setGender(genders[0]);
						// The picture is fetched here, still in the background, from a URL built
						// from the username; if that fetch fails, getImage() returns null.
						userdetails
								.setImage(getBitmapFromURL("https://graph.facebook.com/"
										+ usernames[0]
										+ "/picture?height=350&width=350"));

						return userdetails;

					} catch (ClientProtocolException cpe) {
						System.out
								.println("First Exception caz of HttpResponese :"
										+ cpe);
						cpe.printStackTrace();
					} catch (IOException ioe) {
						System.out
								.println("Second Exception caz of HttpResponse :"
										+ ioe);
						ioe.printStackTrace();
					}

				} catch (UnsupportedEncodingException uee) {
					System.out
							.println("An Exception given because of UrlEncodedFormEntity argument :"
									+ uee);
					uee.printStackTrace();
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

				// The views are filled only after a successful load.
				ImageView img = (ImageView) findViewById(R.id.opponent_picture);
				img.setImageBitmap(userdetails.getImage());

				TextView userName = (TextView) findViewById(R.id.opponent_name);
				userName.setText(userdetails.getName());

				TextView userGender = (TextView) findViewById(R.id.opponent_gender);
				userGender.setText("Gender: " + userdetails.getGender());

				TextView userBirthday = (TextView) findViewById(R.id.opponent_birthday);
				userBirthday.setText("Birthday: " + userdetails.getBirthday());

				// The accept and reject handlers are attached only here, so before the lookup
				// succeeds the buttons do nothing.
				ImageButton btnReject = (ImageButton) findViewById(R.id.rejectButton);
				btnReject.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sendChallengeRequest(senderId, recieverId, "reject");
					}
				});

				ImageButton btnAccept = (ImageButton) findViewById(R.id.acceptButton);
				btnAccept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sendChallengeRequest(senderId, recieverId, "accept");
					}
				});

			}

		}

		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		sendPostReqAsyncTask.execute(id);

	}

	/**
	 * Opens the connection, decodes the whole stream into a bitmap and closes it. It returns null
	 * if any IOException occurs or if the data cannot be decoded. The call blocks, so it must run
	 * off the UI thread, as it does from doInBackground.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bmp = null;
		try {
			URL url = new URL(src);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream input = urlConnection.getInputStream();
			bmp = BitmapFactory.decodeStream(input);
			input.close();
			urlConnection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return bmp;
	}

	private void sendChallengeRequest(String sender, String reciever,
			String result) {

		// Params come in the order sender, receiver, answer, matching the execute call at the end
		// of sendChallengeRequest.
		class SendChallengeReqAsyncTask extends
				AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {

				String senderId = params[0];
				String recieverId = params[1];
				String confirmrequest = params[2];

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(
						"https://game-server.example/confirmrequest.php");
				// The challenger's id is sent under "you" and this device's id under "me".
				BasicNameValuePair youBasicNameValuePair = new BasicNameValuePair(
						"you", recieverId);
				BasicNameValuePair meBasicNameValuePair = new BasicNameValuePair(
						"me", senderId);
				BasicNameValuePair resultBasicNameValuePair = new BasicNameValuePair(
						"confirm", confirmrequest);

				// We add the content that we want to pass with the POST request
				// to as name-value pairs
				// Now we put those sending details to an ArrayList with type
				// safe of NameValuePair
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(youBasicNameValuePair);
				nameValuePairList.add(meBasicNameValuePair);
				nameValuePairList.add(resultBasicNameValuePair);

				try {
					// UrlEncodedFormEntity is an entity composed of a list of
					// url-encoded pairs.
					// This is typically useful while sending an HTTP POST
					// request.
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
							nameValuePairList);

					// setEntity() hands the entity (here it is
					// urlEncodedFormEntity) to the request.
					httpPost.setEntity(urlEncodedFormEntity);

					try {
						// The response body and status are ignored. The answer is echoed back only
						// when execute does not throw; any failure leads to a null result.
						httpClient.execute(httpPost);
						return confirmrequest;

					} catch (ClientProtocolException cpe) {
						System.out
								.println("First Exception caz of HttpResponese :"
										+ cpe);
						cpe.printStackTrace();
					} catch (IOException ioe) {
						System.out
								.println("Second Exception caz of HttpResponse :"
										+ ioe);
						ioe.printStackTrace();
					}

				} catch (UnsupportedEncodingException uee) {
					System.out
							.println("An Exception given because of UrlEncodedFormEntity argument :"
									+ uee);
					uee.printStackTrace();
				}

				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// On "accept" the game screen is started before this activity finishes. On
				// "reject" the activity closes and the process exits. On null, a failed post, the
				// screen stays so the user can press again.
				if (result == "accept") {
					initiateTicTacToe();
					finish();
				} else if (result == "reject") {
					finish();
					System.exit(0);
				}

			}

		}

		SendChallengeReqAsyncTask sendChallengeReqAsyncTask = new SendChallengeReqAsyncTask();
		sendChallengeReqAsyncTask.execute(sender, reciever, result);

	}

	/**
	 * Hands both ids to MainActivity under the extras "sender" and "reciever".
	 */
	public void initiateTicTacToe() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sender", senderId);
		intent.putExtra("reciever", recieverId);

		startActivity(intent);
	}

}
