/*
 * Orders tiles by letter, ascending by character code, so '_' tiles sort after 'Z'; any argument
 * that is not a Tile throws ClassCastException.
 */
package com.lorbevex;

import java.util.Comparator;

public class TileComparator implements Comparator<Object> {

	@Override
	public int compare(Object tile1, Object tile2) {
		String letter1 = Character.toString(((Tile) tile1).getLetter());
		String letter2 = Character.toString(((Tile) tile2).getLetter());
		//ascending order
		return letter1.compareTo(letter2);
	}

}
