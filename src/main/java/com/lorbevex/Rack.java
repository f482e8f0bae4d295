/*
 * Builds and keeps the player's rack of tiles from a string of letters, and places each tile in a
 * free rack slot. createTiles turns each character into a Tile and gives it that letter's two
 * bitmaps and its point value. putTileOnRack then asks findOpenSpace for a free slot, which it
 * finds by scanning the coordinates of every tile already in the list. The scale passed to the
 * constructor multiplies every coordinate and the tile height. putAllTilesOnRack sends played
 * tiles back to free slots.
 */
package com.lorbevex;

import android.content.Context;

import java.util.ArrayList;

public class Rack {

	/**
	 * Tiles in creation order; tiles are only ever added, and each keeps the rack index it was
	 * given at creation.
	 */
	private ArrayList<Tile> myTiles = new ArrayList<Tile>();
	/**
	 * Scratch reference to the tile that makeNewTile is building.
	 */
	private Tile tempTile = null;
	/**
	 * Resource ids set by determineDrawable1/2 and read right after by makeNewTile; they keep
	 * their values between calls.
	 */
	private int drawable1 = 0; // tile image
	private int drawable2 = 0; // tile image with background
	/**
	 * Result of findOpenSpace, read by putTileOnRack; stays 0,0 when no slot is free.
	 */
	private int openX;
	private int openY;
	private float scale = (float) 0.0;
	private Context myContext;
	private int scaledTileH;
	
	public Rack(Context context, float newScale)
	{
		myContext = context;
		scale = newScale;
		// Tile height is 40 units scaled and truncated, e.g. scale 1.5 gives 60.
		scaledTileH = (int)(scale * 40);
	}
	
	/**
	 * Each character becomes one tile whose rack index is its position in the string; an empty
	 * string adds nothing, and calling again appends tiles rather than replacing the existing
	 * ones.
	 */
	public void createTiles(String newLetters)
	{
		for (int i = 0; i < newLetters.length(); i++)
		{
			char tempChar = newLetters.charAt(i);
			makeNewTile(i, tempChar);
		}
	}
	
	private void makeNewTile(int newTileIdx, char newLetter)
	{			
		tempTile = new Tile(newLetter, scaledTileH, newTileIdx);
		// The tile is added before it is placed, so findOpenSpace also scans it at its initial
		// coordinates 0,0.
		myTiles.add(tempTile);
		// Both drawable fields must be chosen before setBitmap reads them.
		determineDrawable1(newLetter);
		determineDrawable2(newLetter);
		tempTile.setBitmap(myContext, drawable1, drawable2);			
		tempTile.setValue(determineValue(newLetter));
		putTileOnRack(tempTile);		
	}
	
	/**
	 * Moves the tile to the chosen free slot and sets its board coordinates to 100 scaled units on
	 * both axes.
	 */
	public void putTileOnRack(Tile tileToPlace)
	{
		findOpenSpace();
		tileToPlace.setX(openX);
		tileToPlace.setY(openY);		
		tileToPlace.setBoardCoordX((int)(scale * 100));
		tileToPlace.setBoardCoordY((int)(scale * 100));		
	}
	
	/**
	 * Only tiles marked played are touched; each is unmarked and placed in turn, so every
	 * placement sees the slots filled by the tiles before it.
	 */
	public void putAllTilesOnRack()
	{
		for (int i = 0; i < myTiles.size(); i++)
		{
			if (myTiles.get(i).getPlayed())
			{
				myTiles.get(i).setPlayed(false);	
				putTileOnRack(myTiles.get(i));
			}	
		}		
	}
	
