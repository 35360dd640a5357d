/*
 * Finds nearby opponents for this device and shows them in a list that opens a profile when an
 * item is tapped. onCreate calls getInformation first, which fills the shared lon, lat and regId
 * fields from the last network location and the push-registration id. It then passes those fields
 * to sendPostRequest only when a location was found. sendPostRequest posts them on a background
 * thread, parses the JSON reply into UserDetails with profile pictures, and binds the result to
 * the list on the UI thread.
 */
package com.alrefen.tictactalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class Opponents extends Activity {

	/**
	 * Coordinates as decimal strings plus the push-registration id; lon and lat are set together
	 * or not at all, so checking lon alone is enough.
	 */
	String lon, lat, regId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getInformation();
		// The fields must already be set by getInformation, because their values are passed into
		// the background task here; without a known location there is nobody near to ask for.
		if (lon != null) {
			sendPostRequest(lon, lat, regId);
		}
	}

	/**
	 * Fills the three fields; it must run before sendPostRequest, whose arguments are read from
	 * them.
	 */
	public void getInformation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation returns null when the network provider has no fix yet; lon and lat
		// then stay unset.
		Location location = locationManager.getLastKnownLocation(
				LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			lon = Double.toString(location.getLongitude());
			lat = Double.toString(location.getLatitude());
		}
		// The registration id is empty when this device has not yet registered for push messages
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}
		// Read again after the possible register call, so regId holds whatever the registrar
		// reports at this moment, which may still be the empty string.
		regId = GCMRegistrar.getRegistrationId(this);
	}

	/**
	 * Network work happens in doInBackground, and only onPostExecute touches views; the three
	 * arguments reach the task as params in the order longitude, latitude, id.
	 */
	private void sendPostRequest(String longitude, String latitude, String id) {
		class SendPostReqAsyncTask extends AsyncTask<String, Void, ArrayList<UserDetails>>{

			@Override
			protected ArrayList<UserDetails> doInBackground(String... params) {
				String longitude = params[0];
				String latitude = params[1];
				String regid = params[2];
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://opponents-api.example/pickopponent.php");

				// The server receives the form fields long, lat and id.
				BasicNameValuePair longitudeBasicNameValuePair = new BasicNameValuePair("long", longitude);
				BasicNameValuePair latitudeBasicNameValuePair = new BasicNameValuePair("lat", latitude);
				BasicNameValuePair idBasicNameValuePair = new BasicNameValuePair("id", regid);

				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(longitudeBasicNameValuePair);
				nameValuePairList.add(latitudeBasicNameValuePair);
				nameValuePairList.add(idBasicNameValuePair);

				try {
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
					httpPost.setEntity(urlEncodedFormEntity);
					try {				
						HttpResponse httpResponse = httpClient.execute(httpPost);
						InputStream inputStream = httpResponse.getEntity().getContent();
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

						BufferedReader bufferedReader = new BufferedReader(inputStreamReader,8);
						StringBuilder stringBuilder = new StringBuilder();

						String bufferedStrChunk = null;

						try {
							// readLine drops line endings, so each line is re-joined with a
							// newline before the whole body is handed to the JSON parser.
							while((bufferedStrChunk = bufferedReader.readLine()) != null){
								stringBuilder.append(bufferedStrChunk + "\n");
							}
						} finally {
							inputStream.close();
						}

						// Each field is collected as a newline-joined list, split per user below
						String id="", name="", username="", birthday="", gender="", distance = "", lastSeen="";

						try{
							// The reply must be a top-level array of objects each holding all
							// seven keys; one missing key throws JSONException, and the whole
							// result becomes null rather than a partial list.
							JSONArray jArray = new JSONArray(stringBuilder.toString());

							for(int i=0;i<jArray.length();i++){
								JSONObject json_data = jArray.getJSONObject(i);
								id += (json_data.getString("id")+"\n");
								Log.i("log_tag","id: "+json_data.getString("id"));
								name += (json_data.getString("name")+"\n");
								Log.i("log_tag","name: "+json_data.getString("name"));
								username += (json_data.getString("username")+"\n");
								Log.i("log_tag","username: "+json_data.getString("username"));
								birthday += (json_data.getString("birthday")+"\n");
								Log.i("log_tag","birthday: "+json_data.getString("birthday"));
								gender += (json_data.getString("gender")+"\n");
								Log.i("log_tag","gender: "+json_data.getString("gender"));
								distance += (json_data.getString("distance")+"\n");
								Log.i("log_tag","distance: "+json_data.getString("distance"));
								lastSeen += (json_data.getString("lastSeen")+"\n");
								Log.i("log_tag","lastSeen: "+json_data.getString("lastSeen"));
							}
						}
						catch(JSONException e){
							Log.e("log_tag", "Error parsing data "+e.toString());
							return null;
						}

						// Every value ends with a newline: the limit -1 keeps empty values, and the
						// last element after the final newline is no user.
						String[] ids = id.split("\n", -1);
						String[] names = name.split("\n", -1);
						String[] usernames = username.split("\n", -1);
						String[] birthdays = birthday.split("\n", -1);
						String[] genders = gender.split("\n", -1);
						String[] distances = distance.split("\n", -1);
						String[] lastSeens = lastSeen.split("\n", -1);
						ArrayList<UserDetails> users = new ArrayList<UserDetails>();
						// Stopping one short skips the empty tail after the last newline: two
						// users give id "7\n9\n", which splits to ["7","9",""] and yields i = 0
						// and 1. An empty array leaves id as "", which splits to [""], so no users
						// are built and an empty list is returned.
						for(int i=0; i< ids.length - 1; i++){
							UserDetails userdetails = new UserDetails();
							userdetails.setId(ids[i]);
							userdetails.setName(names[i]);
							userdetails.setBirthday(birthdays[i]);
							userdetails.setGender(genders[i]);
							userdetails.setDistance(distances[i]);
							userdetails.setLastSeen(lastSeens[i]);
							// usernames serve only to build the picture address, and each picture
							// is fetched one after another on this background thread; a failed
							// fetch leaves the image null.
							userdetails.setImage(getBitmapFromURL("https://graph.facebook.com/"+usernames[i]+"/picture?height=150&width=150"));
							users.add(userdetails);
						}
						return users;
					}
					catch (ClientProtocolException cpe) {
						System.out.println("First Exception caz of HttpResponese :" + cpe);
						cpe.printStackTrace();
					}
					catch (IOException ioe) {
						System.out.println("Second Exception caz of HttpResponse :" + ioe);
						ioe.printStackTrace();
					}
				}
				catch (UnsupportedEncodingException uee) {
					System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
					uee.printStackTrace();
				}
				// Reached only after a caught network or encoding error; onPostExecute then builds
				// the adapter with a null list, as after a parse error.
				return null;
			}
			@Override
			protected void onPostExecute(ArrayList<UserDetails> users) {
				super.onPostExecute(users);
				ListView opponents=(ListView)findViewById(R.id.opponents);
				opponents.setAdapter(new UserAdapter( getApplicationContext(), users));
				opponents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						// The cast relies on the adapter's items being the UserDetails objects
						// passed in above; the tapped user's id is forwarded to move.
						UserDetails userDetails = (UserDetails) opponents.getItemAtPosition(position);
						move(userDetails.getId());                            
					}
				});  
			}
		}
		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		sendPostReqAsyncTask.execute(longitude, latitude, id);
	}

	/**
	 * Returns null on any IOException; BitmapFactory.decodeStream also returns null when the bytes
	 * are not a decodable image, so callers get null in both cases.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Opens UserProfile with the chosen user's id under the extra key "id".
	 */
	public void move(String id){
		Intent i = new Intent(this, UserProfile.class);
		i.putExtra("id", id);
		startActivity(i);
	}
}
