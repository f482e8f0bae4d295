/*
 * Drives GameActivity against the in-process game server. Each test starts a game through direct
 * HTTP calls, opens ME's screen with a fixed rack, then picks menu items by number and drags tiles
 * with GameViewTest's helpers. Results are read back from the latest toast, alert or dialog. Where
 * the screen's own fields are not enough, they come from the server's game answer fetched with a
 * player's cookie. Menu item 4 serves as a refresh after a move made outside the screen, and
 * idle() must follow every action whose server answer lands on the main looper.
 */
package com.lorbevex;

import static com.lorbevex.GameViewTest.menu;
import static com.lorbevex.GameViewTest.place;
import static com.lorbevex.GameViewTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVibrator;

/** The game screen's loading and its menu: submit, exchange, pass, resign, messages, options. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest extends AppTestBase {

	/**
	 * Takes a turn straight on the server for the cookie's owner, bypassing the screen; turn is
	 * the turn kind plus its own parameters, such as "pass" or "play&x=7&y=7&...", appended after
	 * "&turn=".
	 */
	private String play(String cookie, String key, String turn) throws IOException {
		return call(cookie, "game?key=" + key + "&turn=" + turn);
	}

	/**
	 * Presses the positive button of the newest alert and idles so the request it starts is
	 * answered before the test checks anything; an alert must already be open or this throws a
	 * NullPointerException.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Reads the results text from whichever dialog opened last, so it is only meaningful right
	 * after the end-game dialog has appeared.
	 */
	private static String endText() {
		return text(lastDialog(), R.id.gameresults_text);
	}

	/**
	 * Drops rack slots 0 to 2 on cells (6,7), (7,7) and (8,7) across the center, then picks item
	 * 2, the submit; with rack CATSDOG this spells CAT, and the caller must idle to see the
	 * answer.
	 */
	private static void submitCat(GameActivity a) {
		place(a, 0, 6, 7);
		place(a, 1, 7, 7);
		place(a, 2, 8, 7);
		menu(a, 2);
	}

	@Test
	public void loadsRackScoresNamesAndABoardWithABlank() throws IOException {
		String key = startGame();
		server.setRack(key, ME, "C_T");
		// ME plays C_T with the blank standing for A, then the friend passes, so the loaded game
		// has one word on the board and ME to move.
		play(meCookie, key, "play&x=7&y=7&orientation=horizontal&tiles=C_T&blank=A");
		play(friendCookie, key, "pass");
		GameActivity a = launchGame(key, "CATSDOG");
		StringBuilder rack = new StringBuilder();
		for (int i = 0; i < a.getMyRack().getSize(); i++)
			rack.append(a.getMyRack().getTile(i).getLetter());
		assertEquals("CATSDOG", rack.toString());
		// Expected in order: ME's name, score 4 (one under the 5 that CAT scores in the other
		// tests), friend and 0, game state 1, 83 tiles left, the friend's 7 and 2 tries remaining.
		assertEquals("me 4 friend 0 1 83 7 2", a.getMyName() + " " + a.getMyScore() + " " + a.getOppName() + " "
				+ a.getOppScore() + " " + a.getGameState() + " " + a.getTilesRemaining() + " "
				+ a.getOppTilesRemaining() + " " + a.getTriesRemaining());
		// Row 7 from column 7 keeps the blank as its underscore; the letter the blank stands for
		// comes back separately through getStarVals.
		assertEquals("C_T", new String(a.getBoardState()[7], 7, 3));
		assertEquals("A", a.getStarVals());
		// A single draw checks that a board holding a blank renders without throwing.
		view(a).draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void submitsAWordThenItIsTheOpponentsTurn() throws IOException {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		submitCat(a);
		idle();
		assertEquals("Words made this turn:\n\nCAT (5pt)\n\n\nTotal turn score: 5", lastAlertMessage());
		assertEquals(5, a.getMyScore());
		// Submitting again while the friend is to move is refused locally with a toast, before any
		// request.
		menu(a, 2);
		assertEquals("It's not your turn.", lastToast());
		place(a, 3, 7, 8); // refused: the tile goes back to its slot
		assertFalse(a.getMyRack().getTile(3).getPlayed());
		assertEquals(140, a.getMyRack().getTile(3).getX());
	}

	@Test
	public void aSubmitShowsItsOwnAnswerAfterAnEmptyOneOrARefresh() throws IOException {
		String key = startGame();
		GameActivity a = launchGame(key, "CATSDOG");
		play(meCookie, key, "pass"); // passed on another device: this submit is answered with no words
		submitCat(a);
		idle();
		// An answer without words is shown as this server error rather than as an empty score
		// list.
		assertEquals("Server error. Relaunch game and try again.", lastAlertMessage());
		play(friendCookie, key, "pass");
		// After the friend passes, the refresh hands the turn back to ME so the same three tiles
		// can be placed again.
		menu(a, 4);
		idle();
		submitCat(a);
		menu(a, 4); // a refresh before the submit's answer is handled
		idle();
		// The refresh's answer and the submit's answer are both handled in one idle, and the alert
		// left showing is still the submit's word list.
		assertEquals("Words made this turn:\n\nCAT (5pt)\n\n\nTotal turn score: 5", lastAlertMessage());
	}

	@Test
	public void submitRejectsAnUnknownWordAndAnEmptyPlay() throws IOException {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		// C on the center and G from slot 6 to its right make CG, which the server rejects.
		place(a, 0, 7, 7);
		place(a, 6, 8, 7);
		menu(a, 2);
		idle();
		assertTrue(lastAlertMessage().startsWith(
				"At least one of your words was not in the WordWise dictionary:\n\nCG: INVALID\n"));
		menu(a, 2); // the answer put the tiles back on the rack
		// The failure message is the assertion's text, so a mismatch shows what the server
		// actually answered.
		assertEquals(lastAlertMessage(), "No tiles played.", lastToast());
	}

	@Test
	public void exchangesSelectedTilesOnlyWithSevenInTheBag() throws IOException {
		String key = startGame();
		GameActivity a = launchGame(key, "CATSDOG");
		menu(a, 6);
		Dialog d = lastDialog();
		// The exchange dialog draws all seven rack tiles, slot 6 included.
		assertTrue(((ImageButton) d.findViewById(R.id.tile6)).getDrawable() != null);
		idle(); // laid out: the seventh tile shows whole, with its padding, and the button's word on one line
		assertEquals(48, d.findViewById(R.id.tile6).getWidth());
		assertEquals(1, ((Button) d.findViewById(R.id.btnExchange)).getLineCount());
		d.findViewById(R.id.tile0).performClick();
		d.findViewById(R.id.tile3).performClick();
		d.findViewById(R.id.btnExchange).performClick();
		// Slots 0 and 3 hold C and S, so after the exchange the server's rack begins with the
		// remaining ATDOG.
		confirm();
		String game = call(meCookie, "game?key=" + key);
		assertTrue(game, game.contains("\"rack\":\"ATDOG") && game.contains("\"state\":2"));
		play(friendCookie, key, "pass");
		server.setRack(key, FRIEND, "ABCDEFGHIJKLMNOPQRSTUVWXYZ_".repeat(12)); // empties the bag
		// The refresh makes the screen see the shrunken bag before the exchange item is tried
		// again.
		menu(a, 4);
		idle();
		menu(a, 6);
		assertEquals("Cannot exchange with less than 7 tiles in bag.", lastToast());
	}

	@Test
	public void passThenResignLoses() throws IOException {
		String key = startGame();
		GameActivity a = launchGame(key, "CATSDOG");
		// Item 7, the pass, asks for confirmation first; confirm() sends it and handles the
		// answer.
		menu(a, 7);
		confirm();
		assertTrue(call(friendCookie, "game?key=" + key).contains("\"state\":1"));
		play(friendCookie, key, "pass");
		menu(a, 4);
		idle();
		// Item 8, the resign, is confirmed the same way, and its answer opens the end-game dialog.
		menu(a, 8);
		confirm();
		assertTrue(endText().startsWith("GAME OVER\n\nYou lost.\n\n"));
	}

	@Test
	public void endOfGameTellsWinAndTie() throws IOException {
		String key = startGame();
		server.setRack(key, ME, "CAT");
		// ME scores CAT before the friend resigns, so ME ends ahead and is told of a win.
		play(meCookie, key, "play&x=6&y=7&orientation=horizontal&tiles=CAT");
		play(friendCookie, key, "resign");
		launchGame(key, null);
		assertTrue(endText().startsWith("GAME OVER\n\nYou won!\n\n"));
		// In a second game the friend resigns before any play, leaving both scores at 0, which
		// reads as a tie.
		String tie = startGame();
		play(friendCookie, tie, "resign");
		launchGame(tie, null);
		assertTrue(endText(), endText().startsWith("GAME OVER\n\nThe game was a tie.\n\n"));
	}

	@Test
	public void aResponseWithoutAGameSaysTheServerIsNotAvailable() throws IOException {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		// The new server gets a new port through the proxy setting, so the screen's unchanged base
		// URL reaches it.
		server.stop();
		serve(new GameServer()); // knows no session, so it answers with neither game nor turn
		menu(a, 4);
		idle();
		assertEquals("Server not available at this time. Please try again later.", lastAlertMessage());
	}

	@Test
	public void withNoGameLoadedTheBoardAndMenuStillWork() throws IOException {
		// Only a session is made; no game exists under the key "gone".
		meCookie = signIn(ME);
		launchGame("gone", null); // answered with no game
		assertEquals("Server not available at this time. Please try again later.", lastAlertMessage());
		server.stop(); // the first fetch fails
		GameActivity a = launchGame("gone", null);
		assertEquals("Error connecting to server.", lastToast());
		// With no game loaded, the exchange dialog still opens, item 5 does not throw, and submit
		// reports no tiles.
		menu(a, 6);
		assertTrue(lastDialog().findViewById(R.id.btnExchange).isShown());
		menu(a, 5);
		menu(a, 2);
		assertEquals("No tiles played.", lastToast());
	}

	@Test
	public void leavingTheScreenBeforeItsAnswersLandShowsNoDialogs() throws IOException {
		String key = startGame();
		play(friendCookie, key, "resign");
		// Requests collect in this list instead of running at once, so their answers can be
		// released after the activity is paused.
		List<Runnable> requests = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add); // the requests are still out when the screen is left
		Robolectric.buildActivity(GameActivity.class, screenIntent(GameActivity.class, meCookie, key)).setup().pause();
		requests.forEach(Runnable::run); // the game is over: its answer would open the end-game dialog
		idle();
		// The only dialog shown is the loading progress dialog; no end-game dialog opened after
		// the pause.
		assertTrue(lastDialog() instanceof ProgressDialog);
	}

	@Test
	public void sendsMessagesWithinLengthAndQuota() throws IOException {
		String key = startGame();
		GameActivity a = launchGame(key, "CATSDOG");
		// 141 characters is one over the limit and 140 is the most allowed, tried in that order.
		for (int length : new int[] { 141, 140 }) {
			menu(a, 10);
			((EditText) lastDialog().findViewById(R.id.messageText)).setText("x".repeat(length));
			lastDialog().findViewById(R.id.btnSend).performClick();
			idle();
			assertEquals(length > 140 ? "Too long. Limit 140 characters." : "Message sent.", lastToast());
		}
		// These nine messages, added to the one sent above, reach the game's quota on the server.
		for (int i = 0; i < 9; i++)
			call(meCookie, "send?key=" + key + "&message=hi");
		menu(a, 4); // refetches the quota
		idle();
		menu(a, 10);
		assertEquals("Email quota for this game exceeded.", lastToast());
	}

	@Test
	public void optionsReachTheViewAndMenuItemsWork() throws IOException {
		List<MediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer the app creates is caught, so the click sound's player can be checked
		// after a tile is placed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		GameActivity a = launchGame(startGame(), "CATSDOG");
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		menu(a, 9);
		idle(); // laid out: both buttons show their word on one line
		for (int id : new int[] { R.id.btnSave, R.id.btnCancel })
			assertEquals(1, ((Button) lastDialog().findViewById(id)).getLineCount());
		lastDialog().findViewById(R.id.sound_checkbox).performClick(); // sound off, vibrate stays on
		lastDialog().findViewById(R.id.btnSave).performClick();
		// Save writes exactly these three settings: sound off, vibrate on.
		assertEquals("<max_games_set>true</max_games_set>\n<sound_enabled>0</sound_enabled>\n"
				+ "<vibrate_enabled>1</vibrate_enabled>\n",
				new String(Files.readAllBytes(new File(app.getFilesDir(), "account_info.xml").toPath())));
		place(a, 0, 7, 7);
		// Vibrate is still on, so placing a tile starts a buzz, while the sound player is only
		// prepared and never started.
		assertTrue(vibrator.isVibrating());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
		menu(a, 9);
		CheckBox sound = (CheckBox) lastDialog().findViewById(R.id.sound_checkbox);
		assertFalse(sound.isChecked());
		// The second save turns sound back on and vibrate off.
		sound.performClick();
		lastDialog().findViewById(R.id.vibrate_checkbox).performClick();
		lastDialog().findViewById(R.id.btnSave).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first buzz ends
		place(a, 1, 8, 7);
		assertFalse(vibrator.isVibrating());
		// Now the placement starts the same player and no new buzz begins.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// Item 1 opens the instructions dialog, and item 3 finishes the screen.
		menu(a, 1);
		assertTrue(lastDialog().isShowing() && lastDialog().findViewById(R.id.instructions_text) != null);
		menu(a, 3);
		assertTrue(a.isFinishing());
	}
}
