/*
 * Runs one player's side of a two-player tic-tac-toe game whose moves travel through a web server
 * and come back as push broadcasts. onCreate reads the player and opponent ids from the launching
 * intent, loads the opponent's profile in the background and registers a receiver for push
 * messages. Each grid click writes the text field's word into the cell and posts the move; a
 * successful post re-shows a transparent, disabled blocker view, and every incoming push hides it
 * again. The push is then handled as one of several game-state keywords, which shows a toast or an
 * end dialog, or otherwise as the opponent's move to paint. Pressing back asks for confirmation,
 * tells the server the player left, then closes.
 */
package com.alrefen.tictactalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class MainActivity extends Activity {

    /**
     * Cancelled in onDestroy only when it has been set.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Both ids come from the "sender" and "reciever" intent extras; every move and the leave
	 * notice reuse them.
	 */
	String senderId;
	String recieverId;

    AlertDialogManager alert = new AlertDialogManager();
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tictactoe);
        // The blocker starts visible but transparent and disabled, the same state a sent move
        // restores; only an incoming push sets it to GONE.
        ImageButton blocker = (ImageButton) findViewById(R.id.blocker);
        
    	blocker.setVisibility(View.VISIBLE);
    	blocker.setAlpha(0);
    	blocker.setEnabled(false);
        
        Intent i = getIntent();
        senderId = i.getStringExtra("sender");
        recieverId = i.getStringExtra("reciever");
        // The profile shown on screen is the opponent's, fetched by recieverId.
        sendPostRequest(recieverId);
        
        // Passing the permission means only broadcasters holding C2D_MESSAGE can reach the
        // receiver; the null handler makes onReceive run on the main thread.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                CommonUtilities.DISPLAY_MESSAGE_ACTION),
                Manifest.permission.C2D_MESSAGE, null);        
    }
    
    /**
     * Posts the id as form field "id", parses the reply in the background and fills the in-game
     * picture, name, gender and birthday views.
     */
    private void sendPostRequest(String userId)
    {
    	class SendPostReqAsyncTask extends AsyncTask<String, Void, UserDetails>
    	{
    		@Override
    		protected UserDetails doInBackground(String... params)
    		{
    			// The single id passed to execute at the end of sendPostRequest.
    			String paramid = params[0];
    			
    			HttpClient httpClient = new DefaultHttpClient();
    			HttpPost httpPost = new HttpPost("https://game-server.example/user.php");
    			
    			BasicNameValuePair usernameBasicNameValuePair = new BasicNameValuePair("id", paramid);
    			
    			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
    			nameValuePairList.add(usernameBasicNameValuePair);
    			
    			try 
    			{
    				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList); 
    				httpPost.setEntity(urlEncodedFormEntity);
    				
    				try
    				{
    					//receiving response
    					HttpResponse httpResponse = httpClient.execute(httpPost);
    					
    					final InputStream inputStream = httpResponse.getEntity().getContent();    					    							 
    					// Each line read is appended with "\n", so the whole body reaches the JSON
    					// parser.
    					final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
    				 
    					StringBuilder stringBuilder = new StringBuilder();
    					String bufferedStrChunk = null;
    	 
    					try
    					{
    						while((bufferedStrChunk = bufferedReader.readLine()) != null)
    						{
    							stringBuilder.append(bufferedStrChunk + "\n");
    						}
    					}
    					finally
    					{
    						// The stream is closed in finally even if readLine throws.
    						inputStream.close();
    					}
    					
    					// Each field is gathered over all array elements as a newline-joined
    					// string and later split; only index 0 is used, so the first element wins,
    					// e.g. ids 7 and 9 give "7\n9\n", then ["7","9"], then "7".
    					String sid="";
    					String sname="";
    					String suname="";
    					String sbday="";
    					String sgender="";
    					try{
    						 
    				            // The reply must be a JSON array of objects with id, name,
    				            // username, birthday and gender; a missing key throws
    				            // JSONException and the task returns null.
    				            JSONArray jArray = new JSONArray(stringBuilder.toString());
    				                
    				            for(int i=0;i<jArray.length();i++){
    				                JSONObject json_data = jArray.getJSONObject(i);
    				                sid=sid+json_data.getString("id")+"\n";
    				                Log.i("log_tag","id: "+json_data.getString("id")
    				            	);
    				                sname=sname+json_data.getString("name")+"\n";
    				                Log.i("log_tag","name: "+json_data.getString("name")
    				            	);
    				                suname=suname+json_data.getString("username")+"\n";
    				                Log.i("log_tag","username: "+json_data.getString("username")
    				            	);
    				                sbday=sbday+json_data.getString("birthday")+"\n";
    				                Log.i("log_tag","birthday: "+json_data.getString("birthday")
    				            	);
    				                sgender=sgender+json_data.getString("gender")+"\n";
    				                Log.i("log_tag","gender: "+json_data.getString("gender")
    				            	);
    				                               
    				            }
    				        }
    				        catch(JSONException e){
    				            Log.e("log_tag", "Error parsing data "+e.toString());
    				            return null;
    				        }
    					// For an empty array each string is "", which splits to [""], so index 0
    					// exists and the profile holds empty strings.
    					String[] ids = sid.split("\n");
    					String[] names = sname.split("\n");
    					String[] usernames = suname.split("\n");
    					
    					String[] bdays = sbday.split("\n");
    					String[] genders = sgender.split("\n");
    					
    					UserDetails userDetails = new UserDetails();
    					userDetails.setId(ids[0]);
    					userDetails.setName(names[0]);
    					userDetails.setBirthday(bdays[0]);
    					userDetails.setGender(genders[0]);
    					// The picture is downloaded on this same background thread, before
    					// doInBackground returns.
    					userDetails.setImage(getBitmapFromURL("https://graph.facebook.com/"+usernames[0]+"/picture?height=125&width=125"));
    					
    					return userDetails;
    				}
    				catch(ClientProtocolException cpe)
    				{
    					// Both network failures fall through to the null return at the end of
    					// doInBackground.
    					System.out.println("First Exception caz of HttpResponese :" + cpe);
    					cpe.printStackTrace();
    				}
    				catch(IOException ioe)
    				{
    					System.out.println("Second Exception caz of HttpResponse :" + ioe);
    					ioe.printStackTrace();
    				}
    			}
    			catch(UnsupportedEncodingException uee)
    			{
    				System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
    				uee.printStackTrace();
    			}
    			return null;
    		}
    		
	    	/**
	    	 * Opens the URL, decodes the body as an image and returns it; the result is null after
	    	 * an IOException or when BitmapFactory cannot decode the stream.
	    	 */
	    	public Bitmap getBitmapFromURL(String src)
	    	{
	    		Bitmap myBitmap = null;
		    	try
		    	{
		    		URL url = new URL(src);
		    		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		    		connection.setDoInput(true);
		    		connection.connect();
		    		InputStream input = connection.getInputStream();
		    		myBitmap = BitmapFactory.decodeStream(input);
		    		input.close();
		    		connection.disconnect();
		    	}
		    	catch(IOException e)
		    	{
		    		e.printStackTrace();
		    	}
		    	return myBitmap;
	    	}
	    	
    		@Override
    		protected void onPostExecute(UserDetails result)
    		{
    			super.onPostExecute(result);
    			// the request failed, nothing to show
    			if (result == null)
    			{
    				return;
    			}
    			// onPostExecute runs on the main thread, so views may be touched here; gender and
    			// birthday get a label prefix, name does not.
    			ImageView pic = (ImageView) findViewById(R.id.ingame_picture);
    			pic.setImageBitmap(result.getImage());
    			TextView name = (TextView) findViewById(R.id.ingame_name);
    			name.setText(result.getName());
    			TextView gender = (TextView) findViewById(R.id.ingame_gender);
    			gender.setText("Gender: "+result.getGender());
    			TextView birthday = (TextView) findViewById(R.id.ingame_birthday);
    			birthday.setText("Birthday: "+result.getBirthday());
    		}
    	}
    	
    	SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
    	sendPostReqAsyncTask.execute(userId);
    }
    
    @Override
    protected void onDestroy() 
    {
        // Cancelling with true also interrupts the task if it is running.
        if (mRegisterTask != null) 
        {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws when the receiver is not registered; any exception here is
        // only logged, so super.onDestroy always runs.
        try 
        {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } 
        catch (Exception e) 
        {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }    
    
    /**
     * Posts one move to the server as fields me, you, message and move, then on the main thread
     * either locks the board or gives the move back.
     */
    private void sendMove(String sender, String reciever, String message, String move)
    {
    	class SendMoveAsyncTask extends AsyncTask<String, Void, Boolean>
    	{
    		@Override
    		protected Boolean doInBackground(String... params)
    		{
    			// The order must match the execute call at the end of sendMove.
    			String paramSender = params[0];
    			String paramReceiver = params[1];
    			String paramMessage = params[2];
    			String paramMove = params[3];
    			
    			HttpClient httpClient = new DefaultHttpClient();
    			HttpPost httpPost = new HttpPost("https://game-server.example/TicTacToe.php");
    			
    			BasicNameValuePair senderBasicNameValuePair = new BasicNameValuePair("me", paramSender);
    			BasicNameValuePair receiverBasicNameValuePair = new BasicNameValuePair("you", paramReceiver);
    			BasicNameValuePair messageBasicNameValuePair = new BasicNameValuePair("message", paramMessage);
    			BasicNameValuePair moveBasicNameValuePair = new BasicNameValuePair("move", paramMove);
    			
    			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
    			nameValuePairList.add(senderBasicNameValuePair);
    			nameValuePairList.add(receiverBasicNameValuePair);
    			nameValuePairList.add(messageBasicNameValuePair);
    			nameValuePairList.add(moveBasicNameValuePair);
    			
    			try
    			{
    				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList); 
    				httpPost.setEntity(urlEncodedFormEntity);
    				
    				try
    				{
    					httpClient.execute(httpPost);
    					// Success means only that execute returned; the HTTP status and body are
    					// not checked.
    					return true;
    				}
    				catch(ClientProtocolException cpe)
    				{
    					System.out.println("First Exception caz of HttpResponese :" + cpe);
    					cpe.printStackTrace();
    				}
    				catch(IOException ioe)
    				{
    					System.out.println("Second Exception caz of HttpResponse :" + ioe);
    					ioe.printStackTrace();
    				}
    			}
    			catch(UnsupportedEncodingException uee)
    			{
    				System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
    				uee.printStackTrace();
    			}
    			return false;
    		}
    		
    		@Override
    		protected void onPostExecute(Boolean sent)
    		{
    			super.onPostExecute(sent);
    			// the move did not reach the server: the cell and the word are given back to send again
    			if (!sent)
    			{
    				// move is the cell's resource id written as a decimal string, so parseInt
    				// gives the id back; the cell keeps its blue colour and text and is only
    				// enabled again.
    				findViewById(Integer.parseInt(move)).setEnabled(true);
    				((EditText) findViewById(R.id.editText1)).setText(message);
    				Toast.makeText(MainActivity.this, "Your move was not sent.", Toast.LENGTH_LONG).show();
    				return;
    			}
    	    	// After a sent move the transparent blocker returns until the opponent's push
    	    	// arrives.
    	    	ImageButton blocker = (ImageButton) findViewById(R.id.blocker);
    	    	blocker.setVisibility(View.VISIBLE);
    	    	blocker.setAlpha(0);
    	    	blocker.setEnabled(false);
    		}
    	}
    	
    	SendMoveAsyncTask sendMoveAsyncTask = new SendMoveAsyncTask();
    	sendMoveAsyncTask.execute(sender, reciever, message, move);
    }
    
    /**
     * Receiving push messages
     * */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            
            // The wake lock is held for the whole handling and released after buttonOnReceive
            // returns.
            WakeLocker.acquire(getApplicationContext());
            
        	// Every push hides the blocker, including the end-of-game ones.
        	ImageButton blocker = (ImageButton) findViewById(R.id.blocker);
        	blocker.setVisibility(View.GONE);
        	
			buttonOnReceive(newMessage);
            
            WakeLocker.release();
        }
    };
    
    /**
     * Keywords are tested with contains in a fixed order, so the first match wins; e.g. "wingame"
     * is tested before "losegame". Any message matching none is read as the opponent's move
     * "id,text".
     */
    public void buttonOnReceive(String message)
    {
		if(message.contains("acceptthegame"))
		{
			// Entering the game only shows a toast; the board state is unchanged.
			Toast.makeText(MainActivity.this, "Opponent has entered the game", Toast.LENGTH_LONG).show();
		}
		else if(message.contains("rejectedthegame"))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Opponent has declined your request.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					goBack();
				}
			});
			// The dialog cannot be cancelled, so OK and goBack are the only way out; the same
			// holds for the other end dialogs.
			alertDialog.setCancelable(false);
    		alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
		}
		else if(message.contains("leftthegame"))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Opponent has left the game.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			{	
				public void onClick(DialogInterface dialog, int which)
				{
					goBack();
				}
			});
			alertDialog.setCancelable(false);
    		alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
		}
		else if(message.contains("tiegame"))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Tie game.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			{	
				public void onClick(DialogInterface dialog, int which)
				{
					goBack();
				}
			});
    		alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
		else if(message.contains("wingame"))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("You won!");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			{		
				public void onClick(DialogInterface dialog, int which)
				{
					goBack();
				}
			});
			alertDialog.setCancelable(false);
    		alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
		}
		else if(message.contains("losegame"))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("You lost.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			{		
				public void onClick(DialogInterface dialog, int which)
				{
					goBack();
				}
			});
			alertDialog.setCancelable(false);
    		alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
		}
		else
		{
			// A move such as "12,O" gives parts ["12","O"], so view 12 gets text O.
			String[] parts = message.split(",");
			String move = parts[0];
			// Without a comma the cell gets empty text.
			String textbutton = parts.length > 1 ? parts[1] : "";
			int moveId;
			try
			{
				// Integer.decode also accepts hex with 0x or # and octal with a leading 0; trim
				// drops surrounding spaces.
				moveId = Integer.decode(move.trim());
			}
			catch(NumberFormatException e)
			{
				Log.e("log_tag", "Invalid move: " + e.toString());
				// An unreadable move is logged and ignored.
				return;
			}
			View moveView = findViewById(moveId);
			// A missing view is null and fails instanceof, so unknown ids are ignored like
			// non-button views.
			if(!(moveView instanceof Button))
			{
				return;
			}
			Button button = (Button) moveView;
			button.setText(textbutton);
			// Opponent cells are FireBrick, own cells DodgerBlue.
			button.setBackgroundResource(R.color.FireBrick);
			button.setTextColor(Color.WHITE);
			button.setEnabled(false);
		}
    }
    
    /**
     * Writes the text field's word into this cell in blue, disables it, clears the field and sends
     * the move with the cell's resource id; an empty field still sends, with empty text.
     */
    public void buttonOnClick00(View view)
    {
    	int id = R.id.button_0_0;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        // Integer.toString here is what SendMoveAsyncTask parses back with parseInt when sending
        // fails.
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }
    
    /**
     * Same steps as buttonOnClick00, for the cell button_0_1.
     */
    public void buttonOnClick01(View view)
    {
    	int id = R.id.button_0_1;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }

    /**
     * Same steps as buttonOnClick00, for the cell button_0_2.
     */
    public void buttonOnClick02(View view)
    {
    	int id = R.id.button_0_2;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }

    /**
     * Same steps as buttonOnClick00, for the cell button_1_0.
     */
    public void buttonOnClick10(View view)
    {
    	int id = R.id.button_1_0;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }

    /**
     * Same steps as buttonOnClick00, for the cell button_1_1.
     */
    public void buttonOnClick11(View view)
    {
    	int id = R.id.button_1_1;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }

    /**
     * Same steps as buttonOnClick00, for the cell button_1_2.
     */
    public void buttonOnClick12(View view)
    {
    	int id = R.id.button_1_2;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }

    /**
     * Same steps as buttonOnClick00, for the cell button_2_0.
     */
    public void buttonOnClick20(View view)
    {
    	int id = R.id.button_2_0;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }

    /**
     * Same steps as buttonOnClick00, for the cell button_2_1.
     */
    public void buttonOnClick21(View view)
    {
    	int id = R.id.button_2_1;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }

    /**
     * Same steps as buttonOnClick00, for the cell button_2_2.
     */
    public void buttonOnClick22(View view)
    {
    	int id = R.id.button_2_2;
    	Button button = (Button) findViewById(id);
        EditText mEdit = (EditText)findViewById(R.id.editText1);
        String message = mEdit.getText().toString();
        button.setText(message);
        button.setEnabled(false);
        button.setBackgroundResource(R.color.DodgerBlue);
        button.setTextColor(Color.WHITE);
        mEdit.setText("");
        sendMove(senderId, recieverId, message, Integer.toString(id));
    }
    
    /**
     * finish removes this game from the back stack, so back from the opponents list does not
     * return here.
     */
    public void goBack()
    {
    	Intent intent = new Intent(this, Opponents.class);
    	startActivity(intent);
    	finish();
    }
    
    /**
     * super.onBackPressed is not called here, so the activity stays open unless the player
     * confirms.
     */
    @Override
    public void onBackPressed()
    {
    	
   	 	new AlertDialog.Builder(this)
   	 	.setTitle("Really Exit?")
   	 	.setMessage("Are you sure you want to exit?")
   	 	.setNegativeButton(android.R.string.no, null)
   	 	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
   	 	{
   	 		public void onClick(DialogInterface arg0, int arg1) 
   	 		{
   	 			// "leftthegame" is the same keyword buttonOnReceive checks for.
   	 			sendReject(recieverId, "leftthegame");
   	 		}
   	 	}).create().show();
    }
    
    /**
     * Posts fields you and confirm to the server, then closes the activity.
     */
    private void sendReject(String reciever, String result)
    {
    	class SendRejectAsyncTask extends AsyncTask<String, Void, String>
    	{
    		@Override
    		protected String doInBackground(String... params)
    		{
    			String paramReceiver = params[0];
    			String paramLeave = params[1];
    			
    			HttpClient httpClient = new DefaultHttpClient();
    			HttpPost httpPost = new HttpPost("https://game-server.example/confirmrequest.php");
    			
    			BasicNameValuePair receiverBasicNameValuePair = new BasicNameValuePair("you", paramReceiver);
    			BasicNameValuePair leaveBasicNameValuePair = new BasicNameValuePair("confirm", paramLeave);
    			
    			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
    			nameValuePairList.add(receiverBasicNameValuePair);
    			nameValuePairList.add(leaveBasicNameValuePair);
    			
    			try
    			{
    				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList); 
    				httpPost.setEntity(urlEncodedFormEntity);
    				
    				try
    				{
    					httpClient.execute(httpPost);
    					// Returns "" on success and null on failure; onPostExecute ignores it, so
    					// the activity closes either way.
    					return "";
    				}
    				catch(ClientProtocolException cpe)
    				{
    					System.out.println("First Exception caz of HttpResponese :" + cpe);
    					cpe.printStackTrace();
    				}
    				catch(IOException ioe)
    				{
    					System.out.println("Second Exception caz of HttpResponse :" + ioe);
    					ioe.printStackTrace();
    				}
    			}
    			catch(UnsupportedEncodingException uee)
    			{
    				System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
    				uee.printStackTrace();
    			}
    			return null;
    		}
    		@Override
    		protected void onPostExecute(String result)
    		{
    			super.onPostExecute(result);
    			// Calls Activity's own back handling, which skips the confirmation dialog of this
    			// class; finish follows.
    			MainActivity.super.onBackPressed();
	           	finish();
    		}
    	}
    	
    	SendRejectAsyncTask sendRejectAsyncTask = new SendRejectAsyncTask();
    	sendRejectAsyncTask.execute(reciever, result);
    }
}
