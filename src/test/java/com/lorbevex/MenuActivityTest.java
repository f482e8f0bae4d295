/*
 * Drives MenuActivity's game list against the in-process server. Each test builds games and
 * invitations through direct server calls as ME or FRIEND, opens the screen with ME's cookie, and
 * reads rows from the list's adapter. Button clicks and menu items are followed by idle() so their
 * server answers land first. Opening a game is checked through the next activity the application
 * was asked to start. Rows are told apart by background color, text and which buttons they carry.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuActivityTest extends AppTestBase {

	/**
	 * Row background colors as ARGB ints, compared with each row's ColorDrawable.
	 */
	private static final int GREEN = 0xFF90EE90, YELLOW = 0xFFFFFF99, RED = 0xFFFFA0A0, BLUE = 0xFFADD8E6;

	/**
	 * Opens the list as the previous screen would, with no game key, and idles so the list request
	 * fills the rows before the caller looks.
	 */
	private MenuActivity launch() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, screenIntent(MenuActivity.class, meCookie, null))
				.setup().get();
		idle();
		return menu;
	}

	/**
	 * Invites email as the cookie's owner and pulls the new key out of the JSON answer with
	 * startGame's pattern; if the answer has no "key" field, replaceAll returns it unchanged.
	 */
	private String invite(String cookie, String email) throws IOException {
		return call(cookie, "newgame?opponentEmail=" + email).replaceAll(".*\"key\":\"([^\"]+)\".*", "$1");
	}

	private void turn(String key, String query) throws IOException {
		call(meCookie, "game?key=" + key + "&turn=" + query);
	}

	/**
	 * Before the list has an adapter, as when no games came back, the count is 0 instead of a
	 * NullPointerException.
	 */
	private static int rowCount(MenuActivity menu) {
		ListAdapter rows = ((ListView) menu.findViewById(R.id.game_list)).getAdapter();
		return rows == null ? 0 : rows.getCount();
	}

	/**
	 * Builds the row from the adapter with no view to reuse, so each call returns a fresh view for
	 * position i.
	 */
	private static View row(MenuActivity menu, int i) {
		ListView list = (ListView) menu.findViewById(R.id.game_list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.text1)).getText().toString();
	}

	private static Button button(View row, int id) {
		return (Button) row.findViewById(id);
	}

	private void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Takes the intent off the started-activity queue, so each call needs its own start; with
	 * nothing started, next is null and this throws.
	 */
	private void assertGameStarted(String key) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(key, next.getStringExtra("CURRENTGAMEKEY"));
	}

	@Test
	public void gameListShowsEachStateInItsRowSortedByState() throws IOException {
		// Seven rows result: a game ME resigned, games where ME played CAT, played QZ, passed, and
		// exchanged two tiles, and one invitation each way.
		turn(startGame(), "resign");
		String cat = startGame();
		server.setRack(cat, ME, "CATEEEE");
		turn(cat, "play&x=7&y=7&orientation=horizontal&tiles=CAT");
		String invalid = startGame();
		server.setRack(invalid, ME, "QZEEEEE");
		turn(invalid, "play&x=7&y=7&orientation=horizontal&tiles=QZ");
		turn(startGame(), "pass");
		String exchange = startGame();
		server.setRack(exchange, ME, "ABCDEFG");
		turn(exchange, "pass&exchange=AB");
		invite(friendCookie, ME);
		invite(meCookie, FRIEND);

		MenuActivity menu = launch();
		// Expected order: the received invitation, the QZ game marked (X), the three games waiting
		// on the friend, the finished game, and last the invitation ME sent.
		Object[][] want = { { BLUE, "friend has invited you" }, { GREEN, "QZ(X)" }, { YELLOW, "EXCHANGED()" },
				{ YELLOW, "PASSED()" }, { YELLOW, "CAT(5)" }, { RED, "GAME OVER" }, { BLUE, "You have invited\n friend" } };
		assertEquals(want.length, rowCount(menu));
		for (int i = 0; i < want.length; i++) {
			View row = row(menu, i);
			assertEquals("row " + i, want[i][0], ((ColorDrawable) row.getBackground()).getColor());
			assertTrue(text(row), text(row).contains((String) want[i][1]));
		}
		// Row 4 is the CAT game: a header line, then each player's score and name, with ME's last
		// word, padded as the row lays them out.
		assertEquals(" GameID: 1002        \n   5 me      CAT(5)\n   0 friend ", text(row(menu, 4)));
		// A received invitation shows Accept and Decline; a sent one keeps Accept invisible and
		// relabels Decline as Cancel.
		assertEquals(View.VISIBLE, button(row(menu, 0), R.id.btnAccept).getVisibility());
		assertEquals("Decline", button(row(menu, 0), R.id.btnDecline).getText().toString());
		assertNotNull(button(row(menu, 1), R.id.btnPlay));
		assertNotNull(button(row(menu, 2), R.id.btnView));
		// The finished game's row has no View button at all, not merely a hidden one.
		assertNull(button(row(menu, 5), R.id.btnView));
		assertEquals(View.INVISIBLE, button(row(menu, 6), R.id.btnAccept).getVisibility());
		assertEquals("Cancel", button(row(menu, 6), R.id.btnDecline).getText().toString());
	}

	@Test
	public void emptyListShowsHintAndNoAnswerShowsError() throws IOException {
		meCookie = signIn(ME);
		MenuActivity menu = launch();
		assertEquals(0, rowCount(menu));
		assertTrue(((TextView) menu.findViewById(R.id.no_games_text)).getText().toString()
				.startsWith("You currently don't have any games in your list."));

		// With the server stopped, a second launch gets no answer and reports it as a toast.
		server.stop();
		launch();
		assertEquals("Error connecting to server.", lastToast());
	}

	@Test
	public void inviteFriendChecksTheAddressAndSendsTheInvitation() throws IOException {
		meCookie = signIn(ME);
		friendCookie = signIn(FRIEND);
		MenuActivity menu = launch();
		// Each case is an address typed into the invite dialog and the toast it should give; null
		// means the invitation goes through and one row appears.
		String[][] cases = { { "friend.example.com", "Must enter a valid email address." },
				{ ME, "Cannot invite yourself." }, { FRIEND, null } };
		for (String[] c : cases) {
			menu.findViewById(R.id.invite_friend_button).performClick();
			Dialog dialog = lastDialog();
			((TextView) dialog.findViewById(R.id.invitee_email)).setText(c[0]);
			dialog.findViewById(R.id.btnSend).performClick();
			idle();
			if (c[1] != null)
				assertEquals(c[1], lastToast());
			// Rejected addresses send nothing, so the list stays empty until the last case.
			assertEquals(c[1] == null ? 1 : 0, rowCount(menu));
		}
		assertTrue(call(friendCookie, "gamelist").contains("\"isInvitee\":true"));
		assertTrue(text(row(menu, 0)).contains("You have invited\n friend"));
		assertEquals("", ((TextView) menu.findViewById(R.id.no_games_text)).getText().toString());
	}

	@Test
	public void inviteRandomPlayerInvitesAPublicUser() throws IOException {
		meCookie = signIn(ME);
		// Another user made public with the nickname rando gives the random invitation a player to
		// pick.
		call(signIn("someone@example.com"), "user?&nickname=rando&public=1&turnemail=0");
		MenuActivity menu = launch();
		menu.findViewById(R.id.invite_random_button).performClick();
		assertEquals("Click OK to invite and start a game against a random player.", lastAlertMessage());
		clickYes();
		assertEquals(1, rowCount(menu));
		assertTrue(text(row(menu, 0)).contains("You have invited\n rando"));
	}

	@Test
	public void acceptOpensTheGameOrReportsAWithdrawnInvitation() throws IOException {
		meCookie = signIn(ME);
		friendCookie = signIn(FRIEND);
		String kept = invite(friendCookie, ME);
		String withdrawn = invite(friendCookie, ME);
		MenuActivity menu = launch();
		// The friend withdraws the second invitation after the list has loaded, so its row still
		// offers Accept.
		call(friendCookie, "decline?&key=" + withdrawn);

		button(row(menu, 0), R.id.btnAccept).performClick();
		idle();
		// Accepting the withdrawn invitation in row 0 gets an error toast and starts no game.
		assertEquals("Server error.", lastToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		button(row(menu, 1), R.id.btnAccept).performClick();
		idle();
		// Peeking leaves the intent queued, so assertGameStarted can still take it.
		Intent next = shadowOf(app).peekNextStartedActivity();
		assertGameStarted(kept);
		assertEquals(meCookie, next.getStringExtra("COOKIEHEADER"));
		assertEquals(BASE_URL, next.getStringExtra("BASEURL"));
		assertEquals("13", next.getStringExtra("VERSION"));
		assertEquals(ME, next.getStringExtra("ACCOUNTNAME"));
		assertTrue(call(meCookie, "gamelist").matches(".*\"key\":\"" + kept + "\"[^}]*\"state\":1.*"));
	}

	@Test
	public void declineAndCancelRemoveTheInvitation() throws IOException {
		meCookie = signIn(ME);
		friendCookie = signIn(FRIEND);
		invite(friendCookie, ME);
		invite(meCookie, FRIEND);
		MenuActivity menu = launch();

		// Decline and Cancel are one button on received and sent invitations; each asks for
		// confirmation, then removes its row.
		button(row(menu, 0), R.id.btnDecline).performClick();
		assertEquals("Decline the invitation. Are you sure?", lastAlertMessage());
		clickYes();
		assertEquals(1, rowCount(menu));
		assertTrue(text(row(menu, 0)).contains("You have invited"));

		button(row(menu, 0), R.id.btnDecline).performClick();
		assertEquals("Cancel invitation. Are you sure?", lastAlertMessage());
		clickYes();
		// The friend's list is empty too, so the cancel reached the server.
		assertTrue(call(friendCookie, "gamelist").startsWith("{\"games\":[]"));
		assertEquals(0, rowCount(menu));
	}

	@Test
	public void playAndViewOpenTheRowsGame() throws IOException {
		String theirs = startGame();
		// ME passes in the first game, which then waits on the friend and shows View; the second,
		// ME's to play, sorts above it.
		turn(theirs, "pass");
		String mine = startGame();
		MenuActivity menu = launch();
		button(row(menu, 1), R.id.btnView).performClick();
		assertGameStarted(theirs);
		button(row(menu, 0), R.id.btnPlay).performClick();
		assertGameStarted(mine);
	}

	@Test
	public void optionsMenuShowsInstructionsRefreshesAndSavesOptions() throws IOException {
		startGame();
		// A prior options file with notify_enabled set lets the test check that Save keeps a
		// setting this dialog does not change.
		try (FileOutputStream out = app.openFileOutput("account_info.xml", 0)) {
			out.write(("<max_games_set>true</max_games_set>\n<sound_enabled>1</sound_enabled>\n"
					+ "<vibrate_enabled>0</vibrate_enabled>\n<notify_enabled>1</notify_enabled>\n").getBytes());
		}
		MenuActivity menu = launch();
		// Menu.FIRST opens the instructions, FIRST + 1 refreshes the list, and FIRST + 2 opens the
		// options.
		menu.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		assertNotNull(lastDialog().findViewById(R.id.instructions_text));

		invite(friendCookie, ME);
		menu.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		idle();
		assertEquals(2, rowCount(menu));
		// The invitation made after launch appears only after the refresh, sorted above the game.
		assertTrue(text(row(menu, 0)).contains("friend has invited you"));

		menu.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
		Dialog options = lastDialog();
		// The dialog starts from the file's values, sound on and vibrate off; one click turns
		// vibrate on.
		assertTrue(((CheckBox) options.findViewById(R.id.sound_checkbox)).isChecked());
		options.findViewById(R.id.vibrate_checkbox).performClick();
		options.findViewById(R.id.btnSave).performClick();
		String saved = new String(Files.readAllBytes(app.getFileStreamPath("account_info.xml").toPath()));
		assertTrue(saved, saved.contains("<sound_enabled>1</sound_enabled>\n<vibrate_enabled>1</vibrate_enabled>\n"
				+ "<notify_enabled>1</notify_enabled>"));
	}
}
