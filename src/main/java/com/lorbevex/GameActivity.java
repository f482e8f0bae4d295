/*
 * Runs one turn-based board-game screen backed by a web server. It fetches the game as JSON using
 * the caller's cookie. It copies the rack, the 15x15 board, the scores and the counters into
 * fields, and the GameView reads them through the getters. Menu actions send turn actions (word
 * play, pass, exchange, resign) as query fragments through ActionSubmitter, and its reply goes
 * through the same parseGameDetailsResponse as a plain fetch by GameGetter. Both tasks copy their
 * reply into gameDetailsResponse only in onPostExecute, on the UI thread. Opponent messages go
 * through MailSender, and the sound and vibrate options are kept in a private XML file by readXML
 * and writeXML.
 */
package com.lorbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.revnetpkg.RevnetActivity;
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
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the parsed game state that the view reads back through the getters. All fields are read
 * and written on the UI thread, except the request inputs (key, cookie, base URL, version,
 * message) that the background tasks read while building their URLs.
 */
public class GameActivity extends Activity {
	
	/**
	 * Created in onCreate once the layout is set, then refreshed with updateGameState after every
	 * parsed reply.
	 */
	private GameView gameView;
	private GoogleAdView googleAdView;
	/**
	 * Kept as a field so the OK listener inside showEndGameDialog can dismiss the dialog it
	 * belongs to.
	 */
	private Dialog endGameDialog;
	
	
	/**
	 * Each constant is both the item id given to menu.add and a case label in
	 * onOptionsItemSelected, so the values must stay distinct.
	 */
	private final static int INSTRUCTIONS_DIALOG = 1;
	private final static int SUBMIT_WORD = 2;
    private final static int MAIN_MENU = 3;
    private final static int REFRESH = 4;
    private final static int UNDO_ALL_MOVES = 5;
    private final static int EXCHANGE_TILES = 6;
    private final static int PASS = 7;
    private final static int RESIGN = 8;
    private final static int OPTIONS = 9;
    private final static int SEND_EMAIL = 10;
    
    /**
     * Starts from the launching intent and is replaced by the "key" of each game reply. Every
     * request URL carries it.
     */
    private String currentGameKey=""; 
    /**
     * The last reply taken in by a task's onPostExecute. parseGameDetailsResponse reads only this
     * field, so it must be set before each call.
     */
    private String gameDetailsResponse="";
    /**
     * Sent unchanged as the Cookie header on the fetch, action and email requests.
     */
    private String cookieHeader="";
    private String baseURL="";
    private String versionNumber="";
    /**
     * Display density, handed to every Rack that is built.
     */
    private float scale=0;
    /**
     * Set when a reply has neither "game" nor "turn". While set, ActionSubmitter skips its word
     * alerts. Both the read-only alert's OK button and the end of a word-submit reply clear it.
     */
    private boolean serverUnavailable=false;
    /**
     * The "score" of the last turn object, shown beside the words in the valid-word alert. It is
     * cleared each time Submit Word is chosen.
     */
    private String totalTurnScore="";
    
    /**
     * Set when the turn state contains INVALID. It chooses both how the entries of wordsPlayed are
     * worded and which alert the view shows.
     */
    private boolean invalidWordPlayed=false;
    /**
     * Filled by parseGameDetailsResponse with one entry per word of the turn. The Submit Word case
     * swaps in a new list just after starting the request, and the reply is handled later on the
     * UI thread, so the words of that reply land in the fresh list.
     */
    private ArrayList<String> wordsPlayed = new ArrayList<String>();
    
    /**
     * True when the turn's "words" array is empty. After a word submit it triggers the
     * server-error alert instead of a word alert.
     */
    private boolean wordArrayEmpty=false;
    
    /**
     * Set in the same click that sends the resign request. Because the reply is handled later on
     * the UI thread, the end dialog built from that reply already sees it and reports a loss.
     */
    private boolean resigned=false;
    /**
     * Marks that the next handled ActionSubmitter reply follows a word play. Only then are the
     * word alerts shown, so pass, exchange and resign replies show none.
     */
    private boolean wordSubmitted=false;
	private boolean gameOver=false;
	private String tagName="";
	/**
	 * 1 means on and 0 means off. readXML loads these, writeXML saves them, and they are pushed to
	 * the view with setOptions after each fetch or save.
	 */
	private int soundEnabled=1;
	private int vibrateEnabled=1;
    /**
     * Never used for play here. It is read from the options file and written back, so saving the
     * options keeps its value.
     */
    private boolean maxGamesSet=true;
    private String myNick="";
    private String accountName="";
    private String accountPassword="";
    private String oppNick="";
    private String oppNickFull="";
    
    /**
     * Taken from the reply's "state". The menu code treats 1 as the player's turn, 2 as the
     * opponent's turn, and 3 as game over, which opens the end dialog on every parse that reports
     * it.
     */
    private int gameState=1;
	private int myScore=0;
	private int oppScore=0;
	private Rack myRack;
	/**
	 * Filled row by row from the reply's board string. Until the first parse, every cell is '-'.
	 */
	private char[][] boardState=new char[15][15];
	/**
	 * The reply's "blank" string, passed on to the view. It keeps its old value when a reply has
	 * no "blank".
	 */
	private String starVals="";
	
	/**
	 * Tiles left in the bag. An exchange needs at least 7. These defaults stand only until the
	 * first game reply.
	 */
	private int tilesRemaining=102;
	private int oppTilesRemaining=7;
	private int triesRemaining=2;
	/**
	 * Decremented by the server, not here. A value below 1 stops the email dialog from opening.
	 */
	private int emailsRemaining=10;
	/**
	 * When true, the banner is hidden, and both Main Menu and the end dialog close the screen
	 * directly. When false, they show the ad screen instead.
	 */
	private boolean unlocked=true;
	
