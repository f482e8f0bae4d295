/*
 * A background service that polls a server's game list once a minute and raises one notification
 * when some game has moved from state 2 to state 1. onStart reads the cookie, base URL and version
 * from the intent extras, resets the remembered states and schedules a TimerTask that launches a
 * GameListGetter. That task fetches the list over HTTP on a worker thread into the shared
 * gameListResponse field, and onPostExecute passes it to parseGameListResponse on the UI thread.
 * After a notification, the notified flag stops further fetches, and onDestroy cancels the timer.
 */
package com.lorbevex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

	/**
	 * One Timer serves the whole service lifetime; once onDestroy cancels it, it cannot schedule
	 * again.
	 */
	private Timer timer = new Timer() ;
	private TimerTask poll ;
	private String cookieHeader = "" ;
	private String baseURL = "" ;
	private String versionNumber = "" ;
    private NotificationManager notifManager;
	/**
	 * Last seen state for each index of the games array. All slots start at 0, so the first poll
	 * after a start can never trigger a notification, because 0 is not 2.
	 */
	private int[] gameStates ;
	private int tempGameState = 0 ;
	private boolean myTurn = false ;
	private boolean notified = false ;
	/**
	 * Written by the worker thread in doInBackground and read on the UI thread in onPostExecute.
	 */
	private String gameListResponse = "" ;
	
	public void onCreate() {
        super.onCreate();
		notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}
	
	@Override
    public void onStart(Intent intent, int startId) {
		
		System.out.println("STARTING NOTIFICATION SERVICE...") ;
		// Each start clears the flags and remembered states, so a change is only noticed if the
		// game was seen in state 2 after this start.
		myTurn = false ;
		notified = false ;
		gameStates = new int[100] ;
		for (int i=0; i<100; i++)
			gameStates[i] = 0 ;

		
        super.onStart(intent, startId);
	    // a restart by the system brings no intent, and so no cookie to poll with
	    Bundle extras = intent == null ? null : intent.getExtras();
	    if (extras == null) {
	    	stopSelf();
	    	return;
	    }
	    cookieHeader = extras.getString("COOKIEHEADER") ;
		baseURL = extras.getString("BASEURL");
		versionNumber = extras.getString("VERSION") ;


		// poll the game list every minute until the user has been notified, in place of an
		// earlier start's polling
		if (poll != null)
			poll.cancel();
		// Both the initial delay and the period are 60000 ms, so the first fetch happens one
		// minute after start. Keeping the task in poll lets the next onStart cancel it.
		timer.scheduleAtFixedRate(poll = new TimerTask(){
			
		    public void run() {
		    	try {
		    		// Once notified is true, ticks do nothing, but the timer keeps firing until a
		    		// new start or destroy.
		    		if (!notified)
		    			new GameListGetter().execute();
		    	} catch (Exception e) {
		    		
		    	}
		    }
			
		}, 60000, 60000) ;

		// Only whether a cookie was supplied is logged, not its value.
		System.out.println("COOKIE HEADER: " + (cookieHeader != null ? "[set]" : "null")) ;

	}

    private void showNotification(String turnMessage) {

    	Notification notification = new Notification();
    	
    	// Lights, sound and vibration use defaults; the LED blinks green, 300 ms on and 1000 ms
    	// off.
    	notification.defaults |= Notification.DEFAULT_LIGHTS;

    	// Set the LED color
    	notification.ledARGB = 0xff00ff00;

    	// Set the LED blinking behavior
    	notification.ledOnMS = 300;
    	notification.ledOffMS = 1000;
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    	// Auto-cancel removes the notification when the user taps it.
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	notification.defaults |= Notification.DEFAULT_SOUND ;
    	notification.defaults |= Notification.DEFAULT_VIBRATE ;
    	notification.icon = R.drawable.icon ;
    	notification.when = System.currentTimeMillis();
    	
        // Tapping the notification opens TitleActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        	new Intent(this, TitleActivity.class), 0);
        // Set the info for the views that show in the notification panel.
        notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("WordWise")
        	.setContentText(turnMessage).setContentIntent(contentIntent).build();

        // A fixed id of 0 means each new notification replaces the previous one.
        notifManager.notify(0, notification);
        
    }
    
    private class GameListGetter extends AsyncTask<Void, Void, Void> 
	{
		/** The system calls this to perform work in a worker thread and
	      * delivers it the parameters given to AsyncTask.execute() */
		protected Void doInBackground(Void... unused) 
		{
			
			// fetch the game list using URLConnection

			String gameListURL = baseURL + "gamelist" + "?v=" + versionNumber;
			StringBuffer buffer;
			
			// Cleared first, so a failed fetch leaves it empty and onPostExecute skips parsing.
			gameListResponse = "" ;

			// Any failure while connecting or reading is swallowed by the catch below, leaving the
			// response empty.
			try {
	            URL requestUrl = new URL(gameListURL);
        		HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
        		urlConnection.setRequestProperty("Cookie", cookieHeader);
			    urlConnection.setRequestMethod("GET");
			    urlConnection.setReadTimeout(20000);
			    InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
	            
	            if (inputStream == null) 
	            {
	            	Log.e(getClass().getName(), "Error on transfer "  + requestUrl) ;
	            }

	            int len = 0 ;
	            len = urlConnection.getContentLength();
	            // The length is only logged: -1 (unknown) becomes 255, and reading does not depend
	            // on it.
	            if (len== -1) len = 255 ;
	            Log.v(getClass().getName(), String.valueOf(len));
	    			
	            int ch = 0 ;
	    		buffer = new StringBuffer();
	    		int current = 0;

				// Reads decoded characters one at a time until read() returns -1 at end of stream.
				for (;;) {
	            	if ((ch = inputStream.read()) != -1) {
	            		buffer.append((char) ch);
	            		current ++ ;
	            	} else {
	            		break ;
	            	}
	            }

				inputStream.close() ;
	            gameListResponse = buffer.toString() ;
	        } catch (Exception e ) {
	            
	        }

	        return null ;
		}
		
		/** The system calls this in the UI thread before doInBackground() runs */
		protected void onPreExecute() 
		{
	    }
	
		/** The system calls this to perform work in the UI thread after
	      * doInBackground() has finished */
		protected void onPostExecute(Void unused) 
		{
			System.out.println("GAME LIST RESPONSE: " + gameListResponse) ;

			// Parsing runs only when the response is longer than one character.
			if ((gameListResponse.length() > 1) && (gameListResponse != null))
			{
				parseGameListResponse();
			}
		}
    }
    
     // Notifies once a game has changed from state 2 to state 1
     private void parseGameListResponse()
    {
        // Reset on every parse, so only transitions seen in this response count.
        myTurn = false ;
        try
        {
        	
        	JSONObject j = new JSONObject(gameListResponse);
        	JSONArray ja = j.getJSONArray("games");
        	// Grows the array when the server lists more games than there are slots, copying the
        	// old states; the new slots start at 0.
        	if (ja.length() > gameStates.length)
        	{
        		int[] grown = new int[ja.length()];
        		System.arraycopy(gameStates, 0, grown, 0, gameStates.length);
        		gameStates = grown;
        	}
        	
        	// Indices are handled independently, so walking from last to first gives the same
        	// result as walking forward.
        	for (int i = (ja.length()-1); i > -1; i-- )
        	{
        		tempGameState = Integer.parseInt((((JSONObject)ja.get(i)).getString("state")));
				System.out.println("gameStates" + i + ": " + gameStates[i] ) ;
				System.out.println("tempGameState: " + tempGameState ) ;

        		// Games are matched by array position: if the previous poll stored 2 at index 3
        		// and this one reads 1 there, myTurn becomes true.
        		if ((gameStates[i] == 2) && (tempGameState == 1))
        		{
        			myTurn = true ;
        		}
        	
	        		// Each new state is stored whether or not it matched, so the same transition
	        		// is not reported twice.
	        		gameStates[i] = tempGameState ;
        	}
        }
        catch (JSONException e)
        {
        	 e.printStackTrace();
        }

        if (myTurn)
        {
        	showNotification("It's now your turn in at least one game.") ;
        	// Setting notified stops the timer task from starting further fetches.
        	notified = true ;
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only runs when started.
        return null;
    }

}
