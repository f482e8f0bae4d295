/*
 * Runs the title screen. On creation it loads saved options from a private XML file, wires up the
 * buttons, shows or hides the ad row, and may start a background login. Login goes through
 * CookieHeaderGetter, which turns an account auth token into a session cookie held in
 * cookieHeader; every later server request sends that cookie. A successful login enables the
 * main-menu button and sets loggedIn, and if maxGamesSet is false it posts the game limit through
 * maxGamesSetter. The edit button fetches the profile with AccountInfoGetter and shows an edit
 * dialog whose save either logs in or pushes the changes through AccountInfoSetter.
 */
package com.lorbevex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.revnetpkg.RevnetActivity;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is the title screen for the WordWise game.
 * From here, the player can view various options, instructions, and log in.
 *
 */
public class TitleActivity extends Activity {

	/**
	 * Read only by showOptionsDialog, which pushes sound and vibrate settings into it and skips it
	 * while it is null.
	 */
	private GameView gameView;
	private GoogleAdView googleAdView;		// Google banner ad
	
	/**
	 * Alias of this activity, set at the start of onCreate, so anonymous listeners and the
	 * AsyncTasks can pass it as a Context for toasts and dialogs.
	 */
	private TitleActivity myWordWise;		// This activity
	/**
	 * Starts disabled and is enabled only by a successful login or a VALID account update, so the
	 * main menu opens only after the server has accepted the session.
	 */
	Button gotoMainMenuButton;				// App main menu button

	
	// Menu item ids
	private static final int INSTRUCTIONS_DIALOG = 0;		// Instructions dialog
	/**
	 * These ids are given to menu.add and matched again in the switch of onOptionsItemSelected, so
	 * the two must stay in step.
	 */
	private static final int OPTIONS = 1;					// Option dialog	
	
	// Auth token used to obtain the login cookie
	private String authToken = null;

	// Cookie header used to talk to the server
	private String cookieHeader = "";		

	// Global settings
	private String baseURL = "https://wordwisegame.example/";
	/**
	 * Sent as the v query parameter on every server request and passed on to MenuActivity.
	 */
	private String versionNumber = "13";

	// Server responses
	private String setAccountInfoResponse = "";
    /**
     * Each response string is cleared or filled by its task's doInBackground and read by its
     * onPostExecute; an empty string is treated as "no reply".
     */
    private String getAccountInfoResponse = "";

	// Booleans for locked and whitelisted versions
	private boolean whitelisted = true;	// true to log in with the device's Google account
	/**
	 * Set to true only when CookieHeaderGetter gets a cookie; the edit dialog's save uses it to
	 * choose between logging in and sending an account update.
	 */
	private boolean loggedIn = false;
	
	// Options
	private int soundEnabled = 1;
	/**
	 * Option flags are ints where 1 means on and 0 means off; sound, vibrate and notify are saved
	 * by writeXML and restored by readXML.
	 */
	private int vibrateEnabled = 1;
	private int notifyEnabled = 1;		// should recieve notifications when turns come up
	/**
	 * Comes from the server's "public" field and is sent back as the public parameter; it is not
	 * stored in the options file.
	 */
	private int allowInvites = 0;		// should allow invites
	/**
	 * Persisted in the options file; once true, logins no longer start maxGamesSetter.
	 */
	private boolean maxGamesSet = false;
    /**
     * When true, onCreate hides the ad, buy and free rows, and maxGamesSetter asks for 100 games
     * instead of 3.
     */
    public boolean unlocked = true;
	
	// Player names
	private String myNick = "";						// player's nickname
	private String accountName = "";
	/**
	 * Used only when whitelisted is false; a whitelisted login overwrites accountName with the
	 * device account's name.
	 */
	private String accountPassword ="";
	private String oppNick = "";
	private String oppNickFull = "";
	
	// Game state information
	private int gameState = 1;
	private int myScore = 0;
	private int oppScore = 0;
	/**
	 * Fixed 15x15 grid; the getter returns this same array, so callers share and can change it.
	 */
	private char[][] boardState = new char[15][15];
	private String starVals= "";
	private int oppTilesRemaining = 7;
	private int triesRemaining = 2;
	
	// Rack for the player
	private Rack myRack;

	
	// XML STRINGS
	private String tagName;