	/**
	 * The text taken from the email dialog. MailSender reads it on its background thread.
	 */
	private String messageContent="";
	/**
	 * The raw reply to the last message request. MailSender clears it before each request.
	 */
	private String sentEmailResponse="";
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Options are loaded first, so that the first fetch's onPostExecute pushes the saved sound
        // and vibrate values to the view. On any read failure, both stay 1.
        try {
			readXML();
		} catch (XmlPullParserException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
        
        scale =getResources().getDisplayMetrics().density;
        // Until a game is parsed, the screen holds an empty rack and an empty board.
        myRack=new Rack(this,scale);
        for (char[] row : boardState)
        	Arrays.fill(row, '-');
        // The launching intent supplies the cookie, the base URL, the version and the first game
        // key. Every request URL is built from these.
        Bundle bundle = getIntent().getExtras();
        cookieHeader=bundle.getString("COOKIEHEADER");
        baseURL=bundle.getString("BASEURL");
        versionNumber=bundle.getString("VERSION");
        accountName=bundle.getString("ACCOUNTNAME");
       
        currentGameKey=bundle.getString("CURRENTGAMEKEY");
        
        // Must run before setContentView, because Android accepts window features only before
        // content is added.
        setFullscreen();
        setContentView(R.layout.top_container);
        
        gameView = new GameView(this);
        LinearLayout gameLayout = (LinearLayout) findViewById(R.id.game_layout);
        gameLayout.addView(gameView);
        gameView.updateGameState();
        
        googleAdView = (GoogleAdView) findViewById(R.id.adview);
        
        if (unlocked){
	        
	        // The ad keeps its space in the layout, but nothing is shown.
	        googleAdView.setVisibility(View.INVISIBLE);
        }
        else{
        	// The banner path is used only when the screen is locked. The ad spec turns on test
        	// ads and refreshes them every 180 seconds.
        	googleAdView.setAutoRefreshSeconds(180);
        	
	        AdSenseSpec adSenseSpec =
	            new AdSenseSpec("ca-mb-app-pub-0000000000000000") 
	            .setCompanyName("Sample Games Inc")
	            .setAppName("WordWise")
	            .setKeywords("crossword+puzzle word+games")
	            .setChannel("0000000000")
	            .setAdTestEnabled(true);
	                                       
        	adSenseSpec.setColorBackground("WHITE");
        	adSenseSpec.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);
	        googleAdView.showAds(adSenseSpec);
        }
        
