/*
 * Shows the signed-in player's list of word games fetched from a game server, and lets them invite
 * a friend by email or a random player, accept, decline or cancel invitations, open games and
 * change sound and vibrate options. Each server call is a background task that fills one response
 * string field; its onPostExecute then handles that string on the UI thread. The list fetch ends
 * by rebuilding the list view, create and decline end by fetching the list again, and accept opens
 * GameActivity. Parsed games live in three parallel lists, and row buttons find their game key by
 * list position. Settings are kept in a small private XML file read at startup and rewritten from
 * the options dialog, and onPause and onResume hand polling to and from NotificationService.
 */
package com.lorbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Main menu / game list activity.
 * Serves to invite friends or opponents and maintain list of
 * games in progress.
 */
public class MenuActivity extends Activity {

	private static final int INSTRUCTIONS_DIALOG = 1;
	/**
	 * Menu item ids; the instructions item uses Menu.FIRST itself, so these start one above it to
	 * stay distinct.
	 */
	private static final int REFRESH = Menu.FIRST + 1;
	private static final int OPTIONS = Menu.FIRST + 2;

	private GoogleAdView googleAdView;
	/**
	 * Parsed games in sorted order; gameDescs and gameKeys are filled from it in the same loop, so
	 * index i in both names the same game, and list row positions index straight into gameKeys.
	 */
	private ArrayList<GameListItem> gameList = new ArrayList<GameListItem>();
	private ArrayList<String> gameDescs = new ArrayList<String>();
	private ArrayList<String> gameKeys = new ArrayList<String>();
	/**
	 * Address sent by GameCreator; the random-opponent path sets it to an empty string.
	 */
	private String inviteeEmail = "";
	/**
	 * Raw JSON bodies are written by the background tasks and read in their onPostExecute; each
	 * task clears its field before the request, so a failed request leaves it empty and the
	 * connection error toast appears.
	 */
	private String gameListResponse = "";
	/**
	 * Key of the game a row button acted on; it is set before GameAcceptor or GameDecliner starts,
	 * whose URLs read it, and it is passed on to GameActivity.
	 */
	private String currentGameKey = "";
	private String gameDetailsResponse = "";
	/**
	 * Session values handed in by the starting activity and forwarded on every request (as the
	 * Cookie header and URL parts) and to GameActivity and NotificationService.
	 */
	private String cookieHeader = "";
	private String baseURL = "";
	private String versionNumber = "";
	/**
	 * Scratch state for the game being parsed; invitations are rewritten to 0 when received and 7
	 * when sent.
	 */
	private int tempGameState = 0;
	private float scale = 0;
	private boolean serverUnavailable = false;
	/**
	 * Settings held as 0/1 flags and loaded by readXML; notifyEnabled decides in onPause whether
	 * the notification service is started.
	 */
	private int soundEnabled = 0;
	private int vibrateEnabled = 0;
	private int notifyEnabled = 0;
	private String tagName = "";
	/**
	 * Round-trips through the settings file: read by readXML and written back by writeXML as it
	 * stands.
	 */
	private boolean maxGamesSet = true;
	/**
	 * Player's nickname, kept across games in the parse loop; a game without playerNickName or
	 * userCache reuses the value left by the previous game.
	 */
	private String myNick = "";
	private String accountName = "";
	/**
	 * When false, ads show, the list is cut to three games and the invite buttons are disabled
	 * once more than two games exist.
	 */
	private boolean unlocked = true;
	/**
	 * Service intent built in onPause.
	 */
	private Intent intent = null;
	private String gameAcceptorResponse = "";
	private String gameDeclinerResponse = "";
	private ListView gameListView;
	private GameListArrayAdapter gameListViewArrayAdapter;
	/**
	 * Row buttons from the most recent getView call; each listener is set on its own row's button,
	 * so these fields only hold the last row inflated.
	 */
	private Button playButton;
	private Button acceptButton;
	private Button declineButton;

	// _ID must be included in the projection
	private static String[] projection = { ContactsContract.CommonDataKinds.Email._ID,
			ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Email.DATA };
	/**
	 * Contacts email table, queried both when the invite dialog opens and by ContactListAdapter
	 * when filtering.
	 */
	private static Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	/**
	 * Sorts suggestions by display name using the device locale's collation.
	 */
	private static String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