	/**
	 * Seven slots lie on one row at y = 425 scaled units. A slot counts as taken only when some
	 * tile sits exactly at its truncated coordinates, so a tile even one pixel off leaves the slot
	 * open.
	 */
	private void findOpenSpace()
	{
		openX = 0;
		openY = 0;
		boolean[] openSpaces = new boolean[7];
		for (int i = 0; i < 7; i++)
		{
			openSpaces[i] = true;
		}
		
		for (int i = 0; i < myTiles.size(); i++)
		{
			if (myTiles.get(i) != null)
			{
				// Slot x positions step by about 43.33 units from 10 to 270; at scale 1.5, slot 0
				// is x 15, y 637, and slot 1 is x 79 because 79.995 truncates.
				if ((myTiles.get(i).getX() == (int)(scale * 10)) && (myTiles.get(i).getY() == (int)(scale * 425)))
				{
					openSpaces[0] = false;
				}
				else if ((myTiles.get(i).getX() == (int)(scale * 53.33)) && (myTiles.get(i).getY() == (int)(scale * 425)))
				{
					openSpaces[1] = false;
				}
				else if ((myTiles.get(i).getX() == (int)(scale * 96.66)) && (myTiles.get(i).getY() == (int)(scale * 425)))
				{
					openSpaces[2] = false;
				}
				else if ((myTiles.get(i).getX() == (int)(scale * 140)) && (myTiles.get(i).getY() == (int)(scale * 425)))
				{
					openSpaces[3] = false;
				}
				else if ((myTiles.get(i).getX() == (int)(scale * 183.33)) && (myTiles.get(i).getY() == (int)(scale * 425)))
				{
					openSpaces[4] = false;
				}
				else if ((myTiles.get(i).getX() == (int)(scale * 226.66)) && (myTiles.get(i).getY() == (int)(scale * 425)))
				{
					openSpaces[5] = false;
				}
				else if ((myTiles.get(i).getX() == (int)(scale * 270)) && (myTiles.get(i).getY() == (int)(scale * 425)))
				{
					openSpaces[6] = false;
				}
			}	
		}		
	
		// Each open slot overwrites the previous choice, so the highest-numbered open slot wins:
		// with slots 0 and 4 open, the tile goes to slot 4. If all seven are taken, openX and
		// openY stay 0.
		if (openSpaces[0])
		{
			openX = (int)(scale * 10);
			openY = (int)(scale * 425);
		}
		if (openSpaces[1])
		{
			openX = (int)(scale * 53.33);
			openY = (int)(scale * 425);
		}
		if (openSpaces[2])
		{
			openX = (int)(scale * 96.66);
			openY = (int)(scale * 425);
		}
		if (openSpaces[3])
		{
			openX = (int)(scale * 140);
			openY = (int)(scale * 425);
		}
		if (openSpaces[4])
		{
			openX = (int)(scale * 183.33);
			openY = (int)(scale * 425);
		}
		if (openSpaces[5])
		{
			openX = (int)(scale * 226.66);
			openY = (int)(scale * 425);
		}
		if (openSpaces[6])
		{
			openX = (int)(scale * 270);
			openY = (int)(scale * 425);
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
	 */
	public Tile getTile(int tileIdx)
	{
		Tile tileToReturn;
		tileToReturn = myTiles.get(tileIdx);
		return tileToReturn;
	}
	
	public int getSize()
	{
		return myTiles.size();
	}
	
	/**
	 * Only uppercase letters are matched; lowercase letters, '_' and any other character all score
	 * 0.
	 */
	private int determineValue(char letter)
	{
		int value = 0; //default value		
		if (letter == 'A') value = 1; 
		if (letter == 'B') value = 3;
		if (letter == 'C') value = 3;
		if (letter == 'D') value = 2;
		if (letter == 'E') value = 1;
		if (letter == 'F') value = 3;
		if (letter == 'G') value = 2;
		if (letter == 'H') value = 2;
		if (letter == 'I') value = 1;
		if (letter == 'J') value = 8;
		if (letter == 'K') value = 4;
		if (letter == 'L') value = 1;
		if (letter == 'M') value = 3;
		if (letter == 'N') value = 1;
		if (letter == 'O') value = 1;
		if (letter == 'P') value = 3;
		if (letter == 'Q') value = 9;
		if (letter == 'R') value = 1;
		if (letter == 'S') value = 1;
		if (letter == 'T') value = 1;
		if (letter == 'U') value = 1;
		if (letter == 'V') value = 6;
		if (letter == 'W') value = 4;
		if (letter == 'X') value = 8;
		if (letter == 'Y') value = 4;
		if (letter == 'Z') value = 9;
		if (letter == '_') value = 0; //star tile
		return value;
	}
	
	/**
	 * Sets the plain image id; a character outside A–Z and '_' leaves drawable1 as the previous
	 * call left it, or 0 before any match.
	 */
	private void determineDrawable1(char letter)
	{
		if (letter == 'A') drawable1 = R.drawable.letter_a;
		if (letter == 'B') drawable1 = R.drawable.letter_b;
		if (letter == 'C') drawable1 = R.drawable.letter_c;
		if (letter == 'D') drawable1 = R.drawable.letter_d;
		if (letter == 'E') drawable1 = R.drawable.letter_e;
		if (letter == 'F') drawable1 = R.drawable.letter_f;
		if (letter == 'G') drawable1 = R.drawable.letter_g;
		if (letter == 'H') drawable1 = R.drawable.letter_h;
		if (letter == 'I') drawable1 = R.drawable.letter_i;
		if (letter == 'J') drawable1 = R.drawable.letter_j;
		if (letter == 'K') drawable1 = R.drawable.letter_k;
		if (letter == 'L') drawable1 = R.drawable.letter_l;
		if (letter == 'M') drawable1 = R.drawable.letter_m;
		if (letter == 'N') drawable1 = R.drawable.letter_n;
		if (letter == 'O') drawable1 = R.drawable.letter_o;
		if (letter == 'P') drawable1 = R.drawable.letter_p;
		if (letter == 'Q') drawable1 = R.drawable.letter_q;
		if (letter == 'R') drawable1 = R.drawable.letter_r;
		if (letter == 'S') drawable1 = R.drawable.letter_s;
		if (letter == 'T') drawable1 = R.drawable.letter_t;
		if (letter == 'U') drawable1 = R.drawable.letter_u;
		if (letter == 'V') drawable1 = R.drawable.letter_v;
		if (letter == 'W') drawable1 = R.drawable.letter_w;
		if (letter == 'X') drawable1 = R.drawable.letter_x;
		if (letter == 'Y') drawable1 = R.drawable.letter_y;
		if (letter == 'Z') drawable1 = R.drawable.letter_z;
		if (letter == '_') drawable1 = R.drawable.letter_star;
	}
	
	/**
	 * Same mapping as determineDrawable1 but to the backed image variant, with the same result for
	 * unmatched characters.
	 */
	private void determineDrawable2(char letter)
	{
		if (letter == 'A') drawable2 = R.drawable.letter_a_wback;
		if (letter == 'B') drawable2 = R.drawable.letter_b_wback;
		if (letter == 'C') drawable2 = R.drawable.letter_c_wback;
		if (letter == 'D') drawable2 = R.drawable.letter_d_wback;
		if (letter == 'E') drawable2 = R.drawable.letter_e_wback;
		if (letter == 'F') drawable2 = R.drawable.letter_f_wback;
		if (letter == 'G') drawable2 = R.drawable.letter_g_wback;
		if (letter == 'H') drawable2 = R.drawable.letter_h_wback;
		if (letter == 'I') drawable2 = R.drawable.letter_i_wback;
		if (letter == 'J') drawable2 = R.drawable.letter_j_wback;
		if (letter == 'K') drawable2 = R.drawable.letter_k_wback;
		if (letter == 'L') drawable2 = R.drawable.letter_l_wback;
		if (letter == 'M') drawable2 = R.drawable.letter_m_wback;
		if (letter == 'N') drawable2 = R.drawable.letter_n_wback;
		if (letter == 'O') drawable2 = R.drawable.letter_o_wback;
		if (letter == 'P') drawable2 = R.drawable.letter_p_wback;
		if (letter == 'Q') drawable2 = R.drawable.letter_q_wback;
		if (letter == 'R') drawable2 = R.drawable.letter_r_wback;
		if (letter == 'S') drawable2 = R.drawable.letter_s_wback;
		if (letter == 'T') drawable2 = R.drawable.letter_t_wback;
		if (letter == 'U') drawable2 = R.drawable.letter_u_wback;
		if (letter == 'V') drawable2 = R.drawable.letter_v_wback;
		if (letter == 'W') drawable2 = R.drawable.letter_w_wback;
		if (letter == 'X') drawable2 = R.drawable.letter_x_wback;
		if (letter == 'Y') drawable2 = R.drawable.letter_y_wback;
		if (letter == 'Z') drawable2 = R.drawable.letter_z_wback;
		if (letter == '_') drawable2 = R.drawable.letter_star_wback;
	}
}