        // Starts the first fetch. The progress dialog shows until the reply is handled.
        new GameGetter().execute();
	}
	
	/**
	 * requestWindowFeature throws once content is set, so this must come before setContentView.
	 */
	public void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	 /**
	  * Fetches the game again each time the screen comes to the front, so the state is current.
	  */
	 @Override
     public void onResume()
     {
         super.onResume();
         new GameGetter().execute();
	}
	 
	/**
	 * The screen ends whenever it leaves the foreground, so it is never resumed with stale state.
	 * The isFinishing checks in the tasks' onPostExecute rely on this.
	 */
	@Override
	public void onPause() {
		super.onPause();
		finish();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}

	
	/**
	 * Adds ten items, all in group 0 with order 0. Each id must match a case in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, INSTRUCTIONS_DIALOG, 0, "Instructions" ).setIcon(R.drawable.info_icon);
	    menu.add(0, SUBMIT_WORD, 0, "Submit Word" ).setIcon(R.drawable.upload_icon);
	    menu.add(0, MAIN_MENU, 0, "Main Menu" ).setIcon(R.drawable.mainmenu_icon);
	    menu.add(0, REFRESH, 0, "Refresh" ).setIcon(R.drawable.refresh_icon);
	    menu.add(0, UNDO_ALL_MOVES, 0, "Return All Tiles to Rack" ).setIcon(R.drawable.reset_tiles);
	    menu.add(0, EXCHANGE_TILES, 0, "Exchange Tiles" );
	    menu.add(0, PASS, 0, "Pass" );
	    menu.add(0, RESIGN, 0, "Resign" );
	    menu.add(0, OPTIONS, 0, "Options" );
	    menu.add(0, SEND_EMAIL, 0, "Send Opponent Email" );
	    return true;
	}

	/**
	 * Every branch runs its action, yet the method still returns false after the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case INSTRUCTIONS_DIALOG:{
				final Dialog instructionsDialog = new Dialog(this);
				instructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				instructionsDialog.setContentView(R.layout.instructions_dialog);
				TextView instructionsText= (TextView) instructionsDialog.findViewById(R.id.instructions_text);
				// Turns any web addresses, email addresses and phone numbers in the instructions
				// text into links.
				Linkify.addLinks(instructionsText, Linkify.ALL);
				Button okButton = (Button) instructionsDialog.findViewById(R.id.okButton1);
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						instructionsDialog.dismiss();
					}
				});
				instructionsDialog.show();
				break;
			}
			case SUBMIT_WORD:{						//submit word
				// Cleared before a new submission, so only the coming reply can set it again.
				invalidWordPlayed=false;
				if(gameState==1){
					// A request goes out only when the view reports placed tiles. A URL fragment
					// of one character or less counts as nothing to send.
					if (gameView.getMoveMade()){
						String postPlayURL=gameView.playTiles();		// get post play URL
						System.out.println("POST PLAY URL: "+postPlayURL);

						if (postPlayURL.length()>1){
							wordSubmitted=true;
							new ActionSubmitter().execute(postPlayURL);
						}
						
					}
					else{
						Toast.makeText(GameActivity.this, "No tiles played.", Toast.LENGTH_SHORT).show();
					}
				}
				else if (gameState==2){
					Toast.makeText(GameActivity.this, "It's not your turn.", Toast.LENGTH_SHORT).show();
				}
				// This runs even when nothing was sent. The reply to a started request is appended
				// later, onto this new list.
				wordsPlayed=new ArrayList<String>();
				totalTurnScore="";
				break;
			}
			case MAIN_MENU:{							// main menu
				if (unlocked) {
	        		finish();
	        	}
	        	else {
		        	// Replaces the game layout with the ad screen. The view fields still point at
		        	// the old layout's views.
		        	setContentView(R.layout.full_ad_screen);
		        	Button mainMenuButton = (Button) findViewById(R.id.mainmenu_button);
		        	mainMenuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		        	Button buyButton = (Button) findViewById(R.id.buy_button);
		        	buyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 // Any failure to start the store viewer is silently ignored.
							 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.lorbevex samplegames"));
							 try {
								startActivity(intent);
							 } catch (Exception e) {}
						}
					});
		        	Button freeButton = (Button) findViewById(R.id.free_button);
		        	freeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RevnetActivity.show(GameActivity.this);
						}
					});
		        	// Looked up again, because the new layout replaced the earlier ad view.
		        	googleAdView = (GoogleAdView) findViewById(R.id.adview);
		        	googleAdView.setAutoRefreshSeconds(180);
		        	
			        AdSenseSpec adSenseSpec =
			            new AdSenseSpec("ca-mb-app-pub-0000000000000000") 
			            .setCompanyName("Sample Games Inc")
			            .setAppName("WordWise")
			            .setKeywords("crossword+puzzle word+games")
			            .setChannel("0000000000")
			            .setAdTestEnabled(true);
			                                       
		        	// The full ad screen uses a 300x250 ad, unlike the banner set up in onCreate.
		        	adSenseSpec.setAdFormat(AdSenseSpec.AdFormat.FORMAT_300x250);
			        googleAdView.showAds(adSenseSpec);
	        	}
				break;
			}
			case REFRESH:{							// refresh game
				// Starts a fresh fetch. Its reply is parsed like any other, which also refreshes
				// the view.
				new GameGetter().execute();
				break;
			}
			case UNDO_ALL_MOVES:{						// return tiles to rack
				gameView.undoAllMoves();
				break;
			}
			case EXCHANGE_TILES:{						// exchange tiles with the bag
				// Exchanging needs the player's turn and at least 7 tiles in the bag. With 6 left,
				// only the toast shows. For any state other than 1 or 2, nothing happens.
				if(gameState==1 && tilesRemaining>=7){
					launchExchangeTilesDialog();
				}
				else if (gameState==1 && tilesRemaining<7){
					Toast.makeText(GameActivity.this, "Cannot exchange with less than 7 tiles in bag.", Toast.LENGTH_SHORT).show();
				}
				else if (gameState==2){
					Toast.makeText(GameActivity.this, "It's not your turn.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case PASS:{							// pass
				// After confirmation, it sends the fragment "&turn=pass", which ActionSubmitter
				// appends after the game key.
				if(gameState==1){
					AlertDialog.Builder passBuilder = new AlertDialog.Builder(this);
				    passBuilder.setMessage("Pass. Are you sure?")
				    		.setCancelable(false)
				    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           @Override
						public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				        	   new ActionSubmitter().execute("&turn=pass");
				        	   dialog.cancel();
				           }
				       })
				       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				             dialog.cancel();
				        }
				    });
				    final AlertDialog passAlert = passBuilder.create();
				    passAlert.show();
				}
				else if (gameState==2){
					Toast.makeText(GameActivity.this, "It's not your turn.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case RESIGN:{								// resign
				// Unlike pass and exchange, resigning is offered in any game state.
				AlertDialog.Builder resignBuilder = new AlertDialog.Builder(this);
			    resignBuilder.setMessage("Resign. Are you sure? Cannot be undone.")
			    		.setCancelable(false)
			    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           @Override
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
			        	   new ActionSubmitter().execute("&turn=resign");
			        	   resigned=true;	
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
			             dialog.cancel();
			        }
			    });
			    final AlertDialog resignAlert = resignBuilder.create();
			    resignAlert.show();
			    break;
			}
			case OPTIONS:{								// options
				showOptionsDialog();
				break;
			}
			case SEND_EMAIL:{								// send email
				// The count comes from the last parsed reply, so a stale value can still open the
				// dialog until the next fetch.
				if (emailsRemaining<1){
					Toast.makeText(GameActivity.this, "Email quota for this game exceeded.", Toast.LENGTH_SHORT).show();
				}
				else{
					showEmailDialog();
				}
				break;
			}
			
		}

		return false;
	}
	
	/**
	 * Parses gameDetailsResponse into the fields. A "game" object carries the key, rack, state,
	 * board, blanks, counts and scores. "userKey" and "userCache" give the nicknames, and a "turn"
	 * object gives the score and words of the latest turn. Any JSONException skips the rest of the
	 * parse but keeps what was already set. The view update and the end-game check after the try
	 * run in every case.
	 */
	public void parseGameDetailsResponse(){
		try {
			
			JSONObject gameDetailsO=new JSONObject(gameDetailsResponse);
			String myKeyString="";
			String oppKeyString="";
			
			// A reply with neither "game" nor "turn" is treated as the server being unavailable.
			if((gameDetailsO.has("game") || gameDetailsO.has("turn")) && gameDetailsResponse.length()!=0){	// make sure there is a game
				if(gameDetailsO.has("game")){
					JSONObject gameObject=gameDetailsO.getJSONObject("game");
					// Later requests use this key.
					currentGameKey=gameObject.getString("key");			// update key
					
					// get my rack
					
					String rackString=gameObject.getString("rack");
					// A new Rack replaces the old one on each reply, so the view must fetch it
					// again through getMyRack.
					myRack=new Rack(this,scale);
					myRack.createTiles(rackString);
					System.out.println("RACKSTRING: "+rackString);

					// get game state
					gameState = Integer.parseInt(gameObject.getString("state"));
					
					// get board state
					String boardString=gameObject.getString("board");
					// The board string is read row by row, so cell [i][j] comes from character
					// i*15+j. For example, row 1, column 2 reads character 17. The string must
					// hold at least 225 characters.
					int counter=0;
					for (int i = 0; i < 15; i++) {
						for (int j = 0; j < 15; j++) {
							boardState[i][j]=boardString.charAt(counter);
							counter++;
						}
					}
					
					// get star vals if any
					if(gameObject.has("blank")){
						String starValsString=gameObject.getString("blank");
						starVals="";
						for (int j = 0; j < starValsString.length(); j++) {
							starVals =starValsString;
						}
					}
	
					// get tiles remaining
					tilesRemaining=Integer.parseInt(gameObject.getString("remaining"));
					oppTilesRemaining=Integer.parseInt(gameObject.getString("opponentRemaining"));
					triesRemaining=Integer.parseInt(gameObject.getString("triesRemaining"));
					myScore=Integer.parseInt(gameObject.getString("playerScore"));
					oppScore=Integer.parseInt(gameObject.getString("opponentScore"));
					// Kept to look up the opponent's entry in userCache further down.
					oppKeyString=gameObject.getString("opponentKey");
					emailsRemaining=Integer.parseInt(gameObject.getString("emailsRemaining"));
					
					
				}
				
				if(gameDetailsO.has("userKey")){
					myKeyString=gameDetailsO.getString("userKey");
				}
				
				// userCache maps user keys to user objects. The entries for this player and the
				// opponent are found by the keys read earlier from this same reply.
				if(gameDetailsO.has("userCache")){
					JSONObject userCacheObject = gameDetailsO.getJSONObject("userCache");
					JSONObject userObject = userCacheObject.getJSONObject(myKeyString);
					myNick=userObject.getString("nickName");
					// Shown names are cut to 7 characters. For example, "abcdefghij" becomes
					// "abcdefg".
					if (myNick.length()>7){
						myNick=myNick.substring(0, 7);
					}
					JSONObject oppObject = userCacheObject.getJSONObject(oppKeyString);
					oppNick=oppObject.getString("nickName");
					oppNickFull=oppObject.getString("nickName");
					
					if (oppNick.length()>7){
						oppNick=oppNick.substring(0, 7);
					}
					
					// The full name keeps only the part before the first '@'. For example,
					// "name@host" becomes "name".
					if (oppNickFull.contains("@")){
						oppNickFull=oppNickFull.substring(0, oppNickFull.indexOf("@"));
					}
					
					System.out.println("OPPNICK: "+oppNick);
					System.out.println("OPPNICKFULL: "+oppNickFull);
					
				}

				if(gameDetailsO.has("turn")){
					JSONObject turnObject=gameDetailsO.getJSONObject("turn");
					
					if(turnObject.has("score")){
						totalTurnScore=turnObject.getString("score");
					}
					String turnState=turnObject.getString("state");						// look for INVALID
					
					// Any state text containing INVALID marks the whole turn as invalid.
					if (turnState.contains("INVALID"))
						invalidWordPlayed=true;
					
					JSONArray wordArray=turnObject.getJSONArray("words");				// make sure there's something in array
					
					// Each turn sets the flag anew, so an earlier empty list does not stay.
					wordArrayEmpty=false;
					if (wordArray.length()==0){
						wordArrayEmpty=true;
					}
					
					for (int i=wordArray.length()-1; i>-1;--i){				// go backwards to get resulting words in right order
						JSONObject tempJO=(JSONObject) wordArray.get(i);
						String tempWord=tempJO.getString("word");
						String tempScore=tempJO.getString("score");
						String tempIsLegal=tempJO.getString("isLegal");
						
						// An invalid turn words each entry as "CAT: VALID" or "CAT: INVALID". A
						// valid turn uses the score instead, as in "CAT (12pt)".
						if(invalidWordPlayed){
							String validText;
							// Legality counts as true when the "isLegal" text contains "true".
							if (tempIsLegal.contains("true")){
								validText="VALID";
							}
							else{
								validText="INVALID";
							}
							wordsPlayed.add(tempWord+": "+validText);
						}
						else{	
							wordsPlayed.add(tempWord+" ("+tempScore+"pt)");
						}
						
						
						System.out.println("WORD: "+tempWord);
						System.out.println("SCORE: "+tempScore);
						System.out.println("ISLEGAL: "+tempIsLegal);
						
					}	
				}
			}	// end if makes sure there's a game
			else{
				serverUnavailable=true;
				showServerReadOnlyAlert();
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	    
	    // Runs even after a JSON error, so the view shows whatever fields were set before the
	    // failure.
	    if (gameView!=null){
	    	gameView.updateGameState();
	    }

	    // The end dialog opens on every parse that reports state 3, whether the reply came from a
	    // fetch or an action.
	    if (gameState==3){
	    	showEndGameDialog();
	    }

		
	}
	
	/**
	 * These getters give the view the parsed state. The names are the 7-character display forms.
	 */
	public String getMyName(){
		return myNick;
	}
	
	public String getOppName(){
		return oppNick;
	}
	
	public String getOppNameFull(){
		return oppNickFull;
	}
	
	public int getGameState(){
    	return gameState;
    }
	
	public int getMyScore(){
		return myScore;
	}
	
	public int getOppScore(){
		return oppScore;
	}

	public Rack getMyRack() {
		return myRack;
	}

	/**
	 * Returns the activity's own array, so changes made by a caller show up here too.
	 */
	public char[][] getBoardState() {
		return boardState;
	}

	public String getStarVals() {
		return starVals;
	}
	
	public int getTriesRemaining(){
		return triesRemaining;
	}
	
	public int getTilesRemaining(){
		return tilesRemaining;
	}
	
	public int getOppTilesRemaining(){
		return oppTilesRemaining;
	}
	
	/**
	 * Fetches the current game. It shows a progress dialog while the request runs, then parses the
	 * reply on the UI thread. The dialog is built when the task is built, so execute must be
	 * called on the UI thread.
	 */
	private class GameGetter extends AsyncTask<Void, Void, Void>  {
		
		private ProgressDialog myProgressDialog  = new ProgressDialog(GameActivity.this);
		// This task's own answer. It goes to gameDetailsResponse only when it is handled, so an
		// overlapping task cannot clear or replace it first.
		private String response="";
				
		@Override
		protected Void doInBackground(Void...params) {
			
			// With key K1 and version 3, the URL is the base URL followed by "game?key=K1&v=3".
			// Neither value is URL-encoded.
			String createGameURL=baseURL+"game?key="+currentGameKey+"&v="+versionNumber;
			response="";
		    try{
		    	URL url = new URL(createGameURL);
		    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    	// The session cookie from the launching intent identifies the player to the
		    	// server.
		    	urlConnection.setRequestProperty("Cookie", cookieHeader);
		    	urlConnection.setRequestMethod("GET");			// should be by default, but just in case...
		    	// A read that waits over 20 seconds fails and lands in the catch below.
		    	urlConnection.setReadTimeout(20000);
		    	InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
		    	if (inputStream == null){
		    		Log.e(getClass().getName(),"Error on transfer "+url);
		    	}
		    	int contentLength = urlConnection.getContentLength();
		    	if (contentLength == -1)
			    	contentLength = 255;
		    	
		    	Log.v(getClass().getName(),""+contentLength);
			    
		    	StringBuffer buffer = new StringBuffer();
		    	int current = 0;
			
		    	// Each char read is decoded from UTF-8.
		    	while ((current = inputStream.read()) != -1){
		    		buffer.append((char)current);
		    	}		    
		    	inputStream.close();
			    
		    	response=buffer.toString();
		    }
		    catch (Exception e){
		    	
		    }
		    System.out.println("RESPONSE: "+response);
		    return null;
		}
		
		protected void onPreExecute (){
			myProgressDialog.setMessage("Loading Game...");
			myProgressDialog.show();
		}	

		@Override
		protected void onPostExecute(Void nothing) {
			// Leaving the screen finishes it, and a finished screen can show or dismiss no dialog.
			if (isFinishing())
				return;
			// The reply is copied only now, on the UI thread, so parseGameDetailsResponse reads
			// this task's own answer.
			gameDetailsResponse=response;
			myProgressDialog.dismiss();
			
			if (gameDetailsResponse.length()<1 || gameDetailsResponse==null){
				Toast.makeText(GameActivity.this, "Error connecting to server.", Toast.LENGTH_SHORT).show();
			}
			else{
				// After the parse, the view is refreshed and given the current sound and vibrate
				// options.
				parseGameDetailsResponse();
				gameView.updateGameState();
				gameView.setOptions(soundEnabled, vibrateEnabled);
			}
		}
	}

	
	/******** Alerts ********/
	private void showServerReadOnlyAlert(){
		// Shown when a reply has neither "game" nor "turn". Pressing OK clears serverUnavailable
		// again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Server not available at this time. Please try again later.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						serverUnavailable=false;
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	// end of game dialog
		private void showEndGameDialog() {
			
			// Shows the result for the final scores. Resigning always counts as a loss. For
			// example, 300 to 200 after a resign shows "You lost.", and 250 to 250 without a
			// resign shows a tie.
			endGameDialog = new Dialog(this);
			endGameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			endGameDialog.setContentView(R.layout.end_game_dialog);
			TextView endGameText = (TextView) endGameDialog.findViewById(R.id.gameresults_text);
			
			StringBuffer tempEndGameText=new StringBuffer();
			
			tempEndGameText.append("GAME OVER\n\n");
			if(myScore>oppScore && !resigned){
				tempEndGameText.append("You won!\n\n");
			}
			else if(oppScore>myScore || resigned){
				tempEndGameText.append("You lost.\n\n");
			}
			else if(oppScore==myScore && !resigned){
				tempEndGameText.append("The game was a tie.\n\n");
			}
			
			tempEndGameText.append("A summary of this game has been emailed to you. The game will no longer show in your game list.\n\n");
			endGameText.setText(tempEndGameText.toString());
			Button okButton = (Button) endGameDialog.findViewById(R.id.okButton);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					endGameDialog.dismiss();
					
					// Unlocked screens close at once. Otherwise the full ad screen replaces the
					// layout, and its buttons decide what follows.
					if (unlocked){
						finish();
					}
					else{
						setContentView(R.layout.full_ad_screen);
			        	Button mainMenuButton = (Button) findViewById(R.id.mainmenu_button);
			        	mainMenuButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
			        	Button buyButton = (Button) findViewById(R.id.buy_button);
			        	buyButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.lorbevex samplegames"));
								 try {
									startActivity(intent);
								 } catch (Exception e) {}
							}
						});
			        	Button freeButton = (Button) findViewById(R.id.free_button);
			        	freeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								RevnetActivity.show(GameActivity.this);
							}
						});
						googleAdView = (GoogleAdView) findViewById(R.id.adview);
						googleAdView.setAutoRefreshSeconds(180);
				        AdSenseSpec adSenseSpec =
				            new AdSenseSpec("ca-mb-app-pub-0000000000000000") 
				            .setCompanyName("Sample Games Inc")
				            .setAppName("WordWise")
				            .setKeywords("crossword+puzzle word+games")
				            .setChannel("0000000000")
				            .setAdTestEnabled(true);
				                                       
				        adSenseSpec.setAdFormat(AdSenseSpec.AdFormat.FORMAT_300x250);
				        googleAdView.showAds(adSenseSpec);
						
					}
					
					// Both flags are reset once the player acknowledges the result.
					gameOver=false;
					resigned=false;
				}
			});
			endGameDialog.show();
		}
		
		// options dialog
		private void showOptionsDialog(){
			
			// The file is read again, so the boxes reflect the last saved values, not only those
			// loaded at start.
			try {
				readXML();
			} catch (XmlPullParserException e1) {
				
				e1.printStackTrace();
			} catch (IOException e1) {
				
				e1.printStackTrace();
			}

			final Dialog optionsDialog = new Dialog(this);
			optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			optionsDialog.setContentView(R.layout.options_dialog);
			
			final CheckBox soundCheckbox=(CheckBox) optionsDialog.findViewById(R.id.sound_checkbox);
			final CheckBox vibrateCheckbox=(CheckBox) optionsDialog.findViewById(R.id.vibrate_checkbox);
			
			if (soundEnabled==1){
				soundCheckbox.setChecked(true);
			}
			
			if(vibrateEnabled==1){
				vibrateCheckbox.setChecked(true);
			}
			
			Button saveButton = (Button) optionsDialog.findViewById(R.id.btnSave);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Save copies the boxes into the fields, writes the file, then pushes the
					// values to the view. Cancel leaves the fields as they were.
					if (soundCheckbox.isChecked()){
						soundEnabled=1;
					}
					else{
						soundEnabled=0;
					}
					if (vibrateCheckbox.isChecked()){
						vibrateEnabled=1;
					}
					else{
						vibrateEnabled=0;
					}
					writeXML();
					if (gameView!=null){
						gameView.setOptions(soundEnabled, vibrateEnabled);
					}
					optionsDialog.dismiss();
				}
			});
	
			Button cancelButton = (Button) optionsDialog.findViewById(R.id.btnCancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					optionsDialog.dismiss();
				}
			});
			optionsDialog.show();
		}
		
		/**
		 * Reads the options file into one string and walks it with a pull parser. It remembers the
		 * name of the last start tag and assigns each text event to the field whose tag name that
		 * contains. Any failure inside, such as a missing file on first run, is swallowed and
		 * leaves the current values.
		 */
		public void readXML() throws XmlPullParserException, IOException{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
	
			try{
				InputStream in=  openFileInput("account_info.xml");
			
				InputStreamReader isr = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(isr);
				String str;
				StringBuffer buf=new StringBuffer();
			
				// readLine drops the line breaks, so the text is joined with no newline between
				// elements. No whitespace text then follows an end tag to be read under the stale
				// tag name.
				while ((str = reader.readLine()) != null) {
				   buf.append(str);
				}

				in.close();
			
				xpp.setInput( new StringReader( buf.toString() ) ); 
			
				int eventType = xpp.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
										
					if(eventType == XmlPullParser.START_DOCUMENT) {	
					}
					else if(eventType == XmlPullParser.START_TAG) {
						tagName=xpp.getName();
					}
					else if(eventType == XmlPullParser.END_TAG) {
					}
					else if(eventType == XmlPullParser.TEXT) {
						if (tagName.contains("max_games_set")){
							// Boolean.parseBoolean returns true only for "true", ignoring case.
							// Any other text gives false.
							maxGamesSet=Boolean.parseBoolean(xpp.getText().toString());
						}
						if (tagName.contains("sound_enabled")){
							// Only the exact text "1" turns a setting on. Any other text turns it
							// off.
							if(xpp.getText().toString().equals("1"))
								soundEnabled = 1;
							else{
								soundEnabled=0;
							}
								
						}
						if (tagName.contains("vibrate_enabled")){
							if(xpp.getText().toString().equals("1"))
								vibrateEnabled = 1;
							else{
								vibrateEnabled=0;
							}
						}
					}
					eventType = xpp.next();
				}
			}
			catch(Exception e){
			}
		}

		
	   /**
	    * Overwrites the private options file with three elements, one per line. For example, sound
	    * on and vibrate off write <sound_enabled>1</sound_enabled> and
	    * <vibrate_enabled>0</vibrate_enabled>. readXML reads these tags back.
	    */
	   public void writeXML(){
		   try{
	           String fileName = "account_info";
	           FileOutputStream fOut =openFileOutput(fileName+".xml",MODE_PRIVATE);
	           StringBuffer profileXML = new StringBuffer();
	           
	           profileXML.append("<max_games_set>"+ Boolean.toString(maxGamesSet)+"</max_games_set>\n");                
		       profileXML.append("<sound_enabled>"+ Integer.toString(soundEnabled)+"</sound_enabled>\n");                
		       profileXML.append("<vibrate_enabled>"+ Integer.toString(vibrateEnabled)+"</vibrate_enabled>\n"); 
		       
		       // The writer uses the platform's default charset, which readXML's reader also uses.
		       OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	           //---write the string to the xml file---
		       osw.write(profileXML.toString());
	           //---save the changes---
	           osw.flush();
	           osw.close();
	           
	       } catch (IOException ioe) {
	       ioe.printStackTrace();
	       
		   }
		   
	   }
	   
	   // send email dialog
	   private void showEmailDialog(){
			// Lets the player type a message to the opponent. The dialog closes on Send in every
			// case, so a message that is too long is dropped after the toast.
			final Dialog emailDialog = new Dialog(this);
			emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			emailDialog.setContentView(R.layout.email_dialog);
			
			final EditText messageText = (EditText) emailDialog.findViewById(R.id.messageText);
			Button sendButton = (Button) emailDialog.findViewById(R.id.btnSend);
			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stored in a field, because MailSender reads it on its background thread and
					// takes no arguments.
					messageContent=messageText.getText().toString();
		        	
					// The limit is 140 characters. A message of 141 characters shows the toast and
					// nothing is sent.
					if(messageContent.length()>140){
		        		Toast.makeText(GameActivity.this, "Too long. Limit 140 characters.", Toast.LENGTH_SHORT).show();
		        	}
		        	else{
		        		new MailSender().execute();	
		        	}
					
					emailDialog.dismiss();
				}					
			});
	
			Button cancelButton = (Button) emailDialog.findViewById(R.id.btnCancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					emailDialog.dismiss();					
				}
			});
			
			emailDialog.show();
		}
	   
	   /**
	    * Shows a toast for the "success" and "fail" statuses. Any other status, or a reply that is
	    * not JSON, shows nothing.
	    */
	   private void parseEmailSentResponse(){
		   
		   try {
			JSONObject jsonO = new JSONObject(sentEmailResponse);
			String response=jsonO.getString("status");
			if (response.equals("success")){
				Toast.makeText(GameActivity.this, "Message sent.", Toast.LENGTH_SHORT).show();	   
			}
			else if(response.equals("fail")){
				Toast.makeText(GameActivity.this, "Server error.", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	   }
		
		/**
		 * Sends one message to the opponent through the server's send endpoint. The message text
		 * goes in the query string, and the server answers with a JSON status.
		 */
		private class MailSender extends AsyncTask<String, Void, Void>  {
			
			private ProgressDialog myProgressDialog  = new ProgressDialog(GameActivity.this);
					
			@Override
			protected Void doInBackground(String... turnData) {

				String sendEmailURL="";
				// A failed send must not show the reply to an earlier one.
				sentEmailResponse="";
				try {
					// The message is URL-encoded as UTF-8. For example, "hi there" becomes
					// "hi+there".
					sendEmailURL = baseURL+"send?key="+currentGameKey+"&message="+URLEncoder.encode(messageContent,"UTF-8")+"&v="+versionNumber;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			    try{
			    	URL url = new URL(sendEmailURL);
			    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			    	urlConnection.setRequestProperty("Cookie", cookieHeader);
			    	urlConnection.setReadTimeout(20000);
			    	InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
			    	if (inputStream == null){
			    		Log.e(getClass().getName(),"Error on transfer "+url);
			    	}
			    	int contentLength = urlConnection.getContentLength();
			    	if (contentLength == -1)
				    	contentLength = 255;
			    	
			    	Log.v(getClass().getName(),""+contentLength);
				    
			    	StringBuffer buffer = new StringBuffer();
			    	int current = 0;
				
			    	while ((current = inputStream.read()) != -1)
				    	buffer.append((char)current);
					inputStream.close();
				    
			    	sentEmailResponse=buffer.toString();
			    }
			    catch (Exception e){
			    	
			    }
			    
			    System.out.println("RESPONSE: "+sentEmailResponse);
				return null;
			}
			
			protected void onPreExecute (){
				myProgressDialog.setMessage("Sending...");
				myProgressDialog.show();
			}	

			@Override
			protected void onPostExecute(Void nothing) {
				if (isFinishing())
					return;
				if (sentEmailResponse.length()<1 || sentEmailResponse==null){
					Toast.makeText(GameActivity.this, "Error connecting to server.", Toast.LENGTH_SHORT).show();
				}
				else{
					parseEmailSentResponse();
				}
				// The progress dialog is dismissed only after the result toast has been queued.
				myProgressDialog.dismiss();
			}
		}
	
		
		
	/**
	 * Sends one turn action, given as a query fragment, and treats the reply like a game fetch. As
	 * with GameGetter, its reply goes to gameDetailsResponse when it is handled.
	 */
	private class ActionSubmitter extends AsyncTask<String, Void, Void>  {
			
			private ProgressDialog myProgressDialog  = new ProgressDialog(GameActivity.this);
			private String response="";
					
			@Override
			protected Void doInBackground(String... turnData) {

				// With key K1, fragment "&turn=pass" and version 3, the URL ends in
				// "game?key=K1&turn=pass&v=3". The fragment must begin with '&'.
				String submitActionURL=baseURL+"game?key="+currentGameKey+turnData[0]+"&v="+versionNumber;
				
				System.out.println("SUBMIT ACTION URL: "+submitActionURL);
				
				response="";
			    try{
			    	URL url = new URL(submitActionURL);
			    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			    	urlConnection.setRequestProperty("Cookie", cookieHeader);
			    	urlConnection.setReadTimeout(20000);
			    	InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
			    	if (inputStream == null){
			    		Log.e(getClass().getName(),"Error on transfer "+url);
			    	}
			    	int contentLength = urlConnection.getContentLength();
			    	if (contentLength == -1)
				    	contentLength = 255;
			    	
			    	Log.v(getClass().getName(),""+contentLength);
				    
			    	StringBuffer buffer = new StringBuffer();
			    	int current = 0;
				
			    	while ((current = inputStream.read()) != -1)
				    	buffer.append((char)current);
					inputStream.close();
				    
			    	// Kept in the task. It becomes gameDetailsResponse only in onPostExecute.
			    	response=buffer.toString();
			    }
			    catch (Exception e){
			    	
			    }
			    
			    System.out.println("RESPONSE: "+response);
				return null;
			}
			
			protected void onPreExecute (){
				myProgressDialog.setMessage("Updating...");
				myProgressDialog.show();
			}	

			@Override
			protected void onPostExecute(Void nothing) {
				if (isFinishing())
					return;
				// Copied before parsing, because parseGameDetailsResponse reads only the shared
				// field.
				gameDetailsResponse=response;
				myProgressDialog.dismiss();
				
				if (gameDetailsResponse.length()<1 || gameDetailsResponse==null){
					Toast.makeText(GameActivity.this, "Error connecting to server.", Toast.LENGTH_SHORT).show();
				}
				else{
					parseGameDetailsResponse();
					// The word alerts apply only to word plays, so pass, exchange and resign
					// replies skip this block.
					if(wordSubmitted){
						// A word play whose reply lists no words gets a server-error alert in
						// place of a result.
						if (wordArrayEmpty){
							AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
				    		builder.setMessage("Server error. Relaunch game and try again.")
				    		.setCancelable(false)
				    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    			@Override
				    			public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				    				dialog.cancel();
				    			}
				    		});
				    		final AlertDialog alert = builder.create();
				    		alert.show();
						}
						else{
							// While the server is marked unavailable, its own alert is already up,
							// so no word alert is added.
							if (!serverUnavailable){
								if(invalidWordPlayed)
					    			gameView.showInvalidWordsPlayedAlert(wordsPlayed);
					    		else
					    			gameView.showValidWordPlayedAlert(wordsPlayed,totalTurnScore);
								invalidWordPlayed=false;
							}
						}
			    		// Both flags are cleared after each handled word-play reply, so the next
			    		// action starts clean.
			    		wordSubmitted=false;
			    		serverUnavailable=false;
					}
				}
			}
		}
	
	   /******** EXCHANGE TILES DIALOG ************/ 
		private void launchExchangeTilesDialog() {
			// Lets the player pick tiles from the rack to swap with the bag. Seven fixed buttons
			// stand for rack slots 0 to 6. Each selection is stored in the button's selected
			// state, and red marks a selected tile.
			final Dialog exchangeTilesDialog = new Dialog(this);
			exchangeTilesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			exchangeTilesDialog.setContentView(R.layout.exchange_tiles_dialog);
			final ImageButton tile0Button = (ImageButton) exchangeTilesDialog.findViewById(R.id.tile0);
			final ImageButton tile1Button = (ImageButton) exchangeTilesDialog.findViewById(R.id.tile1);
			final ImageButton tile2Button = (ImageButton) exchangeTilesDialog.findViewById(R.id.tile2);
			final ImageButton tile3Button = (ImageButton) exchangeTilesDialog.findViewById(R.id.tile3);
			final ImageButton tile4Button = (ImageButton) exchangeTilesDialog.findViewById(R.id.tile4);
			final ImageButton tile5Button = (ImageButton) exchangeTilesDialog.findViewById(R.id.tile5);
			final ImageButton tile6Button = (ImageButton) exchangeTilesDialog.findViewById(R.id.tile6);
			
			final ArrayList<ImageButton> tileButtons= new ArrayList<ImageButton>();
			
			tileButtons.add(tile0Button);
			tileButtons.add(tile1Button);
			tileButtons.add(tile2Button);
			tileButtons.add(tile3Button);
			tileButtons.add(tile4Button);
			tileButtons.add(tile5Button);
			tileButtons.add(tile6Button);

			// Only the first getSize buttons get an image and a listener. The rack must hold at
			// most 7 tiles.
			for (int i=0;i<myRack.getSize();++i){
	
				final int j=i;		// for the Button handler...because i is not considered final at compile time
				
				tileButtons.get(i).setImageBitmap(BitmapFactory.decodeResource(getResources(),myRack.getTile(i).getDrawableId()));	
				tileButtons.get(i).setScaleType(ImageView.ScaleType.CENTER);
				tileButtons.get(j).setBackgroundColor(Color.WHITE);
				tileButtons.get(j).setPadding(4, 4, 4, 4);
				
				tileButtons.get(i).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap toggles the selection: a selected tile turns back to white, and
						// any other turns red.
						if (tileButtons.get(j).isSelected()){
							tileButtons.get(j).setSelected(false);
							tileButtons.get(j).setBackgroundColor(Color.WHITE);
						}
						else{
							tileButtons.get(j).setSelected(true);
							tileButtons.get(j).setBackgroundColor(Color.RED);
						}
					}
				});
				
			}

			final Button exchangeButton = (Button) exchangeTilesDialog.findViewById(R.id.btnExchange);
			final Button cancelButton = (Button) exchangeTilesDialog.findViewById(R.id.btnCancel);
			exchangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					StringBuffer lettersToExchange=new StringBuffer();
					
					// Button i maps to rack tile i. Buttons beyond the rack size have no listener,
					// so they never become selected.
					for(int i=0;i<tileButtons.size();++i ){
						if(tileButtons.get(i).isSelected()){
							lettersToExchange.append(myRack.getTile(i).getLetter());
						}
					}
					
					// An exchange is sent as a pass plus the selected letters. Tiles 0 and 3
					// holding A and E give "&turn=pass&exchange=AE". With nothing selected, the
					// button does nothing, as the request would be a plain pass.
					if (lettersToExchange.length()==0)
						return;
					final String exchangeURL="&turn=pass&exchange="+lettersToExchange.toString();

					// The picker closes first. The request goes out only when OK is pressed on the
					// confirmation alert.
					exchangeTilesDialog.dismiss();		// hide dialog
					
					AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
		    		builder.setMessage("You have exchanged tiles.")
		    		.setCancelable(false)
		    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
		    				new ActionSubmitter().execute(exchangeURL);
		    				dialog.cancel();
		    			}
		    		});
		    		final AlertDialog alert = builder.create();
		    		alert.show();
	          }
	        });
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Cancel closes the picker without sending anything and without clearing
						// the selections.
						exchangeTilesDialog.dismiss();	// hide dialog
				}
			});
			exchangeTilesDialog.show();
		}
	
}