	/**
	 * Executed on MenuActivity startup.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Settings are loaded first so notifyEnabled and the sound and vibrate flags are in
			// place before any pause; if the file cannot be read, readXML returns quietly and the
			// defaults stay.
			readXML();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		scale = getResources().getDisplayMetrics().density;
		// get the incoming Bundle from the calling activity and store goodies
		Bundle bundle = getIntent().getExtras();
		// getExtras must be non-null here: the starting activity has to supply these four strings.
		cookieHeader = bundle.getString("COOKIEHEADER");
		baseURL = bundle.getString("BASEURL");
		versionNumber = bundle.getString("VERSION");
		accountName = bundle.getString("ACCOUNTNAME");
		setFullscreen();
		setContentView(R.layout.main_menu);
		googleAdView = (GoogleAdView) findViewById(R.id.adview);
		// With unlocked the ad view is only hidden; otherwise ads refresh every 3 * 60 = 180
		// seconds.
		if (unlocked)
			googleAdView.setVisibility(View.INVISIBLE);
		else {
			googleAdView.setAutoRefreshSeconds(3 * 60);
			AdSenseSpec adSenseSpec = new AdSenseSpec("YOUR_ADSENSE_CLIENT_ID")
					.setCompanyName("Example Software").setAppName("WordWise")
					.setKeywords("crossword+puzzle word+games").setChannel("YOUR_ADSENSE_CHANNEL_ID").setAdTestEnabled(true);
			adSenseSpec.setColorBackground("WHITE");
			adSenseSpec.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);
			googleAdView.showAds(adSenseSpec);
		}
		// The list UI is wired only after the list arrives: GameListGetter's onPostExecute calls
		// parseGameListResponse and then loadUI.
		new GameListGetter().execute();
	}

	/**
	 * Set to fullscreen
	 */
	public void setFullscreen() {
		// Removes the title bar and sets the fullscreen flag; requestWindowFeature throws once
		// content has been added, so callers must run this before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Loads the main menu UI after the game list is retrieved from the server.
	 */
	private void loadUI() {
		// Runs after every successful list fetch, so it runs many times; each run makes a new
		// adapter over the freshly built gameDescs and registers the button listeners again.
		gameListView = (ListView) findViewById(R.id.game_list);
		// game list is on the screen, so create it and set the List Adapter
		// implementation, also when it is now empty
		gameListViewArrayAdapter = new GameListArrayAdapter(this, android.R.layout.simple_list_item_1, gameDescs);
		gameListView.setAdapter(gameListViewArrayAdapter);
		Button inviteFriendButton = (Button) findViewById(R.id.invite_friend_button);
		inviteFriendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Initialize a new dialog.
				final Dialog inviteDialog = new Dialog(MenuActivity.this);
				// Set the title dialog appropriately.
				inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				inviteDialog.setContentView(R.layout.invite_friend_dialog);
				Button sendButton = (Button) inviteDialog.findViewById(R.id.btnSend);
				Button cancelButton = (Button) inviteDialog.findViewById(R.id.btnCancel);
				// Matches email rows whose raw contact id equals their contact id and whose MIME
				// type is the email item type.
				final String selection = ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + "=" +
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " AND " +
						// only query for valid emails
						ContactsContract.CommonDataKinds.Email.MIMETYPE + "='" +
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";

				// The cursor is owned by the adapter from here on and is closed through
				// changeCursor(null) when the dialog goes away.
				Cursor resultCursor = getContentResolver().query(uri, projection, selection, null, sortOrder);
				final ContactListAdapter adapter = new ContactListAdapter(MenuActivity.this, resultCursor);
				// closing the dialog closes the contacts cursor that its suggestions hold
				inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						adapter.changeCursor(null);
					}
				});

				final AutoCompleteTextView inviteeEmailField = (AutoCompleteTextView) inviteDialog
						.findViewById(R.id.invitee_email);
				inviteeEmailField.setAdapter(adapter);
				sendButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						inviteDialog.dismiss();
						// Dismissing first means the dialog closes whether or not the address
						// passes the checks below.
						inviteeEmail = inviteeEmailField.getText().toString();
						// Only a minimal check: "a" fails on length and "bob.example" fails for
						// lacking '@'; any text containing the signed-in account name is refused
						// as a self-invite.
						if (inviteeEmail.length() < 2 || !inviteeEmail.contains("@"))
							Toast.makeText(MenuActivity.this, "Must enter a valid email address.", Toast.LENGTH_SHORT)
									.show();
						else if (inviteeEmail.contains(accountName))
							Toast.makeText(MenuActivity.this, "Cannot invite yourself.", Toast.LENGTH_SHORT).show();
						else
							new GameCreator().execute();
					}
				});
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						inviteDialog.dismiss();
					}
				});
				inviteDialog.show();
			}
		});
		Button inviteRandomButton = (Button) findViewById(R.id.invite_random_button);

		inviteRandomButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
				builder.setMessage("Click OK to invite and start a game against a random player.")
						.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With an empty inviteeEmail, GameCreator sends an empty
								// opponentEmail parameter, which is what separates this path from
								// a friend invite.
								inviteeEmail = "";
								new GameCreator().execute();
								dialog.cancel();
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Locked limit: with three or more games, both invite buttons are disabled; the check uses
		// the full gameList, not the three-entry cap on gameDescs.
		if (gameList.size() > 2 && !unlocked) {
			inviteFriendButton.setEnabled(false);
			inviteRandomButton.setEnabled(false);
		}
	}

	/**
	 * Executed after returning to activity.
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// the list is back on the screen, so the turn notifier stops, whichever list started it
		stopService(new Intent(MenuActivity.this, NotificationService.class));
		// The fetch runs asynchronously, so the rebinding below uses descriptions from the
		// previous fetch; loadUI rebinds again once the new list arrives.
		new GameListGetter().execute();
		gameListView = (ListView) findViewById(R.id.game_list);
		// game list is on the screen, so create it and set the List Adapter
		// implementation
		if (!gameList.isEmpty()) {
			gameListViewArrayAdapter = new GameListArrayAdapter(this, android.R.layout.simple_list_item_1, gameDescs);
			gameListView.setAdapter(gameListViewArrayAdapter);
		}
	}

	/**
	 * While the list is in the background, NotificationService polls it and tells of a new turn.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The service gets the same session values it needs to poll the server; onResume stops it
		// again.
		if (notifyEnabled == 1) {
			intent = new Intent(MenuActivity.this, NotificationService.class);
			Bundle bundle = new Bundle();
			bundle.putString("COOKIEHEADER", cookieHeader);
			bundle.putString("BASEURL", baseURL);
			bundle.putString("VERSION", versionNumber);
			intent.putExtras(bundle);
			startService(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is the instructions item id, matched by the first case in
		// onOptionsItemSelected.
		menu.add(0, Menu.FIRST, 0, "Instructions").setIcon(R.drawable.info_icon);
		menu.add(0, REFRESH, 0, "Refresh").setIcon(R.drawable.refresh_icon);
		menu.add(0, OPTIONS, 0, "Options").setIcon(R.drawable.options_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Initialize a new dialog.
			final Dialog instructionsDialog = new Dialog(this);
			// Set the title dialog appropriately.
			instructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			instructionsDialog.setContentView(R.layout.instructions_dialog);
			TextView instructionsView = (TextView) instructionsDialog.findViewById(R.id.instructions_text);
			// Turns web addresses, email addresses and phone numbers in the instructions text into
			// tappable links.
			Linkify.addLinks(instructionsView, Linkify.ALL);
			Button okButton = (Button) instructionsDialog.findViewById(R.id.okButton1);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					instructionsDialog.dismiss();
				}
			});
			instructionsDialog.show();
			break;
		case REFRESH:
			// Same pattern as onResume: the adapter set here holds old data until the fetch's
			// loadUI replaces it.
			new GameListGetter().execute();
			gameListView = (ListView) findViewById(R.id.game_list);
			// game list is on the screen, so create it and set the List Adapter
			// implementation
			if (!gameList.isEmpty()) {
				gameListViewArrayAdapter = new GameListArrayAdapter(this, android.R.layout.simple_list_item_1,
						gameDescs);
				gameListView.setAdapter(gameListViewArrayAdapter);
			}
			break;
		case OPTIONS:
			showOptionsDialog();
			break;
		}
		return false;
	}

	/**
	 * Turns the gamelist JSON into display strings. Each game gets a description whose leading tag
	 * (gamestate1, 2, 3, 4 or 7) later chooses its row layout, plus its key and creation date. The
	 * list is then sorted and copied into gameDescs and gameKeys. On a JSONException the lists
	 * stay as far as they had been filled.
	 */
	private void parseGameListResponse() {
		// Fresh lists are created rather than cleared, so an adapter still bound to the old
		// gameDescs keeps its data until loadUI installs a new adapter.
		gameDescs = new ArrayList<String>();
		gameKeys = new ArrayList<String>();
		gameList = new ArrayList<GameListItem>();
		System.out.println("GAME LIST RESPONSE:" + gameListResponse);
		try {
			JSONObject jo = new JSONObject(gameListResponse);
			JSONArray ja = jo.getJSONArray("games");
			JSONObject userCacheObject = null, oppUserObject = null;
			String myUserKey = "", oppKey;
			// if present, nicknames come from the userCache
			if (jo.has("userCache")) {
				userCacheObject = jo.getJSONObject("userCache");
				// userKey is only read when userCache exists; it selects the player's own cache
				// entry for every game.
				myUserKey = jo.getString("userKey");
			}
			// parse in reverse order
			for (int i = ja.length() - 1; i > -1; i--) {
				JSONObject tempJO = (JSONObject) ja.get(i);
				// get state and form good description
				tempGameState = Integer.parseInt(tempJO.getString("state"));
				String gameName = tempJO.getString("name");
				String oppNick = "";
				if (tempJO.has("opponentNickName"))
					oppNick = tempJO.getString("opponentNickName");
				if (tempJO.has("playerNickName"))
					myNick = tempJO.getString("playerNickName");
				// get correct names from the userCache
				if (jo.has("userCache")) {
					// With a userCache, both nicknames come from it and override the per-game
					// fields; opponentKey and the own key must both be present in the cache, or
					// getJSONObject throws and parsing stops for the rest of the list.
					oppKey = tempJO.getString("opponentKey");
					oppUserObject = userCacheObject.getJSONObject(oppKey);
					oppNick = oppUserObject.getString("nickName");
					oppUserObject = userCacheObject.getJSONObject(myUserKey);
					myNick = oppUserObject.getString("nickName");
				}
				// shorten if necessary
				if (oppNick.length() > 7)
					oppNick = oppNick.substring(0, 7);
				// Both names are capped at 7 characters, e.g. "Alexandria" becomes "Alexand", so
				// they fit the fixed-width columns built below.
				if (myNick.length() > 7)
					myNick = myNick.substring(0, 7);
				// get date game created
				long dateCreated = Long.parseLong(tempJO.getString("created"));
				// created is epoch milliseconds sent as a string and formatted in the device time
				// zone, e.g. 0 renders as 01/01/1970 00:00:00 in UTC.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dateCreated);
				String gameDate = formatter.format(calendar.getTime());
				String gameDesc = "";
				int playerScore = 0, opponentScore = 0;
				String lastAction = "", lastScoreString = "";
				String playType = "";
				String lastPlayValid = null;
				boolean isPlayer = true;
				// if state 1, 2 or 3, need scores & last play
				if (tempGameState == 1 || tempGameState == 2 || tempGameState == 3) {
					// Only states 1 to 3 read scores; for invitations both scores stay 0.
					playerScore = tempJO.getInt("playerScore");
					opponentScore = tempJO.getInt("opponentScore");
					if (tempJO.has("lastTurn")) {
						JSONObject lastTurnObject = tempJO.getJSONObject("lastTurn");
						playType = lastTurnObject.getString("type");
						lastPlayValid = lastTurnObject.getString("state");
						isPlayer = lastTurnObject.getBoolean("isPlayer");
						// lastAction starts as PASSED; a PLAY with a word replaces it with the
						// word and an EXCHANGE with EXCHANGED, while a PLAY without a word keeps
						// PASSED.
						lastAction = "PASSED";
						if (playType.equals("PLAY")) {
							if (lastTurnObject.has("word")) {
								String lastWord = lastTurnObject.getString("word");
								// score is read before the validity check, so an invalid play
								// still needs a score field even though X then replaces it.
								lastScoreString = Integer.toString(lastTurnObject.getInt("score"));
								// if invalid word, display "X" for score
								if (lastPlayValid.contains("INVALID"))
									lastScoreString = "X";
								lastAction = lastWord;
							}
						} else if (playType.equals("EXCHANGE"))
							lastAction = "EXCHANGED";
					}
				}
				// pad with spaces as necessary
				String playerScoreString = Integer.toString(playerScore);
				// Scores are right-aligned to three characters. 5 gets two leading spaces and
				// becomes "  5", after which the length-2 test no longer matches. 42 becomes "
				// 42", and 123 and above stay as they are.
				String oppScoreString = Integer.toString(opponentScore);
				if (playerScoreString.length() == 1) {
					StringBuffer sb = new StringBuffer(playerScoreString);
					sb.insert(0, " ");
					sb.insert(0, " ");
					playerScoreString = sb.toString();
				}
				if (playerScoreString.length() == 2) {
					StringBuffer sb = new StringBuffer(playerScoreString);
					sb.insert(0, " ");
					playerScoreString = sb.toString();
				}
				if (oppScoreString.length() == 1) {
					StringBuffer sb = new StringBuffer(oppScoreString);
					sb.insert(0, " ");
					sb.insert(0, " ");
					oppScoreString = sb.toString();
				}
				if (oppScoreString.length() == 2) {
					StringBuffer sb = new StringBuffer(oppScoreString);
					sb.insert(0, " ");
					oppScoreString = sb.toString();
				}
				String oppNickString = oppNick;
				// Names shorter than 7 characters are padded on the right, e.g. "Bo" plus five
				// spaces, so both name columns are 7 wide.
				if (oppNickString.length() < 7) {
					StringBuffer sb = new StringBuffer(oppNickString);
					for (int j = 0; j < (7 - oppNickString.length()); j++)
						sb.append(" ");
					oppNickString = sb.toString();
				}
				String myNickString = myNick;
				if (myNickString.length() < 7) {
					StringBuffer sb = new StringBuffer(myNickString);
					for (int j = 0; j < (7 - myNickString.length()); j++)
						sb.append(" ");
					myNickString = sb.toString();
				}
				// Only the part before a colon is kept, e.g. "AB:CD" becomes "AB".
				if (lastAction.contains(":"))
					lastAction = lastAction.substring(0, lastAction.indexOf(':'));
				// A non-empty action gets its score in brackets. QUIZ scoring 22 gives QUIZ(22),
				// and an invalid play gives QUIZ(X). PASSED and EXCHANGED give PASSED() and
				// EXCHANGED(), since their score text stays empty. Without a lastTurn the action
				// stays empty.
				if (lastAction.length() > 1)
					lastAction = lastAction + "(" + lastScoreString + ")";
				// if name less than 12 pad with spaces
				if (gameName.length() < 12) {
					// Game names are padded to 12 characters so the text before the player's score
					// has a fixed length; getView's bold span of 26 characters relies on that.
					StringBuffer sb = new StringBuffer(gameName);
					for (int j = 0; j < (12 - gameName.length()); j++)
						sb.append(" ");
					gameName = sb.toString();
				}
				// build game descriptions depending on state
				if (tempGameState == 1) {
					// When the last turn was the player's, the action follows the player's line;
					// otherwise it follows the opponent's. The '&' marks where the opponent's
					// score starts, so getView can find it and make it bold.
					if (isPlayer)
						gameDesc = "gamestate1 GameID: " + gameName + "\n " + playerScoreString + " " + myNickString
								+ " " + lastAction + "\n" + " &" + oppScoreString + " " + oppNickString;
					else
						gameDesc = "gamestate1 GameID: " + gameName + "\n " + playerScoreString + " " + myNickString
								+ "\n" + " &" + oppScoreString + " " + oppNickString + " " + lastAction;
				} else if (tempGameState == 2) {
					if (isPlayer)
						gameDesc = "gamestate2 GameID: " + gameName + "\n " + playerScoreString + " " + myNickString
								+ " " + lastAction + "\n" + " &" + oppScoreString + " " + oppNickString;
					else
						gameDesc = "gamestate2 GameID: " + gameName + "\n " + playerScoreString + " " + myNickString
								+ "\n" + " &" + oppScoreString + " " + oppNickString + " " + lastAction;
				} else if (tempGameState == 3)
					gameDesc = "gamestate3 GameID: " + gameName + "\n " + playerScoreString + " " + myNickString + "\n"
							+ " &" + oppScoreString + " " + oppNickString + " " + "GAME OVER";
				System.out.println("GAME DESC: " + gameDesc);
				// now get game key and add it to list
				String gameKey = tempJO.getString("key");
				System.out.println("KEY: " + gameKey);
				// handle invitations (state 4 or 7)
				if (tempGameState == 4) {
					// changing invitee from 4 to 0 for string matching later
					if (tempJO.getBoolean("isInvitee")) {
						// The stored state becomes 0 while the tag in the text stays gamestate4;
						// getView goes by the text tag, and the item keeps the number.
						tempGameState = 0;
						gameDesc = "gamestate4 " + oppNick + " has invited you\n to play a new game.";
					}
					// changing invitor from 4 to 7 for string matching later
					else {
						tempGameState = 7;
						gameDesc = "gamestate7 You have invited\n " + oppNick + " to a new game.\n Waiting for response.";
					}
				}
				// The item is built for every game, but games whose description stayed empty are
				// not added.
				GameListItem tempGLI = new GameListItem(tempGameState, gameDesc, gameKey, gameDate);
				if (gameDesc.length() > 1)
					gameList.add(tempGLI);
			}
			// The list is sorted with GameListDescComparatorState before copying, so row order and
			// gameKeys order follow the sorted list, not the server's order.
			Collections.sort(gameList, new GameListDescComparatorState());
			int listSize = gameList.size();
			// Locked mode shows at most the first 3 sorted games; gameList itself keeps all of
			// them.
			if (unlocked == false && listSize > 3)
				listSize = 3;
			for (int i = 0; i < listSize; i++) {
				gameDescs.add(gameList.get(i).getGameDesc());
				gameKeys.add(gameList.get(i).getGameKey());
			}
			// show a hint if the user has no games
			TextView noGamesText = (TextView) findViewById(R.id.no_games_text);
			// The hint goes by the full gameList, so it shows only when no game survived parsing.
			if (gameList.size() < 1) {
				noGamesText
						.setText("You currently don't have any games in your list. Invite a friend or a random player to create new games.");
			} else
				noGamesText.setText("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the accept reply. Status VALID opens GameActivity on the accepted game with the same
	 * session extras the row buttons pass. Any other status shows a toast, and a reply without
	 * status is only logged.
	 */
	private void parseGameAcceptorResponse() {
		try {
			JSONObject jo = new JSONObject(gameAcceptorResponse);
			// check for statusCode in JSON
			String status = jo.getString("status");
			if (status.equals("VALID")) {
				Intent intent = new Intent(MenuActivity.this, GameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("COOKIEHEADER", cookieHeader);
				bundle.putString("BASEURL", baseURL);
				bundle.putString("VERSION", versionNumber);
				bundle.putString("ACCOUNTNAME", accountName);
				bundle.putString("CURRENTGAMEKEY", currentGameKey);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(MenuActivity.this, "Server error.", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On VALID the list is fetched again so the rows are rebuilt from the server's current list;
	 * other statuses show a toast.
	 */
	private void parseGameDeclinerResponse() {
		try {
			JSONObject jo = new JSONObject(gameDeclinerResponse);
			// check for statusCode in JSON
			String status = jo.getString("status");
			if (status.equals("VALID")) {
				new GameListGetter().execute();
			} else {
				Toast.makeText(MenuActivity.this, "Server error.", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The OK button clears serverUnavailable as it closes the alert.
	 */
	private void showServerReadOnlyAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Server not available at this time. Please try again later.").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						serverUnavailable = false;
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Settings are re-read from the file before the checkboxes are set, so the dialog shows what
	 * was last saved; Save writes all four settings back, and Cancel only closes.
	 */
	private void showOptionsDialog() {
		try {
			readXML();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Initialize a new dialog.
		final Dialog optionsDialog = new Dialog(this);
		// Set the title dialog appropriately.
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setContentView(R.layout.options_dialog);
		final CheckBox soundCheckbox = (CheckBox) optionsDialog.findViewById(R.id.sound_checkbox);
		final CheckBox vibrateCheckbox = (CheckBox) optionsDialog.findViewById(R.id.vibrate_checkbox);
		if (soundEnabled == 1)
			soundCheckbox.setChecked(true);
		if (vibrateEnabled == 1)
			vibrateCheckbox.setChecked(true);
		Button saveButton = (Button) optionsDialog.findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (soundCheckbox.isChecked())
					soundEnabled = 1;
				else
					soundEnabled = 0;
				if (vibrateCheckbox.isChecked())
					vibrateEnabled = 1;
				else
					vibrateEnabled = 0;
				writeXML();
				optionsDialog.dismiss();
			}
		});
		Button cancelButton = (Button) optionsDialog.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				optionsDialog.dismiss();
			}
		});
		optionsDialog.show();
	}

	/**
	 * Reads "account_info.xml" file on startup of variables stored.
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void readXML() throws XmlPullParserException, IOException {
		// Parses the settings file by tracking the most recent start tag and applying each text
		// event to the setting whose name that tag contains.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		try {
			// The file is read line by line and joined without line breaks, so the newlines
			// writeXML puts after each element never reach the parser as text.
			InputStream in = openFileInput("account_info.xml");
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(isr);
			StringBuffer buf = new StringBuffer();

			String str;
			while ((str = reader.readLine()) != null)
				buf.append(str);

			in.close();
			xpp.setInput(new StringReader(buf.toString()));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
				} else if (eventType == XmlPullParser.START_TAG) {
					// tagName is a field, so it persists across events and calls; the contains
					// tests below match substrings of it.
					tagName = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
				} else if (eventType == XmlPullParser.TEXT) {
					if (tagName.contains("max_games_set"))
						maxGamesSet = Boolean.parseBoolean(xpp.getText().toString());
					if (tagName.contains("sound_enabled")) {
						if (xpp.getText().toString().equals("1"))
							soundEnabled = 1;
						else
							soundEnabled = 0;
					}
					if (tagName.contains("vibrate_enabled")) {
						if (xpp.getText().toString().equals("1"))
							vibrateEnabled = 1;
						else
							vibrateEnabled = 0;
					}
					if (tagName.contains("notify_enabled")) {
						if (xpp.getText().toString().equals("1"))
							notifyEnabled = 1;
						else
							notifyEnabled = 0;
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// keep current settings if the file cannot be read
			return;
		}
	}

	/**
	 * When options are changed, write profile back to account_info.xml.
	 */
	public void writeXML() {
		try {
			String fileName = "account_info";
			// MODE_PRIVATE replaces the whole file with the four elements, one per line, in the
			// form readXML reads back, e.g. <sound_enabled>1</sound_enabled>.
			FileOutputStream fOut = openFileOutput(fileName + ".xml", Context.MODE_PRIVATE);
			StringBuffer profileXML = new StringBuffer();
			profileXML.append("<max_games_set>" + Boolean.toString(maxGamesSet) + "</max_games_set>\n");
			profileXML.append("<sound_enabled>" + Integer.toString(soundEnabled) + "</sound_enabled>\n");
			profileXML.append("<vibrate_enabled>" + Integer.toString(vibrateEnabled) + "</vibrate_enabled>\n");
			profileXML.append("<notify_enabled>" + Integer.toString(notifyEnabled) + "</notify_enabled>\n");
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(profileXML.toString());
			osw.flush();
			osw.close();
		} catch (IOException ioe) {
			// A write failure is only logged; the in-memory settings still hold the new choices.
			ioe.printStackTrace();
		}
	}

	/**
	 * Custom Adapter used to load email contacts from smartphone.
	 */
	public static class ContactListAdapter extends CursorAdapter implements Filterable {
		/**
		 * Content resolver kept for filter queries, which run on a background thread.
		 */
		private ContentResolver mContent;

		public ContactListAdapter(Context context, Cursor c) {
			super(context, c);
			mContent = context.getContentResolver();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent,
					false);
			// Rows show the display name in angle brackets followed by the address, e.g. a contact
			// named Ann shows <Ann> and then her address.
			view.setText(getEmailAddress(cursor));
			return view;
		}

		private String getEmailAddress(Cursor cursor) {
			final int eCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			final int nCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
			// Both columns come from the projection; a null name or email appears as the text
			// "null".
			String email = cursor.getString(eCol);
			String name = cursor.getString(nCol);
			StringBuffer sb = new StringBuffer().append("<").append(name).append(">").append(email);
			return sb.toString();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view).setText(getEmailAddress(cursor));
		}

		@Override
		public String convertToString(Cursor cursor) {
			// When a suggestion is picked, only the raw address goes into the field, not the name
			// shown in the list.
			return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A FilterQueryProvider, when set, replaces the query below entirely.
			if (getFilterQueryProvider() != null)
				return getFilterQueryProvider().runQuery(constraint);

			StringBuilder buffer = null;
			String[] args = null;
			if (constraint != null) {
				buffer = new StringBuilder();
				buffer.append("UPPER(");
				buffer.append(ContactsContract.CommonDataKinds.Email.DATA);
				// Use the UPPER keyword in SQL query such that query result
				// distinct check will be case insensitive as well.
				buffer.append(") GLOB ?");

				System.out.println(buffer.toString());

				// Typed text is upper-cased and a * wildcard appended, so typing "jo" queries
				// UPPER(data) GLOB "JO*", a case-insensitive prefix match on the address. A null
				// constraint queries every row of the email table.
				args = new String[] { constraint.toString().toUpperCase() + "*" };
			}
			return mContent.query(uri, projection, buffer == null ? null : buffer.toString(), args, sortOrder);
		}
	}

	/**
	 * Fetches baseURL + "gamelist?v=" + version with the session cookie, then hands the body to
	 * parseGameListResponse and loadUI.
	 */
	private class GameListGetter extends AsyncTask<Void, Void, Void> {
		private ProgressDialog myProgressDialog = new ProgressDialog(MenuActivity.this);

		protected Void doInBackground(Void... unused) {
			String gameListURL = baseURL + "gamelist" + "?v=" + versionNumber;
			int contentLength, current = 0;
			int ch;
			// Cleared first, so any failure below, which returns with the field still empty, leads
			// to the connection toast.
			gameListResponse = "";
			try {
				URL url = new URL(gameListURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Cookie", cookieHeader);
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(20000); // Timeout in 20 seconds
				InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
				if (inputStream == null) {
					Log.e(getClass().getName(), "Error on transfer " + url);
				}
				contentLength = urlConnection.getContentLength();
				if (contentLength == -1) {
					contentLength = 255;
				}
				Log.v(getClass().getName(), Integer.valueOf(contentLength).toString());
				StringBuffer buffer = new StringBuffer();
				// The body is read one char at a time into a buffer; the content length above is
				// only logged.
				while ((ch = inputStream.read()) != -1) {
					buffer.append((char) ch);
					current++;
				}
				inputStream.close();
				gameListResponse = buffer.toString();
			} catch (Exception e) {
				return null;
			}

			return null;
		}

		protected void onPreExecute() {
			myProgressDialog.setMessage("Loading Main Menu...");
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			myProgressDialog.dismiss();
			// An empty body means the request failed or the server sent nothing; only a non-empty
			// body is parsed and the UI wired.
			if ((gameListResponse.length() < 1) || (gameListResponse == null)) {
				Toast.makeText(MenuActivity.this, "Error connecting to server.", Toast.LENGTH_SHORT).show();
			} else {
				parseGameListResponse();
				loadUI();
			}
		}
	}

	private class GameCreator extends AsyncTask<String, Void, Void> {
		private ProgressDialog myProgressDialog = new ProgressDialog(MenuActivity.this);

		protected Void doInBackground(String... action) {
			int contentLength, current = 0;
			int ch;
			gameDetailsResponse = "";
			try {
				// The address is URL-encoded, e.g. "@" becomes %40, while the empty address of a
				// random invite stays an empty value.
				String createGameURL = baseURL + "newgame?" + "opponentEmail=" + URLEncoder.encode(inviteeEmail, "UTF-8")
						+ "&v=" + versionNumber;
				URL url = new URL(createGameURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Cookie", cookieHeader);
				urlConnection.setReadTimeout(20000); // Timeout in 20 seconds
				InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
				if (inputStream == null) {
					Log.e(getClass().getName(), "Error on transfer " + url);
				}
				contentLength = urlConnection.getContentLength();
				if (contentLength == -1) {
					contentLength = 255;
				}
				Log.v(getClass().getName(), Integer.valueOf(contentLength).toString());
				StringBuffer buffer = new StringBuffer();
				while ((ch = inputStream.read()) != -1) {
					buffer.append((char) ch);
					current++;
				}
				inputStream.close();
				gameDetailsResponse = buffer.toString();
			} catch (Exception e) {
			}
			// Failures are swallowed, leaving gameDetailsResponse empty for onPostExecute to
			// report.
			System.out.println("GAME CREATOR RESPONSE: " + gameDetailsResponse);
			return null;
		}

		protected void onPreExecute() {
			myProgressDialog.setMessage("Inviting...");
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			myProgressDialog.dismiss();
			if ((gameDetailsResponse.length() < 1) || (gameDetailsResponse == null)) {
				Toast.makeText(MenuActivity.this, "Error connecting to server.", Toast.LENGTH_SHORT).show();
			} else {
				// Success only refreshes the list; the new game or invitation shows as a row once
				// that fetch completes.
				new GameListGetter().execute();
			}
		}
	}

	private class GameAcceptor extends AsyncTask<String, Void, Void> {
		private ProgressDialog myProgressDialog = new ProgressDialog(MenuActivity.this);

		protected Void doInBackground(String... action) {
			// currentGameKey must be set by the row button before execute, since it is read here
			// on the background thread.
			String acceptGameURL = baseURL + "accept?" + "&key=" + currentGameKey + "&v=" + versionNumber;
			System.out.println("GAME ACCEPTOR URL: " + acceptGameURL);
			int contentLength, current = 0;
			int ch;
			gameAcceptorResponse = "";
			try {
				URL url = new URL(acceptGameURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Cookie", cookieHeader);
				urlConnection.setReadTimeout(20000); // Timeout in 20 seconds
				InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
				if (inputStream == null) {
					Log.e(getClass().getName(), "Error on transfer " + url);
				}
				contentLength = urlConnection.getContentLength();
				if (contentLength == -1) {
					contentLength = 255;
				}
				Log.v(getClass().getName(), Integer.valueOf(contentLength).toString());
				StringBuffer buffer = new StringBuffer();
				while ((ch = inputStream.read()) != -1) {
					buffer.append((char) ch);
					current++;
				}
				inputStream.close();
				gameAcceptorResponse = buffer.toString();
			} catch (Exception e) {
			}
			System.out.println("RESPONSE: " + gameAcceptorResponse);
			return null;
		}

		protected void onPreExecute() {
			myProgressDialog.setMessage("Accepting game...");
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Unlike GameListGetter, this task dismisses the progress dialog after handling the
			// reply, so it stays up while GameActivity is being started.
			if ((gameAcceptorResponse.length() < 1) || (gameAcceptorResponse == null)) {
				Toast.makeText(MenuActivity.this, "Error connecting to server.", Toast.LENGTH_SHORT).show();
			} else {
				parseGameAcceptorResponse();
			}
			myProgressDialog.dismiss();
		}
	}

	private class GameDecliner extends AsyncTask<String, Void, Void> {
		private ProgressDialog myProgressDialog = new ProgressDialog(MenuActivity.this);

		protected Void doInBackground(String... action) {
			// Used both to decline a received invitation and to cancel a sent one; the decline
			// endpoint gets the key of whichever row was tapped.
			String declineGameURL = baseURL + "decline?" + "&key=" + currentGameKey + "&v=" + versionNumber;
			int contentLength, current = 0;
			int ch;
			gameDeclinerResponse = "";
			try {
				URL url = new URL(declineGameURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Cookie", cookieHeader);
				urlConnection.setReadTimeout(20000); // Timeout in 20 seconds
				InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
				if (inputStream == null) {
					Log.e(getClass().getName(), "Error on transfer " + url);
				}
				contentLength = urlConnection.getContentLength();
				if (contentLength == -1) {
					contentLength = 255;
				}
				Log.v(getClass().getName(), Integer.valueOf(contentLength).toString());
				StringBuffer buffer = new StringBuffer();
				while ((ch = inputStream.read()) != -1) {
					buffer.append((char) ch);
					current++;
				}
				inputStream.close();
				gameDeclinerResponse = buffer.toString();
			} catch (Exception e) {
			}
			System.out.println("RESPONSE: " + gameDeclinerResponse);
			return null;
		}

		protected void onPreExecute() {
			myProgressDialog.setMessage("Updating...");
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			if ((gameDeclinerResponse.length() < 1) || (gameDeclinerResponse == null)) {
				Toast.makeText(MenuActivity.this, "Error connecting to server.", Toast.LENGTH_SHORT).show();
			} else {
				parseGameDeclinerResponse();
			}
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Builds each row from the tag at the start of its description. gamestate1 is green with Play
	 * and 2 is yellow with View. 4 is blue with Accept and Decline, 7 is blue with Cancel only,
	 * and 3 is red without buttons.
	 */
	public class GameListArrayAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public GameListArrayAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
			super(context, textViewResourceId, items);
			// Keeps the same list the parent adapter holds, so items.get(position) matches what
			// the adapter counts.
			this.items = items;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				View v = null;
				String item = items.get(position);
				// always inflate a fresh row
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					//game in progress, player's turn
					if (item.contains("gamestate1"))	
					{
						
						//hard code each layout for the game list items:
						v = vi.inflate(R.layout.game_list_item_green, null);
						
						//when button is clicked within the layout v
						playButton = (Button) v.findViewById(R.id.btnPlay);
						
						//do the following
						playButton.setOnClickListener(new OnClickListener()
						{
							// position is captured when the row is built; it indexes gameKeys
							// because gameDescs and gameKeys were filled in the same order.
							public void onClick(View v)
							{
								//if MenuActivity has contents for gamelist
								if (!gameList.isEmpty())
								{
									//identify the currentgamekey of the position selected
									currentGameKey = gameKeys.get(position);
									
									//show it
									System.out.println("CURRENT GAME KEY: " + currentGameKey);
									
									//create a new intent activity to go to the game activity
									Intent intent = new Intent(MenuActivity.this, GameActivity.class);
									
									//create bundle to transport cookieheader,baseurl,version,accountname,and currentgamekey
									Bundle bundle = new Bundle();
									bundle.putString("COOKIEHEADER",cookieHeader);
									bundle.putString("BASEURL",baseURL);
									bundle.putString("VERSION",versionNumber);
									bundle.putString("ACCOUNTNAME", accountName);
									bundle.putString("CURRENTGAMEKEY", currentGameKey);
								
									//puts the bundle info into the intent activity
									intent.putExtras(bundle);
									
									//activates the game activity 
									startActivity(intent);
								}
							}
						});	
					}
					//game in progress, view only
					else if (item.contains("gamestate2"))	
					{
						v = vi.inflate(R.layout.game_list_item_yellow, null);
						
						//when button is clicked within the layout v
						playButton = (Button) v.findViewById(R.id.btnView);
						playButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								if (!gameList.isEmpty())
								{
									currentGameKey = gameKeys.get(position);
									System.out.println("CURRENT GAME KEY: " + currentGameKey);
									Intent intent = new Intent(MenuActivity.this, GameActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("COOKIEHEADER",cookieHeader);
									bundle.putString("BASEURL",baseURL);
									bundle.putString("VERSION",versionNumber);
									bundle.putString("ACCOUNTNAME", accountName);
									bundle.putString("CURRENTGAMEKEY", currentGameKey);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
					}
					else if (item.contains("gamestate4"))	//invitation state
					{
						v = vi.inflate(R.layout.game_list_item_blue, null);
						acceptButton = (Button) v.findViewById(R.id.btnAccept);
						//accept requested game
						acceptButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								if (!gameList.isEmpty())
								{
									currentGameKey = gameKeys.get(position);
									System.out.println("CURRENT GAME KEY: " + currentGameKey);
									// GameAcceptor reads currentGameKey, which was set just above.
									new GameAcceptor().execute();
									}
								}
						});
						declineButton = (Button) v.findViewById(R.id.btnDecline);
						//ignore / "decline" game
						declineButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								if (!gameList.isEmpty())
								{
									currentGameKey = gameKeys.get(position);
									System.out.println("CURRENT GAME KEY: " + currentGameKey);
									AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);

									builder.setMessage("Decline the invitation. Are you sure?")
											.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													// The confirmation sets nothing new: currentGameKey
													// was stored when Decline was tapped, before the
													// dialog appeared.
													new GameDecliner().execute();
												}
											}).setNegativeButton("No", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
									AlertDialog alert = builder.create();
									alert.show();
								}
							}
						});
					}
					else if (item.contains("gamestate7"))	//invitation state
					{
						v = vi.inflate(R.layout.game_list_item_blue, null);
						acceptButton = (Button) v.findViewById(R.id.btnAccept);
						declineButton = (Button) v.findViewById(R.id.btnDecline);
						// The sender's row reuses the invitation layout with Accept hidden and
						// Decline relabelled.
						acceptButton.setVisibility(View.INVISIBLE);
						
						//cancel sent invitation
						declineButton.setText("Cancel");
						declineButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								if (!gameList.isEmpty())
								{
									currentGameKey = gameKeys.get(position);
									System.out.println("CURRENT GAME KEY: " + currentGameKey);
									AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
									
									builder.setMessage("Cancel invitation. Are you sure?")
											.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													new GameDecliner().execute();
												}
											}).setNegativeButton("No", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
									AlertDialog alert = builder.create();
									alert.show();
								}
							}
						});
					}
					else if (item.contains("gamestate3"))	//game over
					{
						v = vi.inflate(R.layout.game_list_item_red, null);
					}
				}
				TextView tv = (TextView) v.findViewById(R.id.text1);
				Typeface mono = Typeface.MONOSPACE;
				tv.setTypeface(mono);
				tv.setTextSize(13);
				int oppScoreIdx;
				if (item.contains("gamestate1") || item.contains("gamestate2") || item.contains("gamestate3")) {
					// Strips the 10-character tag such as "gamestate1", leaving " GameID: ..." at
					// index 0.
					item = item.substring(10);
					// indexOf is taken before the '&' is removed, so oppScoreIdx is where the
					// opponent's three-character score starts in the text shown.
					oppScoreIdx = item.indexOf('&');
					item = item.replaceFirst("&", "");
					tv.setText(item, TextView.BufferType.SPANNABLE);
					Spannable str = (Spannable) tv.getText();
					// 0 to 26 covers " GameID: " (9 characters), the 12-character name (to 21),
					// "\n " (to 23) and the 3-character player score (to 26); a longer name moves
					// the score past the span's end.
					str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 26,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// oppScoreIdx + 4 makes the opponent's three-character score and the space
					// after it bold.
					str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), oppScoreIdx, oppScoreIdx + 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ((item.contains("gamestate4")) || (item.contains("gamestate7"))) {
					item = item.substring(10);
					tv.setText(item);
				}
				return v;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building a row is logged, and null is returned in place of a
				// view.
				return null;
			}
		}

	}
}
