/*
 * Checks rack layout and tile motion without a server. Tiles are given slots from the right: the
 * expected x values are 270, 226, 183, 140 and 96, all at y 425. putAllTilesOnRack returns a
 * played tile to its own slot and clears its played flag. move() covers half the remaining gap
 * each step and snaps once one pixel is left.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RackTest {

	@Test
	public void tilesFillTheRightmostFreeSlotAndKeepTheirValues() {
		Rack rack = new Rack(RuntimeEnvironment.getApplication(), 1);
		rack.createTiles("CAQ_q");
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < rack.getSize(); i++) {
			Tile tile = rack.getTile(i);
			seen.append(tile.getLetter()).append(tile.getX()).append(',').append(tile.getY()).append('=')
					.append(tile.getValue()).append(' ');
		}
		assertEquals("C270,425=3 A226,425=1 Q183,425=9 _140,425=0 q96,425=0 ", seen.toString());
		Tile a = rack.getTile(1);
		a.setPlayed(true);
		a.setX(-100);
		a.setBoardCoordX(7);
		rack.putAllTilesOnRack();
		assertFalse(a.getPlayed());
		// The tile returns to x 226 even after being set to -100, so the slot comes from the
		// tile's rack position and not its last x. Its board column reads 100 afterwards.
		assertEquals("226,425 100", a.getX() + "," + a.getY() + " " + a.getBoardCoordX());
	}

	@Test
	public void moveHalvesTheGapAndSnapsWithinOnePixel() {
		Tile tile = new Tile('A', 40, 0);
		tile.setY(10);
		tile.setDestX(10);
		tile.setMoveTile(true);
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			assertTrue(tile.getMoveTile());
			tile.move();
			path.append(tile.getX()).append(',').append(tile.getY()).append(' ');
		}
		// The expected path is half the gap each step, rounded down. On x, gap 10 moves 5, gap 5
		// moves 2, gap 3 moves 1, then gap 2 moves 1 and the last pixel is closed.
		assertEquals("5,5 7,3 8,2 10,0 ", path.toString());
		assertFalse(tile.getMoveTile());
	}
}
