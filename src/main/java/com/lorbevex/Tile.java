/*
 * Holds one letter tile's state: its letter and point value, two decoded bitmaps, screen position,
 * rack and board coordinates, and display and play flags. Most members are plain accessors.
 * setBitmap decodes images from resource ids. move animates the position toward a destination set
 * by setDestX and setDestY, halving the gap on each call and clearing moveTile once the tile
 * arrives.
 */
package com.lorbevex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Tile {

	private Bitmap img;
	private Bitmap imgWithBack;
	/**
	 * The constructor always replaces this 'e' default; TileComparator sorts on it.
	 */
	private char letter = 'e'; // default value
	/**
	 * Stays 'e' until setStarVal is called.
	 */
	private char starVal = 'e'; // default value
	private int coordX = 0;
	private int coordY = 0;
	private int destX = 0;
	private int destY = 0;
	private int layoutId = 0;
	private boolean isVisible = true;
	private boolean drawOnTop = false;
	private boolean xUnset = true;
	private boolean yUnset = true;
	private boolean angleUnset = true;
	private boolean playable = true;
	/**
	 * Stay -1 until setParent1 or setParent2 is called.
	 */
	private int parent1 = -1;
	private int parent2 = -1;
	private boolean faceUp = true;
	private int type = 1;
	private int value = 0;
	private int scaledTileH;
	private boolean moveTile = false;
	private int rackIdx = 0;
	/**
	 * Rack.putTileOnRack overwrites these with 100 scaled units.
	 */
	private int boardCoordX = 100;
	private int boardCoordY = 100;
	private boolean played = false;
	/**
	 * Id of the plain image, recorded by setBitmap.
	 */
	private int drawableId = 0;
	
	public Tile(char newLetter, int newScaledTileH, int newRackIdx)
	{
		letter = newLetter;
		scaledTileH = newScaledTileH;
		rackIdx = newRackIdx;
	}
	
	public void setUnsetValues(boolean newXUnset, boolean newYUnset, boolean newAngleUnset)
	{
		xUnset = newXUnset;
		yUnset = newYUnset;
		angleUnset = newAngleUnset;
	}
		
	public void setLayoutId(int newID)
	{
		layoutId = newID;
	}
	
	public int getLayoutId()
	{
		return layoutId;
	}
	
	public void setValue(int newValue)
	{
		value = newValue;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public void setType(int newType)
	{
		type = newType;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setParent1(int newParent1)
	{
		parent1 = newParent1;
	}
	
	public int getParent1()
	{
		return parent1;
	}
	
	public void setParent2(int newParent2)
	{
		parent2 = newParent2;
	}
	
	public int getParent2()
	{
		return parent2;
	}
	
	public void setFaceUp(boolean newFaceUp)
	{
		faceUp = newFaceUp;
	}
	
	public boolean getFaceUp()
	{
		return faceUp;
	}
	
	/**
	 * Package-private, so only classes in this package, such as Rack, can set the position
	 * directly.
	 */
	void setX(int newValue)
	{
		coordX = newValue;
	}
	
	public int getX()
	{
		return coordX;
	}
	
	void setY(int newValue)
	{
		coordY = newValue;
	}
	
	public int getY()
	{
		return coordY;
	}
	
	public Bitmap getBitmap()
	{
		return img;
	}
	
	public Bitmap getBitmapWithBack()
	{
		return imgWithBack;
	}
	
	/**
	 * Decodes both resources through the context's resources; drawableId keeps only the first id.
	 */
	public void setBitmap(Context context, int drawable, int drawable2)
	{
		// Creates Bitmaps from the drawable ids
				
		img = BitmapFactory.decodeResource(context.getResources(), drawable);
		imgWithBack = BitmapFactory.decodeResource(context.getResources(), drawable2);
		drawableId = drawable;
	}
	
	public void setVisible(boolean visibleSetting)
	{
		isVisible = visibleSetting;
	}
	
	public boolean getVisible()
	{
		return isVisible;
	}
	
	public void setDrawOnTop(boolean newDrawOnTop)
	{
		drawOnTop = newDrawOnTop;
	}
	
	public boolean getDrawOnTop()
	{
		return drawOnTop;
	}
	
	/**
	 * Each call halves the remaining gap on each axis with integer division, then snaps to the
	 * destination within one pixel; e.g. x 100 toward 0 goes 50, 25, 13, 7, 4, 2, then 1 snaps to
	 * 0. It moves the tile whether or not moveTile is set, and clears moveTile only once both axes
	 * arrive.
	 */
	public void move()
	{
		// Move tile one-half closer to destX and destY
		if (coordX > destX)
		{
			coordX = coordX - ((coordX - destX) / 2);
		}
		else if (coordX < destX)
		{
			coordX = coordX + ((destX - coordX) / 2);
		}
		
		if (coordY > destY)
		{
			coordY = coordY - ((coordY - destY) / 2);
		}
		else if (coordY < destY)
		{
			coordY = coordY + ((destY - coordY) / 2);
		}
		
		// The strict bounds snap only a gap of at most 1; without this, a gap of 1 halves to 0 by
		// integer division and never closes.
		if ((coordX > destX - 2) && (coordX < destX + 2))
		{
			coordX = destX;
		}
		
		if ((coordY > destY - 2) && (coordY < destY + 2))
		{
			coordY = destY;
		}
		
		if ((coordX == destX) && (coordY == destY))
		{
			moveTile = false;
		}
		
	}
	
	public void setDestX(int newDestX)
	{
		destX = newDestX;
	}
	
	public void setDestY(int newDestY)
	{
		destY = newDestY;
	}	
	
	public void setMoveTile(boolean newMoveTile)
	{
		moveTile = newMoveTile;
	}
	
	public boolean getMoveTile()
	{
		return moveTile;
	}
	
	public char getLetter()
	{
		return letter;
	}
	
	public void setRackIdx(int newRackIdx)
	{
		rackIdx = newRackIdx;
	}
	
	public int getRackIdx()
	{
		return rackIdx;
	}	
	
	public boolean getPlayed()
	{
		return played;
	}
	
	public void setPlayed(boolean newPlayed)
	{
		played = newPlayed;
	}
	
	public int getBoardCoordX()
	{
		return boardCoordX;
	}
	
	public void setBoardCoordX(int newBoardCoordX)
	{
		boardCoordX = newBoardCoordX;
	}
	
	public int getBoardCoordY()
	{
		return boardCoordY;
	}
	
	public void setBoardCoordY(int newBoardCoordY)
	{
		boardCoordY = newBoardCoordY;
	}
	
	
	public int getDrawableId()
	{
		return drawableId;
	}
	
	public void setStarVal(char newStarVal)
	{
		starVal = newStarVal;
	}
	
	public char getStarVal()
	{
		return starVal;
	}
}