	// Server response to the max games request
	private String setMaxGamesResponse = "";

	
	// DIALOG METHODS ////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState)
	{
		// Setup order matters: options are loaded first, then the window is made fullscreen, then
		// the layout is inflated, and finally the login may start.
		super.onCreate(savedInstanceState);
		
		myWordWise = this;
		
		// load in xml options if they exist
		try {
			// A missing or unreadable options file is ignored here, so the field defaults stay in
			// force.
			readXML();
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		
		// Window features must be requested before setContentView, so this call has to stay above
		// the layout line.
		setFullscreen();		// make screen fullscreen

		setContentView(R.layout.title_screen);
		
		gotoMainMenuButton = (Button)findViewById(R.id.login_button);
		gotoMainMenuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMainMenu();
			}
		});
		// Disabled until a session cookie exists; CookieHeaderGetter or
		// parseAccountInfoSetterResponse turns it on.
		gotoMainMenuButton.setEnabled(false);
		
		Button editButton = (Button)findViewById(R.id.edit_button);
		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new task is needed on each click because an AsyncTask runs only once; the edit
				// dialog appears in its onPostExecute after the reply.
				new AccountInfoGetter().execute();
			}
		});

		Button buyButton = (Button)findViewById(R.id.buy_button);
		buyButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Opens a store search; if no app can handle the intent, startActivity throws and
				// the exception is swallowed, so the click does nothing.
				Intent intent = new Intent(
					Intent.ACTION_VIEW, 
					Uri.parse("market://search?q=pname:com.lorbevex examplesoft")); 
	 				try { 
	 					myWordWise.startActivity(intent);
	 				} catch (Exception e) {
	 				// market isn't installed
	 				}
			}
		});
		Button freeButton = (Button)findViewById(R.id.free_button);
		freeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// free!
				RevnetActivity.show(myWordWise);
			}
		});
		
		ImageView proVersion = (ImageView)findViewById(R.id.proversion);
		
	    googleAdView = (GoogleAdView)findViewById(R.id.adview);
	    
	    // make ad
		if (unlocked) {
			// An unlocked copy hides the ad view, the buy and free buttons and the pro-version
			// image.
			googleAdView.setVisibility(android.view.View.INVISIBLE);
			buyButton.setVisibility(android.view.View.INVISIBLE);
			freeButton.setVisibility(android.view.View.INVISIBLE);
			proVersion.setVisibility(android.view.View.INVISIBLE);
		}
		else {
			// Otherwise the ad refreshes every 180 seconds and is configured with a spec whose
			// expand direction is set to BOTTOM.
			googleAdView.setAutoRefreshSeconds(180);
			AdSenseSpec adSenseSpec = new AdSenseSpec("YOUR_ADSENSE_CLIENT_ID")
			.setCompanyName("Example Software LLC")
			.setAppName("WordWise")
			.setKeywords("crossword+puzzle word+games")
			.setChannel("YOUR_ADSENSE_CHANNEL_ID").setAdTestEnabled(true)                
			.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);
			adSenseSpec.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);
			adSenseSpec.setColorBackground("WHITE");
			
			googleAdView.showAds(adSenseSpec);
		}
		

		// log in automatically if you can
		if( (accountName.length() > 1 && accountName != null && accountPassword.length() > 1 && accountPassword != null) || (whitelisted == true)) {
			// Login starts when both stored credentials are longer than one character or when
			// whitelisted is true; with whitelisted at its default of true, this runs on each
			// creation.
			login();
		}

	} // end oncreate
	
	public void onDestroy() {
		super.onDestroy();
		
		finish();

		// System.exit(0) ends the whole process once this activity is destroyed, so no in-memory
		// state outlives it.
		System.exit(0);
		
	}
	public void onResume() {
		super.onResume();
	}
	
	// required method to show that the game is in fullscreen mode
	public void setFullscreen(){
		
		// Removing the title bar must happen before content is set, which is why onCreate calls
		// this before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		
	    // Item ids come from the constants above; the icons are layout drawables.
	    menu.add(Menu.NONE, INSTRUCTIONS_DIALOG, Menu.NONE, "Instructions")
    	.setIcon(R.drawable.info_icon);
	    menu.add(Menu.NONE, OPTIONS, Menu.NONE, "Options")
	    .setIcon(R.drawable.options_icon);
	    return true;
	}
	
	// handles the creation of the different dialog types
	public boolean onOptionsItemSelected(MenuItem item){
		
        // INSTRUCTIONS_DIALOG builds a one-off dialog, and OPTIONS delegates to showOptionsDialog.
        switch (item.getItemId()) {
        case INSTRUCTIONS_DIALOG:
        	final Dialog instructionsDialog = new Dialog(this);
    		instructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		instructionsDialog.setContentView(R.layout.instructions_dialog);
    		TextView instructionsText = (TextView)instructionsDialog.findViewById(R.id.instructions_text);
    		// Turns any web addresses, emails or phone numbers in the instructions text into
    		// tappable links.
    		Linkify.addLinks(instructionsText, Linkify.ALL);

    		// ok button
    		Button okButton = (Button)instructionsDialog.findViewById(R.id.okButton1);
    		okButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				instructionsDialog.dismiss();
    			}
    		});
    		
    		instructionsDialog.show();
            break;
        case OPTIONS:
        	// There is no break, so control drops into the empty default and then reaches the
        	// shared return.
        	showOptionsDialog();
        
        default:
        }
        return false;
	}
	
	// END DIALOG METHODS ////////////////////////////////////////////////////////////////////////////////////////////
	
	
	private void login() {

		try{
			// A fresh task is created on each call, so the retry button in the failure alert can
			// call login() again.
			CookieHeaderGetter myCookieHeaderGetter = new CookieHeaderGetter();
			myCookieHeaderGetter.execute();
		}catch(Exception e){
		}		
	}


	public void setCookieHeader(String newCookieHeader) {
		// Called by CookieHeaderGetter on success; every request task reads this field when it
		// sets its Cookie header.
		this.cookieHeader = newCookieHeader;
	}
	
	public void loadMainMenu() {
		
		Intent menuIntent = new Intent(TitleActivity.this, MenuActivity.class);
		Bundle dataBundle = new Bundle();
		// These bundle keys must match the ones MenuActivity reads; the cookie lets the menu reuse
		// this session without logging in again.
		dataBundle.putString("COOKIEHEADER", this.cookieHeader);
		dataBundle.putString("BASEURL", this.baseURL);
		dataBundle.putString("VERSION", this.versionNumber);
		dataBundle.putString("ACCOUNTNAME", this.accountName);
		menuIntent.putExtras(dataBundle);
		TitleActivity.this.startActivity(menuIntent);
	}
	
	// ACCESS METHODS ////////////////////////////////////////////////////////////////////////////////////////////
	public String getMyName() {
		return myNick;
	}
	public String getOppName() {
		return oppNick;
	}
	public String getOppNameFull() {
		return oppNickFull;
	}
	public int getGameState() {
		return gameState;
	}
	public int getMyScore() {
		return myScore;
	}
	public int getOppScore() {
		return oppScore;
	}
	public Rack getMyRack(){
		return myRack;
	}
	public char[][] getBoardState(){
		// Returns the live array, not a copy.
		return boardState;
	}
	public String getStarVals(){
		return starVals;
	}
	public int getTriesRemaining(){
		return triesRemaining;
	}
	public int getOppTilesRemaining(){
		return oppTilesRemaining;
	}
	// END ACCESS METHODS ////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Opens the analytics session that onStop closes, so the two calls bracket the visible
	  // period of the activity.
	  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
    // AsyncTask class for updating the account info on the server
    private class AccountInfoSetter extends AsyncTask<String, Void, Void> {

    	// This is the progress dialog that shows up as its processing
    	private ProgressDialog myProgressDialog = new ProgressDialog(TitleActivity.this);
    	
    	/**
    	 * Sends the edited nickname and invite flag as query parameters. For example, myNick "Ann
    	 * Lee" with allowInvites 1 gives "user?&nickname=Ann+Lee&public=1&turnemail=0&v=13" after
    	 * baseURL; turnemail is sent as 0 whatever notifyEnabled holds.
    	 */
    	protected Void doInBackground(String... theAction) {
    		
    		String setAcountInfoURL = "";
    		
    		try {
    			setAcountInfoURL = baseURL + "user?&nickname=" +
    			URLEncoder.encode(myNick, "UTF-8") + "&public=" + 
    			allowInvites + "&turnemail=0" +
    			"&v=" + versionNumber;
    			System.out.println("SET ACCOUNT URL: " + setAcountInfoURL);
    			
    		} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
    		
    		// Cleared first, so a failed request leaves an empty reply and onPostExecute shows the
    		// connection error instead of acting on an old reply.
    		TitleActivity.this.setAccountInfoResponse = "";

    		URL url;
			try {
				url = new URL(setAcountInfoURL);
	            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            // The session cookie from CookieHeaderGetter authenticates the request; if it is
	            // still empty, the server is expected to answer INVALID_NOT_LOGGED_IN.
	            urlConnection.setRequestProperty("Cookie", cookieHeader);
	            // The read timeout is in milliseconds, so a stalled read fails after 20 seconds
	            // and lands in the empty catch.
	            urlConnection.setReadTimeout(20000);
	            
	            //set up some things on the connection
	            InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
	            if (inputStream == null) {
	            	Log.e(this.getClass().getName(), "Error on transfer " + url);
	            }
	            // The content length is only logged; the loop below reads until end of stream
	            // whatever the header says.
	            int length = urlConnection.getContentLength();
	            if (length == -1) {
	            	length = 255; // default to something if the length isn't reported
	            }
	            
	            
	            Log.v(this.getClass().getName(), Integer.toString(length));
	            
	            StringBuffer result = new StringBuffer();

	            int count = 0;
	            
	            while (true) {
	            	// Reads one UTF-8-decoded char at a time until read() returns -1 at end of
	            	// stream.
	            	int c = inputStream.read();
	            	//done?
	            	if (c == -1) {
	            		break;
	            	} else {
		               	result.append((char) c);
	            	}
	            	count++;
            	}
            	inputStream.close();

            	TitleActivity.this.setAccountInfoResponse = result.toString();

			} catch (Exception e) {}
			System.out.println("RESPONSE: " + setAccountInfoResponse);
    	    return null;
    	}

    	protected void onPreExecute() {
    		// onPreExecute runs on the UI thread before doInBackground, so the progress dialog is
    		// showing during the request; onPostExecute dismisses it.
    		myProgressDialog.setMessage("Updating Account Info...");
    		myProgressDialog.show();
    	}

    	protected void onPostExecute(final Void unused) {
    		
    		// An empty reply means the request failed or returned nothing, so a toast is shown
    		// instead of parsing.
    		if (setAccountInfoResponse.length() < 1 || setAccountInfoResponse == null) {
    			Toast.makeText(myWordWise, "Error connecting to server.", Toast.LENGTH_SHORT).show();
    		}
    		else {
    			parseAccountInfoSetterResponse();
    		}
    		myProgressDialog.dismiss();
    	}
    }	

    // Parses the JSON response to the account info update
    private void parseAccountInfoSetterResponse() {

    	// Expects a JSON object with a "response" string. Replies other than the three listed are
    	// ignored, and a malformed reply only prints a stack trace.
    	try {
    		// load in the response JSONObject
    		JSONObject jo = new JSONObject(setAccountInfoResponse);
    		
    		String response = jo.getString("response");
    		
    		// handle different responses
    		if (response.equals("VALID")) {
    			// All is well
    			Toast.makeText(myWordWise, "Account info updated.", Toast.LENGTH_SHORT).show();
    			// A VALID update proves the session works, so the main-menu button is enabled here
    			// as well as after login.
    			gotoMainMenuButton.setEnabled(true);
    			
    		} else if (response.equals("INVALID_NOT_LOGGED_IN")) {
    			// Not Logged in?
    			Toast.makeText(myWordWise, "Not logged in.", Toast.LENGTH_SHORT).show();

    			// For a manual login the likely cause is bad credentials, so a second toast says
    			// so.
    			if (whitelisted == false) {
    				Toast.makeText(myWordWise, "Email and password may not be valid.", Toast.LENGTH_SHORT).show();
    			}

    		} else if (response.equals("INVALID_NO_UPDATES")) {
    			// no change to server? must be a mistake and it thought we were logged in
    			Toast.makeText(myWordWise, "No change to account info on server.", Toast.LENGTH_SHORT).show();
    			
    		}
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    // AsyncTask class for loading the account info and showing the edit dialog
    private class AccountInfoGetter extends AsyncTask<String, Void, Void> {

    	// This is the progress dialog that shows up as its processing
    	private ProgressDialog myProgressDialog = new ProgressDialog(TitleActivity.this);
    	
    	protected Void doInBackground(String... theAction) {
    		
    		// A plain GET with only the version; the server identifies the user by the session
    		// cookie.
    		String getAccountInfoURL = baseURL + "user" + "?v=" + versionNumber;
    		
    		TitleActivity.this.getAccountInfoResponse = "";

    		URL url;
			try {
				url = new URL(getAccountInfoURL);
	            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestProperty("Cookie", cookieHeader);
	            urlConnection.setReadTimeout(20000);
	            
	            //set up some things on the connection
	            InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
	            if (inputStream == null) {
	            	Log.e(this.getClass().getName(), "Error on transfer " + url);
	            }
	            int length = urlConnection.getContentLength();
	            if (length == -1) {
	            	length = 255; // default to something if the length isn't reported
	            }
	            
	            
	            Log.v(this.getClass().getName(), Integer.toString(length));
	            
	            StringBuffer result = new StringBuffer();

	            int count = 0;
	            
	            while (true) {
	            	int c = inputStream.read();
	            	//done?
	            	if (c == -1) {
	            		break;
	            	} else {
		               	result.append((char) c);
	            	}
	            	count++;
            	}
            	inputStream.close();

            	TitleActivity.this.getAccountInfoResponse = result.toString();

			} catch (Exception e) {}
			System.out.println("RESPONSE: " + getAccountInfoResponse);
    	    return null;
    	}

    	protected void onPreExecute() {
    		myProgressDialog.setMessage("Getting Account Info...");
    		myProgressDialog.show();
    	}

    	protected void onPostExecute(final Void unused) {
    		
    		if (getAccountInfoResponse.length() < 1 || getAccountInfoResponse == null) {
    			Toast.makeText(myWordWise, "Error connecting to server.", Toast.LENGTH_SHORT).show();
    		}
    		else {
    			// Parsing first lets the server's nickname and invite flag fill the dialog below.
    			parseAccountInfoGetterResponse();

        		try {
        			// Rereads the options file so notifyEnabled reflects the saved value before it
        			// fills its checkbox.
        			readXML();
        		} catch (XmlPullParserException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}

        		// The dialog is built only when a reply arrived; a failed fetch shows just the
        		// error toast.
        		final Dialog editLoginInfoDialog = new Dialog(myWordWise);
        		editLoginInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		editLoginInfoDialog.setContentView(R.layout.edit_login_info_dialog);

        		// Constants for dialog interaction
        		final EditText nicknameField = (EditText)editLoginInfoDialog.findViewById(R.id.nickname);
        		
        		final CheckBox allowInvitesCheckbox = (CheckBox)editLoginInfoDialog.findViewById(R.id.allow_invites_checkbox);
        		final CheckBox notifyCheckbox = (CheckBox)editLoginInfoDialog.findViewById(R.id.receive_notifications_checkbox);
        		
        		// Set things from preferences
        		nicknameField.setText(myNick);
        		// The checkboxes start unchecked and are ticked only when the flag is 1.
        		if (allowInvites == 1) {
        			allowInvitesCheckbox.setChecked(true);
        		}
        		if (notifyEnabled == 1) {
        			notifyCheckbox.setChecked(true);
        		}
        		

        		// Set up the save button
        		Button saveButton = (Button)editLoginInfoDialog.findViewById(R.id.btnSave);
        		saveButton.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {

        				// Save the changes
        				myNick = nicknameField.getText().toString();
        				// The credentials are trimmed in place; the dialog fills only the
        				// nickname.
        				accountName = accountName.trim();
        				accountPassword = accountPassword.trim();
        				myNick = myNick.trim();

        				if ( allowInvitesCheckbox.isChecked() ) {
        					allowInvites = 1;
        				}
        				else {
        					allowInvites = 0;
        				}

        				if ( notifyCheckbox.isChecked() ) {
        					notifyEnabled = 1;
        				}
        				else {
        					notifyEnabled = 0;
        				}
        				
        				
        				// make sure everything valid
        				if (accountName.length() < 1 || accountPassword.length() < 1) {
        					if (whitelisted == false) {
        						Toast.makeText(myWordWise, "Must enter valid account information.", Toast.LENGTH_SHORT).show();

        					} else {
        						// The options file is written before the network step, so the
        						// notify choice is saved even if the login or update then fails.
        						writeXML();
        						if( !loggedIn ) {
            						login();
        						} else if (loggedIn) {
        							new AccountInfoSetter().execute();
        						}
           					}

        				} else {

        					writeXML();

        					if (loggedIn == false) {
        						login();
        					} else if (loggedIn) {
        						new AccountInfoSetter().execute();
        					}
        				}
        				// The dialog closes after every save, including one that failed
        				// validation.
        				editLoginInfoDialog.dismiss();
        			}
        		});

        		// Set up the cancel button
        		Button cancelButton = (Button)editLoginInfoDialog.findViewById(R.id.btnCancel);
        		cancelButton.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        				// Cancel only closes the dialog; fields changed in it are not written
        				// back.
        				editLoginInfoDialog.dismiss();
        			}
        		});

        		editLoginInfoDialog.show();

    		}
    		myProgressDialog.dismiss();
    	}
    }	

    // Parses the JSON account info response
    private void parseAccountInfoGetterResponse() {

    	try {
    		// load in the response JSONObject
    		JSONObject jo = new JSONObject(getAccountInfoResponse);
    		
    		// getString and getBoolean throw JSONException when a key is missing; the catch then
    		// keeps the earlier myNick and allowInvites.
    		String response = jo.getString("response");
    		
    		// handle different responses
    		if (response.equals("VALID")) {
    			// All is well

    			myNick = jo.getString("nickName");
    			// The server sends the invite setting as a boolean, which is converted to the 0/1
    			// int form used by the checkbox and by AccountInfoSetter.
    			boolean publicInvitesBoolean = jo.getBoolean("public");
    			
    			// convert to int
    			if (publicInvitesBoolean == true) {
    				allowInvites = 1;
    			} else {
    				allowInvites = 0;
    			}
    			
    		} else if (response.equals("INVALID_NOT_LOGGED_IN")) {
    			// Not Logged in?
    			Toast.makeText(myWordWise, "Not logged in.", Toast.LENGTH_SHORT).show();

    		}
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
	
    // private class for doing progress dialog for logging in
    private class CookieHeaderGetter extends AsyncTask <Void, Void, Void> {
    	/**
    	 * This field shadows the activity's cookieHeader; onPostExecute tests this copy and passes
    	 * it to setCookieHeader on success.
    	 */
    	private String cookieHeader = null;
    	private URL url;
    	/**
    	 * Login endpoint built from baseURL; the auth token and a return address are added as
    	 * query parameters below.
    	 */
    	private String gaeAppLoginUrl = baseURL + "_ah/login";
    	private String cookieUrl;
    	// This is the progress dialog that shows up as its processing
    	private ProgressDialog myProgressDialog = new ProgressDialog(TitleActivity.this);
    	
    	protected Void doInBackground(Void... arg0) {

    		try { 
    			
    			if (whitelisted) {

    				AccountManager mgr = AccountManager.get(myWordWise);
    				Account[] accts = mgr.getAccountsByType("com.google");
    				// The first Google-type account is used; with no account the array access
    				// throws, the catch logs it, and authToken keeps whatever value it had.
    				Account acct = accts[0];

    				accountName = acct.name;

    				// fetch a token, invalidate it, then fetch a fresh one
    				AccountManagerFuture<Bundle> accFut = mgr.getAuthToken(acct, "ah", null, myWordWise, null, null);
    				Bundle authTokenBundle = accFut.getResult();
    				authToken = authTokenBundle.get(android.accounts.AccountManager.KEY_AUTHTOKEN).toString();
    				// Invalidating and then fetching again makes the account manager issue a fresh
    				// token instead of returning a cached one that may have expired.
    				mgr.invalidateAuthToken("com.google", authToken);

    				accFut = mgr.getAuthToken(acct, "ah", null, myWordWise, null, null);
    				authTokenBundle = accFut.getResult();
    				authToken = authTokenBundle.get(android.accounts.AccountManager.KEY_AUTHTOKEN).toString();

    			} else {
    				// attempt to get authToken from non google doc accounts
    				GoogleAuthenticator ga = new GoogleAuthenticator(accountName, accountPassword);

    				// Manual path: the entered email and password are handed to
    				// GoogleAuthenticator, and its result becomes the token.
    				authToken = ga.GetAuthToken(); 

    			}
    		} catch (Exception e) {
    			Log.e(this.getClass().getName(), "Error getting auth token", e);
    		}

    		//we will only execute the following if we've actually got the auth token 
    		if (authToken != null) {
    			try {
    				// Both values are URL-encoded so characters in the token or base URL cannot
    				// break the query string.
    				cookieUrl = gaeAppLoginUrl + "?continue=" + URLEncoder.encode(baseURL, "UTF-8") + "&auth=" + URLEncoder.encode(authToken, "UTF-8");
    			} catch (UnsupportedEncodingException e1) {
    				e1.printStackTrace();
    			}
    			cookieHeader = null;

    			// Do the actual work using HttpUrlConnection and manually disable auto redirect
    	        HttpURLConnection conn = null;
    	        
    	        try {
    	            url = new URL(cookieUrl);

    	            try {
    	                conn = (HttpURLConnection) url.openConnection();
    	            } 
    	            catch (IOException e) {
    	                
    	                e.printStackTrace();
    	            }

    	            // Redirects are turned off so the Set-Cookie headers of the login response
    	            // itself can be read; following the redirect would lose them.
    	            conn.setInstanceFollowRedirects(false);

    	            // The first pass only prints the headers that are not Set-Cookie, so session
    	            // cookies stay out of the log.
    	            Map<String, List<String>> fullcookies = conn.getHeaderFields();

    	            List<String> bites;

    	            for (String cookie : fullcookies.keySet() ) {
    	            	bites = fullcookies.get(cookie);
    	            	// session cookies are not logged
    	            	if (!"Set-Cookie".equalsIgnoreCase(cookie)) {
    	            		System.out.println("bites: " + bites);
    	            	}
    	            }
    	    	    
    	            // The second pass joins every Set-Cookie value with no separator; if there are
    	            // none, cookieHeader stays null.
    	            Map<String, List<String>> cookies = conn.getHeaderFields();
    	    	    
    	            //Get the response cookie
    	            for (String cookie : cookies.keySet()) {
    	            	
    	            	if ("Set-Cookie".equalsIgnoreCase(cookie)) {
    	            		bites = cookies.get(cookie);
    	            		
    	            		for (String bite : bites) {
    	            			if (cookieHeader == null) {
    	            				cookieHeader = bite;	
    	            			} else {
    	            				cookieHeader = cookieHeader + bite; 	
    	            			}
    	            		}
    	            	}
    	    	    }
    	    	    
    	    	    // Only the part before the first ';' is kept, dropping attributes: "sid=abc;
    	    	    // path=/" becomes "sid=abc". A null cookieHeader makes indexOf throw, the
    	    	    // catch takes it, and the header stays null.
    	    	    int pos = cookieHeader.indexOf(";");
    	    	    cookieHeader = cookieHeader.substring(0, pos);
    	    	    conn.disconnect();

    	        } catch (Exception e) 
    	        {
    	        	e.printStackTrace();
    	        }

    			
    		}
    		return null;
    	}

    	protected void onPreExecute() {
    		// Shown before the token and cookie requests start, and dismissed at the start of
    		// onPostExecute whatever the result.
    		myProgressDialog.setMessage("Logging In...");
    		myProgressDialog.show();
    	}

    	protected void onPostExecute(final Void unused) {
    		
    		// stop spinning icon
        	myProgressDialog.dismiss();

        	// if failure
    		if (cookieHeader == null) {
            	
            	// Failure alert: "Try again?" starts a new login, and Cancel leaves the menu
            	// button disabled.
            	if (cookieHeader == null || cookieHeader.length() < 1) {

    	    		AlertDialog.Builder builder = new AlertDialog.Builder(myWordWise);
    	    		builder.setMessage("Problem connecting to server. Could be a poor connection.")
    	    	    .setCancelable(false)
    	    	    .setPositiveButton("Try again?", new DialogInterface.OnClickListener() {
    	    	        public void onClick(DialogInterface dialog, int id) {
    	        			// Starts a new CookieHeaderGetter, because a finished AsyncTask cannot
    	        			// be run again.
    	        			login();
    	    	            dialog.cancel();
    	    	        }
    	    	    })
    	    	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	    	        public void onClick(DialogInterface dialog, int id) {
    	    	            dialog.cancel();
    	    	        }
    	    	    });
    	    		
    	    		AlertDialog alert = builder.create();
    	    		// show the alert
    	    		alert.show();

            	}

            } else {

    			// otherwise, success
            	setCookieHeader(cookieHeader);
                
                // enable login button
            	gotoMainMenuButton.setEnabled(true);
    			
				// Success path: the cookie is stored on the activity, the menu button is enabled,
				// and loggedIn is set so later saves send account updates.
				Toast.makeText(myWordWise, "Logged In.", Toast.LENGTH_SHORT).show();

            	loggedIn = true;
            	
            	
            	// Stores the same value again; setCookieHeader only overwrites the field, so the
            	// second call leaves the stored cookie unchanged.
            	setCookieHeader(cookieHeader);
    		}

        	// failure for manual emails
            if ((accountName.length() < 1 || accountPassword.length() < 1) && (whitelisted == false)) {
    			// Shown after either outcome when a manual login had empty credentials.
    			Toast.makeText(myWordWise, "Must enter valid login information.", Toast.LENGTH_SHORT).show();
            }
            
    		// Runs after both success and failure until a VALID reply sets maxGamesSet and saves
    		// it.
    		if (!maxGamesSet) {
            	new maxGamesSetter().execute();
            }
    	}
    }
    
    ///////////////////////////////////// OPTIONS ////////////////////////////////
    // LOADS/SAVES FROM XML OPTION SETTINGS FILE //////////////////////////

	// reads the contents of account_info.xml to initialize the options vars //////////////////////////////////
	public void readXML() throws XmlPullParserException, IOException{

		// The options file is read into a string first and then walked with a pull parser, event
		// by event.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		
		BufferedReader reader;
		InputStream in;
		
		try {
			in = openFileInput("account_info.xml");
			InputStreamReader isr = new InputStreamReader(in);
			reader = new BufferedReader(isr);			
			String str;
			StringBuffer buf = new StringBuffer();

			// readLine drops line breaks, so the elements are joined into one string with nothing
			// between them.
			while ((str = reader.readLine()) != null) {
				buf.append(str);
			}

			in.close();
			xpp.setInput(new StringReader(buf.toString()));
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				if(eventType == XmlPullParser.START_DOCUMENT) {
				}
				else if(eventType == XmlPullParser.START_TAG) {
					// Remembers the most recent start tag so the TEXT event that follows knows
					// which option it belongs to.
					tagName = xpp.getName();
				}
				else if(eventType == XmlPullParser.END_TAG) {
				}
				else if(eventType == XmlPullParser.TEXT) {
					//Check if data exists...
					if(tagName.contains("max_games_set")) {
						// The tag is matched with contains, so any tag name holding this text also
						// matches; the text "true" (in any case) gives true, anything else false.
						maxGamesSet = Boolean.parseBoolean(xpp.getText().toString());
					}
					if(tagName.contains("sound_enabled")) {
						
						// Only the exact text "1" turns an option on; any other value, such as "0"
						// or " 1", turns it off.
						if (xpp.getText().toString().equals("1")) {
							soundEnabled = 1;
						} else {
							soundEnabled = 0;
						}
					}
					if(tagName.contains("vibrate_enabled")) {
						
						if (xpp.getText().toString().equals("1")) {
							vibrateEnabled = 1;
						} else {
							vibrateEnabled = 0;
						}
					}
					if(tagName.contains("notify_enabled")) {
						
						if (xpp.getText().toString().equals("1")) {
							notifyEnabled = 1;
						} else {
							notifyEnabled = 0;
						}
					}
					
				}

				// Fetching the next event ends the loop at END_DOCUMENT; any parse or I/O error
				// leaves the loop for the catch, which keeps the values set so far.
				eventType = xpp.next();
			}
		}
		catch(Exception ex){

		}
		
	}
	// writes the option settings to account_info.xml ////////////////////////////////////////////////////
	public void writeXML(){

		try{
			String fileName = "account_info";
			// MODE_PRIVATE replaces the file on each write, so the file always holds exactly these
			// four elements.
			FileOutputStream fOut = openFileOutput(fileName+".xml", MODE_PRIVATE);
			StringBuffer profileXML = new StringBuffer();
			
			// Options data
			profileXML.append("<max_games_set>" + Boolean.toString(maxGamesSet) + "</max_games_set>\n");
			// Only the option flags are saved; nickname, account name and password are not written
			// to this file.
			profileXML.append("<sound_enabled>" + Integer.toString(soundEnabled) + "</sound_enabled>\n");
			profileXML.append("<vibrate_enabled>" + Integer.toString(vibrateEnabled) + "</vibrate_enabled>\n");
			profileXML.append("<notify_enabled>" + Integer.toString(notifyEnabled) + "</notify_enabled>\n");
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(profileXML.toString());
			osw.flush();
			// Closing the writer also closes the file stream; an IOException only prints a trace,
			// so a failed save goes unreported to the user.
			osw.close();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	
	// show options
	private void showOptionsDialog() {
		
		try {
			// Reloads the options from the file so the checkboxes show the saved values rather
			// than unsaved edits.
			readXML();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		final Dialog optionsDialog = new Dialog(this);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setContentView(R.layout.options_dialog);

		// Constants for dialog interaction
		
		final CheckBox soundCheckbox = (CheckBox)optionsDialog.findViewById(R.id.sound_checkbox);
		final CheckBox vibrateCheckbox = (CheckBox)optionsDialog.findViewById(R.id.vibrate_checkbox);
		
		// Set things from preferences
		if (soundEnabled == 1)
			soundCheckbox.setChecked(true);
		
		// As with sound, the box is ticked only when the flag is 1.
		if (vibrateEnabled == 1)
			vibrateCheckbox.setChecked(true);
		

		// Set up the save button
		Button saveButton = (Button)optionsDialog.findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Save the changes
				if ( soundCheckbox.isChecked() ) {
					soundEnabled = 1;
				}
				else {
					soundEnabled = 0;
				}
				if ( vibrateCheckbox.isChecked() ) {
					vibrateEnabled = 1;
				}
				else {
					vibrateEnabled = 0;
				}
				// writeXML saves all four flags, so notifyEnabled and maxGamesSet are rewritten
				// with their current values too.
				writeXML();
		    	
		    	if (gameView != null) {
		    		// Pushes the new settings into a running game view if one has been attached.
		    		gameView.setOptions(soundEnabled, vibrateEnabled);
		    	}

				optionsDialog.dismiss();
			}
		});

		// Set up the cancel button
		Button cancelButton = (Button)optionsDialog.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel discards the checkbox changes; the fields keep their earlier values.
				optionsDialog.dismiss();
			}
		});

		optionsDialog.show();
	}
	
	private class maxGamesSetter extends AsyncTask<String, Void, Void> {

    	// This is the progress dialog that shows up as its processing
    	private ProgressDialog myProgressDialog = new ProgressDialog(TitleActivity.this);
    	/**
    	 * 100 is the limit for an unlocked copy; doInBackground lowers it to 3 when unlocked is
    	 * false.
    	 */
    	int maxGames = 100;
    	
    	protected Void doInBackground(String... theAction) {

    		if (unlocked == false)
    				maxGames = 3;
    		// For example, with unlocked false the request is "user?maxgames=3&v=13" after
    		// baseURL, sent with the session cookie.
    		String setMaxGamesURL = baseURL + "user?maxgames=" + maxGames + "&v=" + versionNumber;

    		URL url;
    		
			try {
				url = new URL(setMaxGamesURL);
	            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestProperty("Cookie", cookieHeader);
	            urlConnection.setReadTimeout(20000);
	            
	            //set up some things on the connection
	            InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
	            if (inputStream == null) {
	            	Log.e(this.getClass().getName(), "Error on transfer " + url);
	            }
	            int length = urlConnection.getContentLength();
	            if (length == -1) {
	            	length = 255; // default to something if the length isn't reported
	            }
	            
	            
	            Log.v(this.getClass().getName(), Integer.toString(length));
	            
	            StringBuffer result = new StringBuffer();

	            int count = 0;
	            
	            while (true) {
	            	int c = inputStream.read();
	            	//done?
	            	if (c == -1) {
	            		break;
	            	} else {
		               	result.append((char) c);
	            	}
	            	count++;
            	}
            	inputStream.close();

            	// Filled only on a complete read; on failure the field keeps its previous value.
            	setMaxGamesResponse = result.toString();

			} catch (Exception e) {}
    	    return null;
    	}

    	protected void onPreExecute() {
    		myProgressDialog.setMessage("Updating account...");
    		myProgressDialog.show();
    	}

    	protected void onPostExecute(final Void unused) {
    		
    		// An empty reply gives the connection toast; otherwise the reply is parsed.
    		if (setMaxGamesResponse.length() < 1 || setMaxGamesResponse == null) {
    			Toast.makeText(myWordWise, "Error connecting to server.", Toast.LENGTH_SHORT).show();
    		}
    		else {
    			parseSetMaxGamesResponse();
    		}
    		myProgressDialog.dismiss();
    	}
    }	

    // Parses the JSON response to the max games request
    private void parseSetMaxGamesResponse() {

    	try {
    		// load in the response JSONObject
    		JSONObject jo = new JSONObject(setMaxGamesResponse);
    		
    		String response = jo.getString("response");
    		
    		// handle different responses
    		if (response.equals("VALID")) {
    			// All is well
    			maxGamesSet = true;
    			// Saving maxGamesSet as true stops later logins from sending this request again.
    			writeXML();

    		} else if (response.equals("INVALID")) {
    			// Server rejected the request
    			Toast.makeText(myWordWise, "Server error.", Toast.LENGTH_SHORT).show();

    		}
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
}
