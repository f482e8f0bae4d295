package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** The game view's touch handling and its playTiles rules, on the 320x480 screen that it is laid out for. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest extends AppTestBase {

	static final String LINE = "Invalid Play: Tiles must be placed in a straight line.";
	static final String GAP = "Invalid Play: Cannot have spaces between played tiles.";

	static GameView view(GameActivity a) {
		return (GameView) ((LinearLayout) a.findViewById(R.id.game_layout)).getChildAt(0);
	}

	static void menu(Activity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
	}

	static void touch(View v, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger drag; a device draws a frame after the move, and that frame picks the drop. */
	static void drag(View v, int x0, int y0, int x1, int y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		v.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Taps twice within 250 ms, after a pause so the first tap does not pair with an earlier one. */
	static void doubleTap(View v, int x, int y) throws InterruptedException {
		Thread.sleep(260);
		for (int i = 0; i < 2; i++) {
			touch(v, MotionEvent.ACTION_DOWN, x, y);
			touch(v, MotionEvent.ACTION_UP, x, y);
		}
	}

	/**
	 * Drags rack tile i to board cell (col, row) of the unzoomed board (21 px cells from y 80). The
	 * tile is picked up at y 450, below the double-tap band; it is drawn 30 px left of and 70 px
	 * above the finger, and right of x 135 the view shifts the target column.
	 */
	static void place(GameActivity a, int i, int col, int row) {
		int x = col < 6 ? col * 21 + 10 : col == 6 ? 130 : col == 7 ? 140 : col * 21 - 18;
		drag(view(a), a.getMyRack().getTile(i).getX() + 20, 450, x + 30, row * 21 + 160);
	}

	@Test
	public void dragPlacesATileAndSwapsRackTiles() throws IOException {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		Rack rack = a.getMyRack();
		place(a, 0, 7, 7);
		assertTrue(rack.getTile(0).getPlayed());
		assertEquals('C', a.getBoardState()[7][7]);
		// A (slot x 226) dropped over G (slot x 10), the finger inside the view: they change places
		assertTrue(475 < view(a).getHeight());
		drag(view(a), 246, 450, 60, 475);
		assertEquals(10, rack.getTile(1).getX());
		assertEquals(226, rack.getTile(6).getX());
		assertEquals(425, rack.getTile(6).getY());
	}

	@Test
	public void doubleTapZoomsAndAZoomedBoardLiftsAPlacedTile() throws Exception {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		GameView v = view(a);
		char[][] board = a.getBoardState();
		doubleTap(v, 150, 230); // zoomed in on cells from (4,4), 40 px each
		drag(v, 290, 450, 160, 290);
		assertEquals('C', board[7][7]);
		Thread.sleep(260);
		drag(v, 140, 220, 180, 290); // lift C off (7,7), drop it on (8,7)
		assertEquals('-', board[7][7]);
		assertEquals('C', board[7][8]);
		doubleTap(v, 20, 100); // zoomed out
		drag(v, 246, 450, 160, 290);
		assertEquals('A', board[6][6]);
	}

	@Test
	public void blankTileTakesTheLetterTappedInThePicker() throws IOException {
		String key = startGame();
		GameActivity a = launchGame(key, "CATSD_G");
		place(a, 4, 6, 7);
		place(a, 5, 7, 7);
		Dialog picker = lastDialog();
		GridView grid = (GridView) picker.findViewById(R.id.letter_grid);
		idle();
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++)
			letters.append(((TextView) grid.getChildAt(i)).getText());
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", letters.toString());
		grid.getChildAt(14).performClick();
		assertFalse(picker.isShowing());
		place(a, 6, 8, 7);
		assertEquals("&turn=play&x=6&y=7&orientation=horizontal&tiles=D_G&blank=O", view(a).playTiles());
		menu(a, 2);
		idle();
		assertEquals("Words made this turn:\n\nDOG (4pt)\n\n\nTotal turn score: 4", lastAlertMessage());
		assertTrue(call(friendCookie, "game?key=" + key).contains("\"blank\":\"O\""));
	}

	@Test
	public void firstPlayRules() throws IOException {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		GameView v = view(a);
		place(a, 0, 6, 7);
		place(a, 1, 7, 8);
		assertEquals("", v.playTiles());
		assertEquals(LINE, lastAlertMessage());
		menu(a, 5);
		place(a, 0, 7, 7);
		v.playTiles();
		assertEquals("Invalid Play: Words must be at least 2 letters long.", lastAlertMessage());
		menu(a, 5);
		place(a, 0, 3, 3);
		place(a, 1, 4, 3);
		v.playTiles();
		assertEquals("Invalid Play: First play must intersect center space.", lastAlertMessage());
		menu(a, 5);
		place(a, 0, 6, 7);
		place(a, 1, 7, 7);
		place(a, 2, 8, 7);
		assertEquals("&turn=play&x=6&y=7&orientation=horizontal&tiles=CAT", v.playTiles());
		menu(a, 5);
		place(a, 0, 7, 6);
		place(a, 1, 7, 7);
		place(a, 2, 7, 8);
		assertEquals("&turn=play&x=7&y=6&orientation=vertical&tiles=CAT", v.playTiles());
	}

	@Test
	public void rulesNextToAWordOnTheBoard() throws IOException {
		String key = startGame();
		server.setRack(key, ME, "CAT");
		call(meCookie, "game?key=" + key + "&turn=play&x=6&y=7&orientation=horizontal&tiles=CAT");
		call(friendCookie, "game?key=" + key + "&turn=pass");
		GameActivity a = launchGame(key, "CATSDOG");
		GameView v = view(a);
		place(a, 3, 5, 8);
		place(a, 4, 7, 8);
		assertEquals("", v.playTiles());
		assertEquals(GAP, lastAlertMessage());
		menu(a, 5);
		place(a, 3, 6, 8);
		place(a, 4, 6, 10);
		assertEquals("", v.playTiles());
		assertEquals(GAP, lastAlertMessage());
		menu(a, 5);
		place(a, 3, 2, 12);
		place(a, 4, 3, 12);
		v.playTiles();
		assertEquals("Invalid Play: Tiles must connect to ones on the board.", lastAlertMessage());
		menu(a, 5);
		place(a, 3, 9, 7);
		assertEquals("&turn=play&x=9&y=7&tiles=S", v.playTiles());
		menu(a, 5);
		place(a, 3, 5, 7); // S and D on both ends of CAT: no gap
		place(a, 4, 9, 7);
		assertEquals("&turn=play&x=5&y=7&orientation=horizontal&tiles=SD", v.playTiles());
	}

	@Test
	public void returnAllTilesPutsThemBackAndFreesTheBoard() throws Exception {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		Rack rack = a.getMyRack();
		place(a, 0, 6, 7);
		place(a, 1, 7, 7);
		menu(a, 5);
		assertFalse(rack.getTile(0).getPlayed() || rack.getTile(1).getPlayed());
		assertEquals(270, rack.getTile(0).getX());
		assertEquals(226, rack.getTile(1).getX());
		assertEquals(425, rack.getTile(1).getY());
		menu(a, 2);
		assertEquals("No tiles played.", lastToast());
		place(a, 2, 7, 7);
		assertTrue(rack.getTile(2).getPlayed());
		doubleTap(view(a), 20, 100); // zoomed in on cells from (0,0): touching the freed (6,7) lifts nothing
		drag(view(a), 260, 380, 130, 250);
		assertFalse(rack.getTile(0).getPlayed());
	}

	/** The rack is drawn at y 425 to 465; the view must reach that far for it to be seen and touched. */
	@Test
	public void rackLiesInsideTheGameView() throws IOException {
		GameActivity a = launchGame(startGame(), "CATSDOG");
		assertTrue(view(a).getHeight() >= a.getMyRack().getTile(0).getY() + 40);
	}
}
