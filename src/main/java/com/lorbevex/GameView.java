/*
 * Draws and runs the board screen of a word-tile game: a 15-by-15 board bitmap shown whole (scaled
 * to 320dp) or zoomed to an 8-by-8 window of 40dp cells, plus a score header with turn lights and
 * the player's rack tiles. The user drags rack tiles onto empty cells or onto other rack tiles to
 * swap them. onTouchEvent sets the drag state, onDraw works out which cell or rack tile the
 * dragged tile is over, and ACTION_UP acts on what the last drawn frame found. Placed letters are
 * painted into the static rawBoard bitmap by appendTileImage and erased by restoreSpace, and
 * scaledBoard is rebuilt after each change. updateGameState loads the turn's board, rack and undo
 * snapshots from GameActivity and must run before undoAllMoves, playTiles or recycleBitmaps, which
 * read those snapshots.
 */
package com.lorbevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Board arrays use two index orders: boardState, startBoardState and bonusTileState are
 * [row][column], while placedTiles is [column][row]. gridLocX, gridOffsetX and movedX are columns,
 * and their Y counterparts are rows.
 */
public class GameView extends View {
	
    /** The default bitmap configuration. */
	public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    
	/** Bitmap configuration which uses 16 bits per pixel instead of 32. */
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
	/**
	 * Full-size board with every letter placed so far painted into its pixels. It is static so the
	 * static appendTileImage can edit it, which also means all GameView instances share it.
	 */
	private static Bitmap rawBoard = null;
	/**
	 * Copy of rawBoard taken just before each edit by appendTileImage and restoreSpace; the
	 * constructor and appendTileImage recycle the previous copy before replacing it.
	 */
	private static Bitmap lastRawBoard = null;
	/**
	 * rawBoard resampled to a 320dp square for the unzoomed view; it is rebuilt after every change
	 * to rawBoard.
	 */
	private static Bitmap scaledBoard = null;

	/**
	 * Tile currently lifted by the finger, or the star tile waiting for its letter. It is static
	 * so appendTileImage and the letter-grid click listener can reach it, and it stays set after
	 * the drag ends.
	 */
	static Tile tileToDrag = null;
	private Bitmap background;
	/**
	 * Board image as built at the start of the turn by buildBoardImage; undoAllMoves copies it
	 * back into rawBoard. It is null until the first updateGameState.
	 */
	private Bitmap startRawBoard = null;
	private Paint highlightPaint;
	private Paint greenPaint;
	private Paint textPaint;
	private static int scaledBoardH = 0;
	/**
	 * Board column shown in the top-left cell while zoomed; the zoomed view covers columns
	 * gridOffsetX to gridOffsetX+7, and gridOffsetY does the same for rows.
	 */
	private static int gridOffsetX = 0;
	private static int gridOffsetY = 0;
	private Bitmap greenLight = null;
	private Bitmap halfLight = null;
	private Bitmap redLight = null;
	private Bitmap tileHighlight = null;
	private Bitmap space = null;
	private Bitmap space2L = null;
	private Bitmap space3L = null;
	private Bitmap space2W = null;
	private Bitmap space3W = null;
	private Bitmap spaceCenter = null;
	private Bitmap tileSack = null;
	private static Resources r;
	/**
	 * Display density, used throughout to turn dp layout numbers into pixels; for example, 40dp is
	 * 80px at scale 2.
	 */
	private static float scale;
	/**
	 * Pixel side of one board cell in rawBoard and of one zoomed cell on screen (40dp); also the
	 * row stride for the pixel arrays copied into rawBoard.
	 */
	private static int scaledTileH;
	/**
	 * Column of the empty cell the dragged tile was last found over in onDraw. ACTION_UP and
	 * appendTileImage use it, together with gridLocY for the row, as the drop cell.
	 */
	private static int gridLocX = 0;
	private static int gridLocY = 0;
	/**
	 * True once appendTileImage has affixed a tile this turn. It is read through getMoveMade and
	 * cleared by undoAllMoves and updateGameState, but not when a placed tile is lifted back off.
	 */
	private static boolean moveMade = false;
	/**
	 * Set just before appendTileImage when a star tile's letter has been chosen, so that call
	 * paints the chosen letter plus the star corner mark; appendTileImage clears it again.
	 */
	private static boolean justPlayedStar = false;
	private static int starCounter = 0; //to store which star letter was placed
	/**
	 * Letters chosen for star tiles in this turn's play, appended by playTiles in the same order
	 * as the tiles string and cleared at the end of playTiles.
	 */
	private static String starValsThisTurn = "";
	private static int starsThisTurnCounter = 0;
	/**
	 * Letters of the star tiles already on the board, one char per '_' cell in row-major order;
	 * buildBoardImage reads them through starCounter.
	 */
	private static String starVals = "";
	
	private boolean movingTile = false;
	/**
	 * True while a tile is lifted; it gates dragging on ACTION_MOVE, the highlight passes in
	 * onDraw and the drop handling on ACTION_UP.
	 */
	private boolean hasTile = false;
	/**
	 * Recomputed on every onDraw frame while a tile is lifted, so a drop is accepted only if the
	 * last frame drawn highlighted an empty cell.
	 */
	private boolean legalMove = false;
	private boolean zoomedIn = false;
	private boolean playedStarThisTurn = false;
	private boolean legalSwap = false;
	private boolean mySoundEnabled = false;
	private boolean myVibrateEnabled = false;
	private char[][] startBoardState;
	private int previousX = 0;
	private int previousY = 0;
	private int zoomedX = 0;
	private int zoomedY = 0;
	private int tileLocX = 0;
	private int tileLocY = 0;
	/**
	 * Time of the last single ACTION_DOWN. It is set to -1 after a double tap, so a third quick
	 * tap starts a new pair rather than toggling zoom again.
	 */
	private long lastTouchTime = -1;
	/**
	 * Column of the placed tile most recently lifted back off the board; restoreSpace repaints
	 * that cell using movedX and movedY.
	 */
	private int movedX = 0;
	private int movedY = 0;
	/**
	 * Rack index of the tile placed in each cell during this turn, indexed [column][row]; 99 marks
	 * a cell with no tile placed this turn.
	 */
	private int[][] placedTiles;
	/**
	 * Empty-cell graphic code per cell, [row][column], as restoreSpace maps them: 0 space, 1
	 * space2L, 2 space3L, 3 space2W, 4 space3W, 5 spaceCenter.
	 */
	private int[][] bonusTileState;
	/**
	 * 1 while it is the player's turn, 2 during the opponent's turn and 3 once the game is over,
	 * as the turn lights and the drop messages treat it.
	 */
	private int gameState = 1;
	private char[][] boardState;
	private int myScore = 0;
	private int oppScore = 0;
	private int tilesRemaining;
	/**
	 * 2 shows the full green light and 1 the half light in the player's slot; any other value
	 * leaves that slot empty during the player's turn.
	 */
	private int triesRemaining = 2;
	private int oppTilesRemaining = 7;
	private GameActivity myGameActivity;
	private String myName = "";
	private String oppName = "";
	/**
	 * Rack index of the resting tile last highlighted under the dragged tile, set in onDraw; the
	 * initial 99 makes ACTION_UP skip the swap.
	 */
	private int tileToSwapIdx = 99;
	private String startStarVals = "";

	/**
	 * Rasterises the drawable at its intrinsic size into a new bitmap of the given config, so the
	 * drawable's intrinsic size sets the bitmap size for every sprite here.
	 */
	public static Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig) {
        int width = sprite.getIntrinsicWidth();
        int height = sprite.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(bitmap);
        sprite.setBounds(0, 0, width, height);
        sprite.draw(canvas);

        return bitmap;
    }
	
	/**
	 * Uses ARGB_8888, which keeps the sprite's transparency.
	 */
	public static Bitmap loadBitmap(Drawable sprite) {
        return loadBitmap(sprite, DEFAULT_BITMAP_CONFIG);
    }
    
    
    private Vibrator v;
    private MediaPlayer dropSound;
    private MediaPlayer swapSound;
    private Rack myRack;
	private Dialog starTileDialog; 
    
	/**
	 * Drops references only and recycles nothing; because several of these fields are static, the
	 * board bitmaps vanish for every instance.
	 */
	public void nullAllBitmaps()
	{
		background = null;
		rawBoard = null;
		scaledBoard = null;
		tileHighlight = null;
		lastRawBoard = null;
		greenLight = null;
		redLight = null;
		halfLight = null;
		space = null;
		space2L = null;
		space3L = null;
		space2W = null;
		space3W = null;
		spaceCenter = null;
		tileSack = null;
	}

	/**
	 * Paints back to front: board, header background, turn lights and text, resting rack tiles
	 * with any swap highlight, lifted tiles, the drop-cell highlight, then the lifted tile again
	 * over its marker. The header comes second so it covers any part of the panned zoomed board
	 * that reaches above the 80dp board top. While a tile is lifted, this pass also sets
	 * tileToSwapIdx, legalMove and gridLocX/gridLocY, which ACTION_UP reads.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//draw board
		if(!zoomedIn)
		{
			// The board area starts 80dp down, below the header.
			canvas.drawBitmap(scaledBoard , 0, 80 * scale, null);
		}
		else if(zoomedIn)
		{
			// The zoomed view draws rawBoard at full size, shifted by zoomedX and zoomedY (both
			// zero or negative) so cell (gridOffsetX, gridOffsetY) lands at the top-left of the
			// board area.
			canvas.drawBitmap(rawBoard , zoomedX, zoomedY+(80 * scale), null);
		}
		
		//draw score display
		canvas.drawBitmap(background, 0, 0, null);
		
		//draw turn timer
		if(gameState == 1)
		{
			// The left light is the player's and the right one the opponent's; during the player's
			// turn the right one is always red.
			if(triesRemaining == 2)
				canvas.drawBitmap(greenLight , -10 * scale, 40 * scale, null);
			else if(triesRemaining == 1)
				canvas.drawBitmap(halfLight , -10 * scale, 40 * scale, null);
				
			canvas.drawBitmap(redLight , 130 * scale, 40 * scale, null);
		}
		else
		{
			canvas.drawBitmap(redLight , -10 * scale, 40 * scale, null);
			canvas.drawBitmap(greenLight , 130 * scale, 40 * scale, null);
		}
		
		
		canvas.drawText(myName + ": " + myScore, 30 * scale, 71 * scale, textPaint);
		canvas.drawText(oppName + ": " + oppScore, 170 * scale, 71 * scale, textPaint);
		// Once the sack is empty, the opponent's rack count is shown in the header.
		if(tilesRemaining == 0)
			canvas.drawText(Integer.toString(oppTilesRemaining), 152 * scale, 71 * scale, textPaint);
		canvas.drawBitmap(tileSack, 265*scale, 50*scale, null);
		canvas.drawText(Integer.toString(tilesRemaining), 294 * scale, 71 * scale, textPaint);
		canvas.drawText("Double-tap on board to zoom in/out.", 35 * scale, 415 * scale, textPaint);
		
		//draw non-played tiles
		int yBuffer = (int)(25 * scale); //allows extra leeway when swapping pieces
		// Resting tiles are tested against the dragged tile's top-left (tileLocX, tileLocY) with a
		// window that moves with the screen band. Left of 125dp the point must lie over the tile
		// itself; from 125 to 160dp the window is shifted left by half a tile; right of 160dp it
		// is shifted by a whole tile. 25dp of slack is added above and below. E.g. at scale 1, a
		// rack tile at x=150 matches in the middle band for tileLocX 131 to 160.
		for(int i = 0; i < myRack.getSize(); i++)
		{
			if(!myRack.getTile(i).getDrawOnTop() && !myRack.getTile(i).getPlayed()) //If tile isn't being moved or hasn't been used
			{
				if(tileLocX < (int)(125 * scale) && tileLocX > myRack.getTile(i).getX() && tileLocX < myRack.getTile(i).getX()+scaledTileH
						&& tileLocY > myRack.getTile(i).getY()-yBuffer && tileLocY < myRack.getTile(i).getY()+scaledTileH+yBuffer
						&& hasTile)
				{
					canvas.drawBitmap(tileHighlight, myRack.getTile(i).getX()-(int)(10 * scale), myRack.getTile(i).getY()-(int)(10 * scale), null);
					// Holds the last matching tile of the loop. ACTION_UP repeats these same three
					// tests to set legalSwap, so any change here must be mirrored there.
					tileToSwapIdx = i; //records the index of the tile collided with to use if user attempts to swap
				}
				else if(tileLocX >= (int)(125 * scale) && tileLocX <= (int)(160 * scale) 
						&& tileLocX > myRack.getTile(i).getX()-scaledTileH/2 && tileLocX < myRack.getTile(i).getX()+scaledTileH-scaledTileH/2
						&& tileLocY > myRack.getTile(i).getY()-yBuffer && tileLocY < myRack.getTile(i).getY()+scaledTileH+yBuffer
						&& hasTile)
				{
					canvas.drawBitmap(tileHighlight, myRack.getTile(i).getX()-(int)(10 * scale), myRack.getTile(i).getY()-(int)(10 * scale), null);
					tileToSwapIdx = i; //records the index of the tile collided with to use if user attempts to swap
				}
				else if(tileLocX > (int)(160 * scale) && tileLocX > myRack.getTile(i).getX()-scaledTileH && tileLocX < myRack.getTile(i).getX()
						&& tileLocY > myRack.getTile(i).getY()-yBuffer && tileLocY < myRack.getTile(i).getY()+scaledTileH+yBuffer
						&& hasTile)
				{
					canvas.drawBitmap(tileHighlight, myRack.getTile(i).getX()-(int)(10 * scale), myRack.getTile(i).getY()-(int)(10 * scale), null);
					tileToSwapIdx = i; //records the index of the tile collided with to use if user attempts to swap
				}
				
				// Drawn after its highlight so the tile sits on top of it.
				canvas.drawBitmap(myRack.getTile(i).getBitmap() , myRack.getTile(i).getX(), myRack.getTile(i).getY(), null);
			}
		}
		
		//draw hovering tiles in painter's algorithm order
		for(int i = 0; i < myRack.getSize(); i++)
		{
			if(myRack.getTile(i).getDrawOnTop()) //If tile is being moved from old location or drawn for first time
			{
				canvas.drawBitmap(myRack.getTile(i).getBitmap() , myRack.getTile(i).getX(), myRack.getTile(i).getY(), null);
			}
		}
		
		//draw valid board spaces
		int xShift = (int)(35 * scale); //allow piece to align in grid cleanly
		// Zoomed: each of the 8x8 visible cells starts at ((i-gridOffsetX)*tile,
		// 80dp+(j-gridOffsetY)*tile). Left of 140dp the test point is tileLocX; to the right it is
		// tileLocX+35dp. E.g. at scale 1 with offsets (3,2) and the tile at (150,125): 185 falls
		// in 160..200, giving i=7, and 125-80=45 falls in 40..80, giving j=3. So (7,3) is the drop
		// cell if boardState[3][7] is '-'.
		if(hasTile && zoomedIn)
		{
			// Reset every frame, so a cell highlighted earlier in the drag stops counting once the
			// tile moves off the board.
			legalMove = false;
			for(int i = gridOffsetX; i < gridOffsetX+8; i++)
			{
				for(int j = gridOffsetY; j < gridOffsetY+8; j++)
				{
					if(boardState[j][i] == '-' && tileLocX > (i-gridOffsetX)*scaledTileH && tileLocX < (i-gridOffsetX+1)*scaledTileH
							&& tileLocY > (j-gridOffsetY)*scaledTileH+(80*scale) && tileLocY < (j-gridOffsetY+1)*scaledTileH+(80*scale) && tileLocX <= (int)(140 * scale))
					{
						//Allows player's tiles to snap to grid when dropped
						canvas.drawRect((i-gridOffsetX)*scaledTileH, (j-gridOffsetY)*scaledTileH+(80*scale), (i-gridOffsetX+1)*scaledTileH, (j-gridOffsetY+1)*scaledTileH+(80*scale), highlightPaint);
						
						legalMove = true;
						gridLocX = i;
						gridLocY = j;
					}
					else if(boardState[j][i] == '-' && tileLocX+xShift > (i-gridOffsetX)*scaledTileH && tileLocX+xShift < (i-gridOffsetX+1)*scaledTileH
							&& tileLocY > (j-gridOffsetY)*scaledTileH+(80*scale) && tileLocY < (j-gridOffsetY+1)*scaledTileH+(80*scale) && tileLocX > (int)(140 * scale))
					{
						//Allows player's tiles to snap to grid when dropped
						canvas.drawRect((i-gridOffsetX)*scaledTileH, (j-gridOffsetY)*scaledTileH+(80*scale), (i-gridOffsetX+1)*scaledTileH, (j-gridOffsetY+1)*scaledTileH+(80*scale), highlightPaint);
						
						legalMove = true;
						gridLocX = i;
						gridLocY = j;
					}
				}
			}
		}
		else if(hasTile && !zoomedIn)
		{
			legalMove = false;
			// Unzoomed cells are 21.5 dp wide for the hit test. 15 cells of 21.3 dp (drawnSpaceW)
			// make the 320 dp scaled board, and the highlight rectangle uses that width.
			int spaceW = (int)(21.5 * scale);
			float drawnSpaceW = (float) 21.3;
			// Unzoomed: all 15x15 cells are tested with spaceW-wide cells. The test point is
			// tileLocX up to 135dp, tileLocX+xShift/2 from 135 to 145dp, and tileLocX+xShift
			// beyond. E.g. at scale 1, spaceW is 21: tileLocX 100 falls in 84..105, giving column
			// 4; tileLocX 150 tests 185, in 168..189, giving column 8. Strict comparisons leave
			// one dead pixel at each cell border.
			for(int i = 0; i < 15; i++)
			{
				for(int j = 0; j < 15; j++)
				{
					if(boardState[j][i] == '-' && tileLocX > i*spaceW && tileLocX < (i+1)*spaceW
							&& tileLocY > j*spaceW+(80*scale) && tileLocY < (j+1)*spaceW+(80*scale) && tileLocX <= (int)(135 * scale))
					{
						//Allows player's tiles to snap to grid when dropped
						canvas.drawRect(i*scale*drawnSpaceW, j*scale*drawnSpaceW+(80*scale), 
								(i+1)*scale*drawnSpaceW, (j+1)*scale*drawnSpaceW+(80*scale), highlightPaint);
						
						legalMove = true;
						gridLocX = i;
						gridLocY = j;
					}
					else if(boardState[j][i] == '-' && tileLocX+xShift/2 > i*spaceW && tileLocX+xShift/2 < (i+1)*spaceW
							&& tileLocY > j*spaceW+(80*scale) && tileLocY < (j+1)*spaceW+(80*scale) && tileLocX > (int)(135 * scale)
							&& tileLocX <= (int)(145 * scale))
					{
						//Allows player's tiles to snap to grid when dropped
						canvas.drawRect(i*scale*drawnSpaceW, j*scale*drawnSpaceW+(80*scale), 
								(i+1)*scale*drawnSpaceW, (j+1)*scale*drawnSpaceW+(80*scale), highlightPaint);
						
						legalMove = true;
						gridLocX = i;
						gridLocY = j;
					}
					else if(boardState[j][i] == '-' && tileLocX+xShift > i*spaceW && tileLocX+xShift < (i+1)*spaceW
							&& tileLocY > j*spaceW+(80*scale) && tileLocY < (j+1)*spaceW+(80*scale) && tileLocX > (int)(145 * scale))
					{
						//Allows player's tiles to snap to grid when dropped
						canvas.drawRect(i*scale*drawnSpaceW, j*scale*drawnSpaceW+(80*scale), 
								(i+1)*scale*drawnSpaceW, (j+1)*scale*drawnSpaceW+(80*scale), highlightPaint);
						
						legalMove = true;
						gridLocX = i;
						gridLocY = j;
					}
				}
			}
		}
		
		//draw played tiles on top again
		for(int i = 0; i < myRack.getSize(); i++)
		{
			// Redraws the lifted tile over a 12dp outlined square drawn with textPaint. The square
			// is centred on tileLocY, and its x offset (at tileLocX, or about 21dp or 38dp to the
			// right) follows the same bands as the cell hit test, so it sits near the point being
			// tested for the drop.
			if(!zoomedIn)
			{
				if(myRack.getTile(i).getDrawOnTop() && myRack.getTile(i).getX() <= (int)(135 * scale))
				{
					canvas.drawRect(myRack.getTile(i).getX()-(int)(6 * scale), myRack.getTile(i).getY()-(int)(6 * scale), 
							myRack.getTile(i).getX()+(int)(6 * scale), myRack.getTile(i).getY()+(int)(6 * scale), textPaint);
					canvas.drawBitmap(myRack.getTile(i).getBitmap() , myRack.getTile(i).getX(), myRack.getTile(i).getY(), null);
				}
				else if(myRack.getTile(i).getDrawOnTop() && myRack.getTile(i).getX() > (int)(135 * scale) && myRack.getTile(i).getX() <= (int)(145 * scale))
				{
					canvas.drawRect(myRack.getTile(i).getX()+(int)(15 * scale), myRack.getTile(i).getY()-(int)(6 * scale), 
							myRack.getTile(i).getX()+(int)(27 * scale), myRack.getTile(i).getY()+(int)(6 * scale), textPaint);
					canvas.drawBitmap(myRack.getTile(i).getBitmap() , myRack.getTile(i).getX(), myRack.getTile(i).getY(), null);
				}
				else if(myRack.getTile(i).getDrawOnTop() && myRack.getTile(i).getX() > (int)(145 * scale))
				{
					canvas.drawRect(myRack.getTile(i).getX()+(int)(32 * scale), myRack.getTile(i).getY()-(int)(6 * scale), 
							myRack.getTile(i).getX()+(int)(44 * scale), myRack.getTile(i).getY()+(int)(6 * scale), textPaint);
					canvas.drawBitmap(myRack.getTile(i).getBitmap() , myRack.getTile(i).getX(), myRack.getTile(i).getY(), null);
				}
			}
			else
			{
				if(myRack.getTile(i).getDrawOnTop() && myRack.getTile(i).getX() <= (int)(140 * scale))
				{
					canvas.drawRect(myRack.getTile(i).getX()-(int)(6 * scale), myRack.getTile(i).getY()-(int)(6 * scale), 
							myRack.getTile(i).getX()+(int)(6 * scale), myRack.getTile(i).getY()+(int)(6 * scale), textPaint);
					canvas.drawBitmap(myRack.getTile(i).getBitmap() , myRack.getTile(i).getX(), myRack.getTile(i).getY(), null);
				}
				else if(myRack.getTile(i).getDrawOnTop() && myRack.getTile(i).getX() > (int)(140 * scale))
				{
					canvas.drawRect(myRack.getTile(i).getX()+(int)(32 * scale), myRack.getTile(i).getY()-(int)(6 * scale), 
							myRack.getTile(i).getX()+(int)(44 * scale), myRack.getTile(i).getY()+(int)(6 * scale), textPaint);
					canvas.drawBitmap(myRack.getTile(i).getBitmap() , myRack.getTile(i).getX(), myRack.getTile(i).getY(), null);
				}
			}
		}
		
	}
	
	/**
	 * Handles one pointer. ACTION_DOWN detects double taps for zoom and lifts a rack tile or, when
	 * zoomed, a tile placed this turn; ACTION_MOVE drags; ACTION_UP swaps, places or returns the
	 * tile. Every event ends with invalidate, and returning true keeps the gesture's MOVE and UP
	 * events coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	    // getAction also carries pointer index bits, so a second finger going down or up matches
	    // none of the cases.
	    int eventaction = event.getAction(); 
	    int X = (int)event.getX(); 
	    int Y = (int)event.getY();
	    long thisTime = System.currentTimeMillis();
	    boolean swappedTiles = false;
	    
	    switch (eventaction) 
	    { 
	    case MotionEvent.ACTION_DOWN:		
	    	//double-tap detection
	    	if(thisTime-lastTouchTime < 250) //waits 250ms for double tap to register
	    	{
	    		//check if touch is within bounds
	    		if(Y > (int)(83.33 * scale) && Y < (int)(320 * scale)+125 && zoomedIn == false)
	    		{
		    		// Zooms in around the tap: the tap is converted to dp, snapped to a multiple
		    		// of 40*scale, and the negated result pans rawBoard.
		    		zoomedIn = true;
		    		int tempX = (int)(X/scale);
		    		// Taps near the left edge show columns from 0, taps near the right edge take
		    		// the largest offset (280*scale px, columns 7 to 14 at any scale), and
		    		// anything else rounds up to the next cell boundary.
		    		if(tempX < (int)(85/scale)) //if zoomed X position < fully zoomed out mark, round it to make it . . .
		    			tempX = 0; //fully zoomed out.
		    		else if(tempX > (int)(230/scale)) //right side fully zoomed in
		    			tempX = (int)(280*scale); //update tempX to its maximum possible value
		    		else
		    		{
			    		// Steps up one at a time, at most 40*scale steps, until divisible. E.g. at
			    		// scale 1 a tap at x=150 rises from 150 to 160, so zoomedX is -160 and
			    		// gridOffsetX is 4.
			    		for(int i = 0; i < 40*scale; i++)
			    		{
			    			if(tempX % (40*scale) == 0) //X pos is evenly divisible by tile width
			    				break; //stop executing, this is the value to use
			    			else
			    				tempX++;
			    		}
		    		}
		    		zoomedX = -tempX;
		    		gridOffsetX = -zoomedX/(int)(40*scale);
		    		System.out.println("Y: " + Y);
		    		System.out.println("Y/scale: " + Y/scale);
		    		// Rows follow the same rules after removing the 80dp header. E.g. at scale 1 a
		    		// tap at y=200 is in the middle range, and 200-80=120 is already a multiple of
		    		// 40, so zoomedY is -120 and gridOffsetY is 3.
		    		int tempY = (int)(Y/scale);
		    		if(tempY < (int)(85/scale)+(int)(80*scale)) //if zoomed Y position < fully zoomed out mark, round it to make it . . .
		    			tempY = 0; //fully zoomed out.
		    		else if(tempY > (int)(230/scale)+(int)(80*scale)) //bottom side fully zoomed in
		    			tempY = (int)(280*scale); //update tempY to its maximum possible value
		    		else
		    		{
		    			tempY = tempY - (int)(80*scale);
			    		for(int i = 0; i < 40*scale; i++)
			    		{
			    			if(tempY % (40*scale) == 0) //Y pos is evenly divisible by tile width
			    				break; //stop executing, this is the value to use
			    			else //if not yet at
			    				tempY++;
			    		}
		    		}
		    		System.out.println("tempY: " + tempY);
		    		zoomedY = -tempY;
		    		gridOffsetY = -zoomedY/(int)(40*scale);
	    		}
	    		else if(Y > (int)(83.33 * scale) && Y < (int)(83.33 * scale) + (int)(320 * scale) && zoomedIn == true)
	    		{
	    			// A double tap on the board while zoomed returns to the whole board.
	    			zoomedIn = false;
	    			zoomedX = 0;
	    			zoomedY = (int)(80 * scale);
	    		}
	    		// Consumes the pair: thisTime minus -1 is never under 250, so the next tap starts
	    		// a new pair.
	    		lastTouchTime = -1;
	    	}
	    	else
	    	{
	    		lastTouchTime = thisTime;
	    	}
	    	//finds any touched tiles in rack
	    	if(!hasTile)
	    	{
		    	// Lifts the first rack tile under the finger, with 25dp of slack above and below.
		    	// movingTile becomes true on the first hit, so later tiles in the loop cannot also
		    	// be taken. previousX/previousY record where the tile came from, for returns and
		    	// swaps.
		    	for(int i = 0; i < myRack.getSize(); i++)
		    	{
		    		// Every tile goes back to the lower layer first, so only the newly lifted one
		    		// draws on top.
		    		myRack.getTile(i).setDrawOnTop(false); //sets all tiles to be in bottom painter's layer
		    		
		    		if(X > myRack.getTile(i).getX() && X < myRack.getTile(i).getX()+scaledTileH
		    				&& Y > myRack.getTile(i).getY() - (int)(25 * scale)&& Y < myRack.getTile(i).getY()+scaledTileH + (int)(25 * scale)
		    				&& movingTile == false)
		    		{
		    			hasTile = true;
		    			tileToDrag = myRack.getTile(i);
		    			previousX = tileToDrag.getX();
		    			previousY = tileToDrag.getY();
		    			tileToDrag.setDrawOnTop(true);  //sets just this tile to be in top painter's layer
		    			movingTile = true;
		    			if(myVibrateEnabled)
		    				v.vibrate(50); //milliseconds
		    		}
		    	}
		    	
		    	//lifts selected tile if placed tile touched
		    	int spaceX1, spaceY1, spaceX2, spaceY2;
		    	// Only the zoomed view lets a placed tile be lifted back; the cell test uses the
		    	// same geometry as the zoomed highlight in onDraw.
		    	if(zoomedIn) //if zoomed in
		    	{
		    		System.out.println("gridOFFSETX: " + gridOffsetX);
		    		System.out.println("gridOFFSETY: " + gridOffsetY);
		    		System.out.println("X: " + X);
		    		System.out.println("Y: " + Y);
		    		for(int i = gridOffsetX; i < gridOffsetX + 8; i++)
			    	{
		    			for(int j = gridOffsetY; j < gridOffsetY + 8; j++)
		    			{
		    				spaceX1 = (i-gridOffsetX)*scaledTileH;
		    				spaceX2 = (i-gridOffsetX+1)*scaledTileH;
		    				spaceY1 = (j-gridOffsetY)*scaledTileH+(int)(80*scale);
		    				spaceY2 = (j-gridOffsetY+1)*scaledTileH+(int)(80*scale);
			    			// placedTiles is [column][row], unlike boardState.
			    			if(placedTiles[i][j] != 99 && X > spaceX1 && X < spaceX2 && Y > spaceY1 && Y < spaceY2)
				    		{
			    				// The tile is moved onto its cell and marked unplayed, and its
			    				// cell is cleared in placedTiles and boardState. restoreSpace then
			    				// repaints the empty-cell graphic over its pixels in rawBoard.
			    				tileToDrag = myRack.getTile(placedTiles[i][j]);
			    				tileToDrag.setX(spaceX1);
			    				tileToDrag.setY(spaceY1);
				    			movedX = i;
				    			movedY = j;
				    			tileToDrag.setDrawOnTop(true);  //sets just this tile to be in top painter's layer
				    			tileToDrag.setPlayed(false);
				    			movingTile = true;
				    			hasTile = true;
				    			
				    			//if previously played tile was a star tile, remove its letter value 
				    			if(starValsThisTurn.length() > 0 && tileToDrag.getLetter() == '_')
				    			{
				    				// When a star tile comes off the board, drops the last chosen
				    				// star letter and one from the count.
				    				starValsThisTurn = starValsThisTurn.substring(0, starValsThisTurn.length()-1);
				    				starsThisTurnCounter--;
				    			}
				    			placedTiles[i][j] = 99;
				    			
				    			boardState[j][i] = '-';
				    			
				    			restoreSpace();
				    			if(myVibrateEnabled)
				    				v.vibrate(50); //milliseconds
				    		}
		    			}
			    	}
		    	}
	    	}
	    	
	    	
	        break; 
	    case MotionEvent.ACTION_MOVE: 
	    	if(hasTile)
	    	{
		    	// The tile's top-left sits 30dp left of and 70dp above the finger, so the tile
		    	// stays visible above it; tileLocX/tileLocY are the point every hit test uses.
		    	tileLocX = X - (int)(30 * scale);
		    	tileLocY = Y - (int)(70 * scale);
		    	tileToDrag.setX(tileLocX);
		    	tileToDrag.setY(tileLocY);
	    	}
	        break; 
	    case MotionEvent.ACTION_UP: 
	    	if(hasTile)
	    	{
	    		// Repeats the onDraw swap tests exactly; tileToSwapIdx itself comes from the last
	    		// frame drawn.
	    		int yBuffer = (int)(25 * scale); //allows extra leeway when swapping pieces
	    		legalSwap = false;
		    	for(int i = 0; i < myRack.getSize(); i++)
		    	{
		    		if(!myRack.getTile(i).getDrawOnTop() && !myRack.getTile(i).getPlayed()) //If tile isn't being moved and not played
					{
						if(tileLocX < (int)(125 * scale) && tileLocX > myRack.getTile(i).getX() && tileLocX < myRack.getTile(i).getX()+scaledTileH
								&& tileLocY > myRack.getTile(i).getY()-yBuffer && tileLocY < myRack.getTile(i).getY()+scaledTileH+yBuffer
								&& hasTile)
						{
							legalSwap = true;
						}
						else if(tileLocX >= (int)(125 * scale) && tileLocX <= (int)(160 * scale) 
								&& tileLocX > myRack.getTile(i).getX()-scaledTileH/2 && tileLocX < myRack.getTile(i).getX()+scaledTileH-scaledTileH/2
								&& tileLocY > myRack.getTile(i).getY()-yBuffer && tileLocY < myRack.getTile(i).getY()+scaledTileH+yBuffer
								&& hasTile)
						{
							legalSwap = true;
						}
						else if(tileLocX > (int)(160 * scale) && tileLocX > myRack.getTile(i).getX()-scaledTileH && tileLocX < myRack.getTile(i).getX()
								&& tileLocY > myRack.getTile(i).getY()-yBuffer && tileLocY < myRack.getTile(i).getY()+scaledTileH+yBuffer
								&& hasTile)
						{
							legalSwap = true;
						}
					}
		    	}
		    	
		    	// Swap: the dragged tile takes the target's spot, and the target moves to where
		    	// the dragged tile was lifted from. This is allowed in any game state.
		    	if(legalSwap && tileToSwapIdx < 99) //TILE SWAP
		    	{
		    		swappedTiles = true;
		    		tileToDrag.setX(myRack.getTile(tileToSwapIdx).getX());
	    			tileToDrag.setY(myRack.getTile(tileToSwapIdx).getY());
	    			myRack.getTile(tileToSwapIdx).setX(previousX);
	    			myRack.getTile(tileToSwapIdx).setY(previousY);
	    			legalSwap = false;
	    			if(mySoundEnabled)
			    		swapSound.start();
		    	}
		    	
	    		//if the move is allowed, allow player to finalize turn
	    		if(!swappedTiles && gameState == 1) //CHECKS FOR LEGAL MOVE IF YOUR TURN
	    		{
	    			// Placing needs legalMove from the last frame. The tile's letter goes into
	    			// boardState[row][column] and its rack index into placedTiles[column][row].
	    			if(legalMove) //if tile is placed in an unoccupied board SPACE
		    		{
	    				tileToDrag.setBoardCoordX(gridLocX);
	    				tileToDrag.setBoardCoordY(gridLocY);
		    			boardState[gridLocY][gridLocX] = tileToDrag.getLetter();
		    			placedTiles[gridLocX][gridLocY] = tileToDrag.getRackIdx();
		    			tileToDrag.setPlayed(true);
		    			
		    			// A star tile is not painted yet: a click in the letter dialog affixes it
		    			// and moves it off-screen, so until then it stays at its drop position.
		    			if(tileToDrag.getLetter() == '_') //if star tile
		    			{
		    				//have player select tile value
		    				showStarTileDialog();
		    			}
		    			else
		    			{
		    				// Other tiles are painted into rawBoard at once and parked at
		    				// (-100,-100), off-screen, where no touch on the view can hit them.
		    				appendTileImage(); //affixes tile to board bitmap
		    				tileToDrag.setX(-100);
		    				tileToDrag.setY(-100);
		    			}
		    			
		    			if(mySoundEnabled)
		    				dropSound.start();
		    		}
		    		if(!legalMove)
		    		{
		    			// When the tile is not over an empty cell, the rack decides where it goes
		    			// back.
		    			myRack.putTileOnRack(tileToDrag);
		    			tileToDrag.setDrawOnTop(false);
		    		}
	    		} 
	    		else if(!swappedTiles && gameState == 2) //If it is opponent's turn
	    		{
	    			// Drops during the opponent's turn or after the game ends snap the tile back
	    			// to where it was lifted.
	    			Toast.makeText(myGameActivity, "It's not your turn.", Toast.LENGTH_SHORT).show();
	    			tileToDrag.setX(previousX);
	    			tileToDrag.setY(previousY);
	    			tileToDrag.setDrawOnTop(false);
	    		}
	    		else if(!swappedTiles && gameState == 3) //If the game is over
	    		{
	    			Toast.makeText(myGameActivity, "The game is over.", Toast.LENGTH_SHORT).show();
	    			tileToDrag.setX(previousX);
	    			tileToDrag.setY(previousY);
	    			tileToDrag.setDrawOnTop(false);
	    		}
	    		
		    	tileToDrag.setDrawOnTop(false);
	    	}
	    	// Drag state is cleared on every ACTION_UP, whether or not a tile was held.
	    	hasTile = false;
	    	movingTile = false;
	    	legalMove = false;
	    	legalSwap = false;
	    }
		invalidate(); //repaint screen
		return true;
	}

	/**
	 * Order matters: scale must be read before any dp size is computed, and r must be set before
	 * loadBitmap and LetterGridAdapter use it. updateGameState later replaces the rack, board and
	 * names set up here.
	 */
	public GameView(GameActivity newGameActivity) 
	{
		super(newGameActivity);
		
		placedTiles = new int[15][15];
		bonusTileState = new int[15][15];
		tilesRemaining = 102;
		myGameActivity = newGameActivity;
		starTileDialog = new Dialog(myGameActivity);
		
		scale = myGameActivity.getResources().getDisplayMetrics().density;
		
		v = (Vibrator) myGameActivity.getSystemService(Context.VIBRATOR_SERVICE);
		dropSound = MediaPlayer.create(myGameActivity, R.raw.click2);
		swapSound = MediaPlayer.create(myGameActivity, R.raw.click2);
		
		// The static copy may still hold an earlier view's bitmap, so it is recycled before being
		// replaced.
		if(lastRawBoard != null)
			lastRawBoard.recycle(); 
		
		r = myGameActivity.getResources();
		
		background = loadBitmap(r.getDrawable(R.drawable.game_background));
		
		// RGB_565 has no alpha channel and half the bytes per pixel, so the board bitmap is
		// opaque.
		rawBoard = loadBitmap(r.getDrawable(R.drawable.board), FAST_BITMAP_CONFIG);
		rawBoard = Bitmap.createScaledBitmap(rawBoard, rawBoard.getWidth(), rawBoard.getHeight(), false);
		tileHighlight = loadBitmap(r.getDrawable(R.drawable.letter_highlight));
		
		// Taken now so appendTileImage always has a bitmap to recycle.
		lastRawBoard = Bitmap.createBitmap(rawBoard);
		greenLight = loadBitmap(r.getDrawable(R.drawable.my_turn_true_icon));
		redLight = loadBitmap(r.getDrawable(R.drawable.my_turn_false_icon));
		halfLight = loadBitmap(r.getDrawable(R.drawable.my_turn_half_icon));
		space = loadBitmap(r.getDrawable(R.drawable.space));
		space2L = loadBitmap(r.getDrawable(R.drawable.space_doubleletter));
		space3L = loadBitmap(r.getDrawable(R.drawable.space_tripleletter));
		space2W = loadBitmap(r.getDrawable(R.drawable.space_doubleword));
		space3W = loadBitmap(r.getDrawable(R.drawable.space_tripleword));
		spaceCenter = loadBitmap(r.getDrawable(R.drawable.space_center));
		tileSack = loadBitmap(r.getDrawable(R.drawable.tile_sack));
		
		// 320dp board side and 40dp cell side; both unzoomed and zoomed drawing depend on these
		// two values.
		scaledBoardH = (int)(320 * scale);
		scaledBoard = Bitmap.createScaledBitmap(rawBoard, scaledBoardH, scaledBoardH, false);
		
		scaledTileH = (int)(40 * scale);
		
		//Initial position of zoomed board
		zoomedY = (int)(80 * scale);
		
		// Translucent green (alpha 100 of 255), so the board shows through the drop-cell
		// highlight.
		highlightPaint = new Paint(); 
		highlightPaint.setColor(Color.GREEN);
		highlightPaint.setAlpha(100);
		
		greenPaint = new Paint();
		greenPaint.setColor(Color.BLACK);
		
		// Used both for the header text and for the outlined drop markers, hence the stroke style.
		textPaint = new Paint(); 
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(15 * scale);
		
		// Replaced by the activity's rack in updateGameState.
		myRack = new Rack(myGameActivity, scale);
		
		//set all placedTiles to 99
		for(int i = 0; i < 15; i++)
		{
			for(int j = 0; j < 15; j++)
			{
				placedTiles[i][j] = 99;
			}
		}
		
		buildBonusTileState(); //builds array of board's double / triple letter / word state
	}
	
	/**
	 * Fills the star-tile dialog's grid with 26 letter cells; tapping a cell gives the waiting
	 * star tile that letter, paints it onto the board and closes the dialog.
	 */
	public class LetterGridAdapter extends BaseAdapter {
	    private Context context; 
        /**
         * Read from the static r when the adapter is created, so a GameView must have been
         * constructed first; the array needs at least 26 entries because getCount is fixed at 26.
         */
        private String[] letters = r.getStringArray(R.array.letters); 

	    public LetterGridAdapter(Context c) {
	        context = c;
	    }

	    public int getCount() {
	    	return 26;
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    // create a new TextView for each item referenced by the Adapter
	    public View getView(int position, View convertView, ViewGroup parent) {
	        TextView tv;
	        // Only new views are styled; recycled ones keep their look. The 50x50 layout size is
	        // in raw pixels, not dp.
	        if (convertView == null) {  // if it's not recycled, initialize some attributes
	        	tv = new TextView(context);
	        	tv.setTextColor(Color.BLACK);
	        	tv.setBackgroundColor(Color.LTGRAY);
	        	tv.setLayoutParams(new AbsListView.LayoutParams(50, 50));
	        	tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        	tv.setTextSize(20);
	        	
	        } else {
	        	tv = (TextView) convertView;
	        }

	        tv.setText(letters[position]);
	        tv.setClickable(true);
	        tv.setFocusable(true);
	        
	        final TextView view = tv;
	        
	        // The listener is replaced on every bind, so it always refers to the letter now shown.
	        tv.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
		        	   String tempLetter = view.getText().toString();
		        	   // The cell's first character becomes the star value, and the cell keeps its
		        	   // black highlight afterwards.
		        	   tileToDrag.setStarVal(tempLetter.charAt(0));
		        	   view.setBackgroundColor(Color.BLACK);
		        	   view.setTextColor(Color.WHITE);
		        	   justPlayedStar = true;
		        	   appendTileImage(); //affixes tile to board bitmap
		        	   tileToDrag.setX(-100);
		 			   tileToDrag.setY(-100);
		        	   starTileDialog.dismiss();
		        	   invalidate(); //repaint
		           }
	        	});   
	        return tv;
	    }
	}

	/**
	 * Copies the drop tile's pixels into rawBoard at cell (gridLocX, gridLocY), then rebuilds
	 * scaledBoard and sets moveMade. For a star tile (justPlayedStar) the chosen letter's bitmap
	 * is used instead, and an 11x12dp corner mark goes at the cell's bottom-left. The source
	 * bitmaps must be at least 40dp square, or getPixels throws.
	 */
	public static void appendTileImage()
	{	
		// Buffer for one cell; e.g. 6400 ints at scale 2 (80x80).
		int[] letterPixels = new int[(int) (40*scale*40*scale)];
		int[] starCornerPixels = new int[(int) (11*scale*12*scale)];
		if(justPlayedStar)
		{
			Bitmap tempBitmap = getLetterBitmap(tileToDrag.getStarVal());
			tempBitmap.getPixels(letterPixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
			Bitmap starCornerBitmap = loadBitmap(r.getDrawable(R.drawable.star_corner));
			starCornerBitmap.getPixels(starCornerPixels, 0, (int)(11*scale), 0, 0, (int)(11*scale), (int)(12*scale));
			starsThisTurnCounter++;
		}
		else
			tileToDrag.getBitmapWithBack().getPixels(letterPixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
		// rawBoard is backed up to lastRawBoard before the edit; if recycling or copying throws, a
		// GC is requested and the copy retried once.
		try
		{
			lastRawBoard.recycle();
			lastRawBoard = Bitmap.createBitmap(rawBoard);
		}
		catch(Exception e)
		{
			System.gc();
			lastRawBoard = Bitmap.createBitmap(rawBoard);
		}
		// The row stride and cell size are both scaledTileH, matching the stride used by getPixels
		// above.
		rawBoard.setPixels(letterPixels, 0, scaledTileH, gridLocX*scaledTileH, gridLocY*scaledTileH, scaledTileH, scaledTileH);
		if(justPlayedStar)
		{
		// The corner's top is 12dp above the cell's bottom edge.
		rawBoard.setPixels(starCornerPixels, 0, (int)(11*scale), gridLocX*scaledTileH, gridLocY*scaledTileH+(scaledTileH-(int)(12*scale)), (int)(11*scale), (int)(12*scale));
		}
		// A new scaledBoard is made after each edit; the previous one is not recycled here.
		scaledBoard = Bitmap.createScaledBitmap(rawBoard, scaledBoardH, scaledBoardH, false);
		moveMade = true;
		justPlayedStar = false;
	}
	
	/**
	 * Returns the board to the turn's start: rawBoard from startRawBoard, boardState from
	 * startBoardState, all rack tiles back on the rack and no placed tiles. Both snapshots come
	 * from updateGameState, so it must have run.
	 */
	public void undoAllMoves()
	{
		// A copy, so the snapshot survives for later undos.
		rawBoard = Bitmap.createBitmap(startRawBoard);
		scaledBoard = Bitmap.createScaledBitmap(rawBoard, scaledBoardH, scaledBoardH, false);
		myRack.putAllTilesOnRack();
		moveMade = false;
		justPlayedStar = false;
		starVals = startStarVals;
		starValsThisTurn = "";
		starsThisTurnCounter = 0;
		// A fresh array, so boardState is no longer the array obtained from the activity in
		// updateGameState.
		boardState = new char[15][15];
		for(int i = 0; i < 15; i++)
		{
			for(int j = 0; j < 15; j++)
			{
				
				boardState[i][j] = startBoardState[i][j];
				placedTiles[i][j] = 99; //no tile stays placed
			}
		}
		invalidate();
	}
	
	//pulls current game data from GameActivity to update view display
	public void updateGameState()
	{
		// Reads every value from GameActivity, snapshots the board into startBoardState and
		// starVals into startStarVals for undo, clears placedTiles and rebuilds the board image;
		// buildBoardImage needs boardState and starVals set first.
		gameState = myGameActivity.getGameState();
		myScore = myGameActivity.getMyScore();
		oppScore = myGameActivity.getOppScore();
		myName = myGameActivity.getMyName();
		oppName = myGameActivity.getOppName();
		myRack = myGameActivity.getMyRack();
		boardState = myGameActivity.getBoardState();
		tilesRemaining = myGameActivity.getTilesRemaining();
		triesRemaining = myGameActivity.getTriesRemaining();
		oppTilesRemaining = myGameActivity.getOppTilesRemaining();
		// Copied cell by cell, so later edits to boardState leave the snapshot alone.
		startBoardState = new char[15][15];
		for(int i = 0; i < 15; i++)
		{
			for(int j = 0; j < 15; j++)
			{
				
				startBoardState[i][j] = boardState[i][j];
				
			}
		}
		starVals = myGameActivity.getStarVals();
		startStarVals = starVals;
		starCounter = 0;
		// the new rack holds no placed tiles
		moveMade = false;
		//set all placedTiles to 99
		for(int i = 0; i < 15; i++)
		{
			for(int j = 0; j < 15; j++)
			{
				placedTiles[i][j] = 99;
			}
		}
		
		buildBoardImage();
		invalidate();
	}
	
	//Recycles the board and display bitmaps
	public void recycleBitmaps()
	{
		// Recycles seven bitmaps, after which the view cannot draw; startRawBoard is null until
		// updateGameState has run, so this must come after it.
		background.recycle();
		rawBoard.recycle();
		lastRawBoard.recycle();
		startRawBoard.recycle();
		scaledBoard.recycle();
		greenLight.recycle();
		redLight.recycle();
	}
	
	//generates the move argument string based on Rack's played tiles
	public String playTiles()
	{
		// Validates this turn's tiles and returns the request string. If the placement breaks a
		// rule, it shows an alert and returns an empty string. The rules: tiles in one row or
		// column, no empty cell between them, at least one tile (two on the first move), touching
		// a pre-turn letter unless it is the first move, and covering the centre on the first
		// move.
		String moveString = "";
		ArrayList<Integer> xMoves = new ArrayList<Integer>();  //holds x-values of tiles
		ArrayList<Integer> yMoves = new ArrayList<Integer>();  //holds y-values of tiles
		int playedTileCount = 0; //The amount of played tiles during this turn
		
		for(int i = 0; i < myRack.getSize(); i++)
		{
			// A tile counts as placed when its board column is below (int)(100*scale); placed
			// cells use columns 0 to 14.
			if(myRack.getTile(i).getBoardCoordX() < (int)(100*scale))  //if tile has been played
			{
				// yMoves receives the column and xMoves the row, which is why the request's x
				// comes from yMoves and y from xMoves.
				yMoves.add(myRack.getTile(i).getBoardCoordX());
				xMoves.add(myRack.getTile(i).getBoardCoordY());
				playedTileCount++;
				System.out.println("TILE PLAYED LETTER VAL: " + myRack.getTile(i).getLetter() + "  STAR VAL: " + myRack.getTile(i).getStarVal());
			}
		}
		
		// The first move is one where the pre-turn board has no letters at all.
		boolean firstMove = true; //checks to see if this is the first move, requires it to touch center
		boolean tooShort = false;
		for(int i = 0; i < 15; i++)
		{
			for(int j = 0; j < 15; j++)
			{
				if(startBoardState[i][j] != '-')
					firstMove = false;
			}
		}
		
		// An empty play is always too short; on the first move a single tile is too.
		if(firstMove && playedTileCount < 2)
			tooShort = true;	//if word can't be at least 2 letters long
		else if(playedTileCount == 0)
			tooShort = true;	//if word doesn't include at least one new letter
		
		boolean playedInCenter = false;
		boolean firstMoveNotInCenter = false;
		// The centre cell is row 7, column 7.
		for(int i = 0; i < xMoves.size(); i++)
		{
			if(xMoves.get(i) == 7 && yMoves.get(i) == 7)
				playedInCenter = true;
		}
		if(firstMove && !playedInCenter)
			firstMoveNotInCenter = true;
		
		
		// One placed tile next to a pre-turn letter makes the whole play count as connected;
		// startBoardState is used, so letters placed this turn do not count.
		boolean adjacent = false; //checks if each tile is adjacent to an existing tile
		if(!firstMove)
		{
			for(int i = 0; i < xMoves.size(); i++)
			{
				if(xMoves.get(i)>0)
				{
					if(startBoardState[xMoves.get(i)-1][yMoves.get(i)] != '-')
						adjacent = true;
				}
				if(xMoves.get(i)<14)
				{
					if(startBoardState[xMoves.get(i)+1][yMoves.get(i)] != '-')
						adjacent = true;
				}
				if(yMoves.get(i)>0)
				{
					if(startBoardState[xMoves.get(i)][yMoves.get(i)-1] != '-')
						adjacent = true;
				}
				if(yMoves.get(i)<14)
				{
					if(startBoardState[xMoves.get(i)][yMoves.get(i)+1] != '-')
						adjacent = true;
				}
			}
		}
		else
			adjacent = true;
		
		String playDir = "none";
		
		//if played tiles are not in a straight line, invalid move
		boolean lineX = true;
		boolean lineY = true;
		for(int i = 0; i < xMoves.size(); i++)
		{
			System.out.println("MOVE " + i + ": (" + xMoves.get(i) + "," + yMoves.get(i) + ")");
		}
		// Sorting the lists independently breaks the row/column pairs; that is harmless for a
		// straight play, where one list holds a single repeated value.
		Collections.sort(xMoves);
		Collections.sort(yMoves);
		
		// Differing rows mean the tiles run down a column ("vertical"); differing columns mean
		// along a row ("horizontal"). One tile leaves both flags true and playDir "none".
		for(int i = 0; i < xMoves.size() - 1; i++)
		{
			// != compares Integer objects; values 0 to 14 come from Integer.valueOf's cache, so
			// equal values are the same object here.
			if(xMoves.get(i) != xMoves.get(i+1))
			{
				lineX = false;
				playDir = "vertical";
			}
			if(yMoves.get(i) != yMoves.get(i+1))
			{
				lineY = false;
				playDir = "horizontal";
			}
		}
		System.out.println("playDir: " + playDir);
		
		boolean gap = false;
		// tooShort guards the get(0) calls below against empty lists.
		if(!tooShort)
		{
			int playLengthHoriz = yMoves.get(yMoves.size()-1)-yMoves.get(0);
			int playLengthVert = xMoves.get(xMoves.size()-1)-xMoves.get(0);
			if(playDir.equals("horizontal"))
			{
				// Scans from the first tile's column up to, but not including, the last, in the
				// current boardState, so pre-turn letters may fill the space between tiles. E.g.
				// with tiles in row 7 at columns 3 and 6, columns 3, 4 and 5 are checked, and an
				// empty 4 or 5 sets gap.
				for(int i = yMoves.get(0); i < yMoves.get(0)+playLengthHoriz; i++)
				{
					if(boardState[xMoves.get(0)][i] == '-')
						gap = true;
				}
			}
			if(playDir.equals("vertical"))
			{
				for(int i = xMoves.get(0); i < xMoves.get(0)+playLengthVert; i++)
				{
					if(boardState[i][yMoves.get(0)] == '-')
						gap = true;
				}
			}
		}
		
		System.out.println("XMOVES SIZE: " + xMoves.size());
		// Letters are gathered in board order: for each sorted column (or row), every rack tile at
		// that column (or row) is appended, and each star tile adds its chosen letter to
		// starValsThisTurn in the same order. This runs even for a play about to be rejected.
		StringBuffer tilesPlayed = new StringBuffer();
		if(playDir.equals("horizontal"))
		{
			for(int i = 0; i < yMoves.size(); i++) //for each played tile
			{
				for(int j = 0; j < myRack.getSize(); j++) //for each tile in the rack
				{
					if(myRack.getTile(j).getBoardCoordX() == yMoves.get(i)) //if a tile with the y-coord exists
					{
						tilesPlayed.append(myRack.getTile(j).getLetter());
						System.out.println("horizontal: " + myRack.getTile(j).getLetter());
						//records star tile value
						if(myRack.getTile(j).getLetter() == '_')
						{
							StringBuffer tempStarVals = new StringBuffer(starValsThisTurn);
							tempStarVals.append(myRack.getTile(j).getStarVal());
							starValsThisTurn = tempStarVals.toString();
						}
					}
				}
			}
		}
		else if(playDir.equals("vertical"))
		{
			for(int i = 0; i < xMoves.size(); i++)
			{
				for(int j = 0; j < myRack.getSize(); j++) //for each tile in the rack
				{
					if(myRack.getTile(j).getBoardCoordY() == xMoves.get(i)) //if a tile with the x-coord exists
					{
						tilesPlayed.append(myRack.getTile(j).getLetter());
						//records star tile value
						if(myRack.getTile(j).getLetter() == '_')
						{
							StringBuffer tempStarVals = new StringBuffer(starValsThisTurn);
							tempStarVals.append(myRack.getTile(j).getStarVal());
							starValsThisTurn = tempStarVals.toString();
						}
					}
				}
			}
		}
		else if(playDir.equals("none"))
		{
			for(int i = 0; i < yMoves.size(); i++) //for each played tile
			{
				for(int j = 0; j < myRack.getSize(); j++) //for each tile in the rack
				{
					if(myRack.getTile(j).getBoardCoordX() == yMoves.get(i)) //if a tile with the y-coord exists
					{
						tilesPlayed.append(myRack.getTile(j).getLetter());
						//records star tile value
						if(myRack.getTile(j).getLetter() == '_')
						{
							StringBuffer tempStarVals = new StringBuffer(starValsThisTurn);
							tempStarVals.append(myRack.getTile(j).getStarVal());
							starValsThisTurn = tempStarVals.toString();
						}
					}
				}
			}
		}
		
		if((lineX || lineY) && !gap && !tooShort && adjacent && !firstMoveNotInCenter)
        { //valid play
			// Any rack index in placedTiles whose tile is a star sets playedStarThisTurn, which
			// adds the &blank parameter.
			for(int i = 0; i < 15; i++)
			{
				for(int j = 0; j < 15; j++)
				{
					if(placedTiles[i][j] != 99)
					{
						if(myRack.getTile(placedTiles[i][j]).getLetter() == '_')
							playedStarThisTurn = true;
					}
				}
			}
			
			if(playedStarThisTurn)
			{
				if(playDir.equals("none"))
				{
					// A single tile gets no orientation parameter.
					moveString = "&turn=play&x=" + yMoves.get(0).toString() + "&y=" + xMoves.get(0).toString() + "&tiles=" + tilesPlayed.toString() + "&blank=" + starValsThisTurn;
				}
				else
				{
					// Same layout as the no-star case, with the chosen star letters appended as
					// &blank.
					moveString = "&turn=play&x=" + yMoves.get(0).toString() 
					+ "&y=" + xMoves.get(0).toString() + "&orientation=" 
					+ playDir + "&tiles=" + tilesPlayed.toString() + "&blank=" + starValsThisTurn;
				}
				playedStarThisTurn = false;
			}
			else
			{
				if(playDir.equals("none"))
				{
					moveString = "&turn=play&x=" + yMoves.get(0).toString() + "&y=" + xMoves.get(0).toString() + "&tiles=" + tilesPlayed.toString();
				}
				else
				{
					// E.g. C, A, T in row 7 at columns 7, 8 and 9 on the first move give
					// "&turn=play&x=7&y=7&orientation=horizontal&tiles=CAT".
					moveString = "&turn=play&x=" + yMoves.get(0).toString() 
					+ "&y=" + xMoves.get(0).toString() + "&orientation=" 
					+ playDir + "&tiles=" + tilesPlayed.toString();
				}
			}
        }
		else
		{
			//invalid play
			System.out.println("LINEX: " + lineX);
			System.out.println("LINEY: " + lineY);
			System.out.println("GAP: " + gap);
			System.out.println("TOOSHORT: " + tooShort);
			System.out.println("ADJACENT: " + adjacent);
			System.out.println("FIRSTMOVENOTINCENTER: " + firstMoveNotInCenter);
			// The message is picked in the order straight line, gap, length, connection, centre,
			// so only the first failing rule is reported.
			String alertMsg = "Illegal move.";
			if(!lineX && !lineY)
			{
				alertMsg = "Invalid Play: Tiles must be placed in a straight line.";
			}
			else if(gap)
			{
				alertMsg = "Invalid Play: Cannot have spaces between played tiles.";
			}
			else if(tooShort)
			{
				alertMsg = "Invalid Play: Words must be at least 2 letters long.";
			}
			else if(!adjacent)
			{
				alertMsg = "Invalid Play: Tiles must connect to ones on the board.";
			}
			else if(firstMoveNotInCenter)
			{
				alertMsg = "Invalid Play: First play must intersect center space.";
			}
			
			// Modal alert, closed only through OK.
			AlertDialog.Builder builder = new AlertDialog.Builder(myGameActivity);
			builder.setMessage(alertMsg)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		System.out.println("MOVE STRING: " + moveString);
		// Cleared in both outcomes, so the next call starts with no star letters.
		starValsThisTurn = "";
		starsThisTurnCounter = 0;
		return moveString;
	}

	/**
	 * Rebuilds rawBoard from the plain board drawable and paints a letter bitmap into every
	 * non-'-' cell of boardState, then saves startRawBoard and scaledBoard. Cells must hold '-',
	 * '_' or 'A' to 'Z', because getLetterBitmap returns null for anything else.
	 */
	private void buildBoardImage()
	{
		//releases previous board bitmaps
    	if(rawBoard != null)
    		rawBoard.recycle();
    	if(startRawBoard != null)
    		startRawBoard.recycle();
    	if(scaledBoard != null)
    		scaledBoard.recycle();

		rawBoard = loadBitmap(r.getDrawable(R.drawable.board), FAST_BITMAP_CONFIG);
		rawBoard = Bitmap.createScaledBitmap(rawBoard, rawBoard.getWidth(), rawBoard.getHeight(), false);
		System.out.println("IS MUTABLE: " + rawBoard.isMutable());
		starCounter = 0;
		// i is the row and j the column, so pixels go to (j*tile, i*tile), and '_' cells consume
		// starVals in row-major order.
		for(int i = 0; i < 15; i++)
		{
			for(int j = 0; j < 15; j++)
			{
				if(boardState[i][j] != '-')
				{
					int[] letterPixels = new int[scaledTileH*scaledTileH];
					int[] starCornerPixels = new int[(int) (11*scale*12*scale)];
					// Each '_' cell takes the next char of starVals, so starVals needs at least
					// one char per star cell or charAt throws; the cell shows the chosen letter
					// plus the corner mark.
					if(boardState[i][j] == '_')
					{
						//append letter from starVal
						Bitmap tempBitmap = getLetterBitmap(starVals.charAt(starCounter));
						tempBitmap.getPixels(letterPixels, 0, scaledTileH, 0, 0, scaledTileH, scaledTileH);
						Bitmap starCornerBitmap = BitmapFactory.decodeResource(myGameActivity.getResources(),  R.drawable.star_corner);
						starCornerBitmap.getPixels(starCornerPixels, 0, (int)(11*scale), 0, 0, (int)(11*scale), (int)(12*scale));
						rawBoard.setPixels(letterPixels, 0, scaledTileH, j*scaledTileH, i*scaledTileH, scaledTileH, scaledTileH);
						rawBoard.setPixels(starCornerPixels, 0, (int)(11*scale), j*scaledTileH, i*scaledTileH+(scaledTileH-(int)(12*scale)), (int)(11*scale), (int)(12*scale));
						starCounter++;
					}
					else
					{
						//append letter from boardState
						Bitmap tempBitmap = getLetterBitmap(boardState[i][j]);
						tempBitmap.getPixels(letterPixels, 0, scaledTileH, 0, 0, scaledTileH, scaledTileH);
						rawBoard.setPixels(letterPixels, 0, scaledTileH, j*scaledTileH, i*scaledTileH, scaledTileH, scaledTileH);
					}
				}
			}
		}
		// Reset so the index starts at zero for the next rebuild.
		starCounter = 0;
		// Snapshot for undoAllMoves, taken before any tile of the new turn is placed.
		startRawBoard = Bitmap.createBitmap(rawBoard);
		scaledBoard = Bitmap.createScaledBitmap(rawBoard, scaledBoardH, scaledBoardH, false);
		
	}
	
	/**
	 * Builds a new bitmap from the letter's drawable on every call; it accepts uppercase A to Z or
	 * '_' for the star tile, and any other char gives null.
	 */
	private static Bitmap getLetterBitmap(char letter)
	{
		Bitmap bitmapToDraw = null;
		if(letter == 'A')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_a_wback));
		if(letter == 'B')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_b_wback));
		if(letter == 'C')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_c_wback));
		if(letter == 'D')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_d_wback));
		if(letter == 'E')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_e_wback));
		if(letter == 'F')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_f_wback));
		if(letter == 'G')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_g_wback));
		if(letter == 'H')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_h_wback));
		if(letter == 'I')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_i_wback));
		if(letter == 'J')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_j_wback));
		if(letter == 'K')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_k_wback));
		if(letter == 'L')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_l_wback));
		if(letter == 'M')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_m_wback));
		if(letter == 'N')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_n_wback));
		if(letter == 'O')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_o_wback));
		if(letter == 'P')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_p_wback));
		if(letter == 'Q')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_q_wback));
		if(letter == 'R')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_r_wback));
		if(letter == 'S')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_s_wback));
		if(letter == 'T')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_t_wback));
		if(letter == 'U')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_u_wback));
		if(letter == 'V')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_v_wback));
		if(letter == 'W')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_w_wback));
		if(letter == 'X')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_x_wback));
		if(letter == 'Y')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_y_wback));
		if(letter == 'Z')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_z_wback));
		if(letter == '_')
			bitmapToDraw = loadBitmap(r.getDrawable(R.drawable.letter_star_wback));
		return bitmapToDraw;
	}
	
	/**
	 * Whether any tile has been affixed since the last updateGameState or undoAllMoves.
	 */
	public boolean getMoveMade()
	{
		return moveMade;
	}

	/**
	 * Lists each rejected word on its own line under a heading, followed by the two-invalid-plays
	 * warning, in a modal alert closed by OK.
	 */
	public void showInvalidWordsPlayedAlert(ArrayList<String> playedWordList) 
	{
		StringBuffer alertTextBuffer = new StringBuffer();
		alertTextBuffer.append("At least one of your words was not in the WordWise dictionary:\n\n");
		for(int i = 0; i < playedWordList.size(); i++)
		{
			alertTextBuffer.append(playedWordList.get(i) + "\n");
		}
		alertTextBuffer.append("\nIf you play two consecutive invalid words, you lose a turn.");
		AlertDialog.Builder builder = new AlertDialog.Builder(myGameActivity);
		builder.setMessage(alertTextBuffer.toString())
	       .setCancelable(false)
	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows each word made on its own line, followed by the turn score exactly as passed in, in a
	 * modal alert closed by OK.
	 */
	public void showValidWordPlayedAlert(ArrayList<String> playedWordList, String newTotalTurnScore) 
	{
		StringBuffer alertTextBuffer = new StringBuffer();
		alertTextBuffer.append("Words made this turn:\n\n");
		StringBuffer wordListBuffer = new StringBuffer();
		
		for(int i = 0; i < playedWordList.size(); i++)
		{
			alertTextBuffer.append(playedWordList.get(i) + "\n");
			wordListBuffer.append(playedWordList.get(i) + ", ");
		}
		alertTextBuffer.append("\n\nTotal turn score: " + newTotalTurnScore);

		AlertDialog.Builder builder = new AlertDialog.Builder(myGameActivity);
		builder.setMessage(alertTextBuffer.toString())
	       .setCancelable(false)
	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Builds a new untitled dialog from star_tile_dialog holding the letter grid. The star value
	 * is preset to 'A' before the grid appears, and a cell click overwrites it and affixes the
	 * tile. The OK button, wired to affix the current value, is hidden.
	 */
	private void showStarTileDialog()
	{
		starTileDialog = new Dialog(myGameActivity);
		starTileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		starTileDialog.setContentView(R.layout.star_tile_dialog);
    	GridView letterGrid = (GridView) starTileDialog.findViewById(R.id.letter_grid);
    	tileToDrag.setStarVal('A');
        LetterGridAdapter letterGridArrayAdapter = new LetterGridAdapter(myGameActivity);
        letterGrid.setAdapter(letterGridArrayAdapter);
        letterGrid.setClickable(true);
        
        Button okButton = (Button) starTileDialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				justPlayedStar = true;
				appendTileImage(); //affixes tile to board bitmap
	        	tileToDrag.setX(-100);
				tileToDrag.setY(-100);
				starTileDialog.dismiss();
			    invalidate();
			}
		});
		okButton.setVisibility(View.GONE); //hides OK button
        starTileDialog.show();
	}
	
	/**
	 * Repaints cell (movedX, movedY) of rawBoard with the empty-cell graphic its bonusTileState
	 * code selects, then rebuilds scaledBoard. E.g. lifting a tile off the centre cell, code 5,
	 * restores spaceCenter. If the backup, write or rescale throws, a GC is requested and all
	 * three steps are repeated once.
	 */
	private void restoreSpace()
	{
		//creates imaging for bonus spaces
		int[] spacePixels = new int[(int) (40*scale*40*scale)]; //space needs to be replaced
		
		// bonusTileState is [row][column], so movedY comes first.
		if(bonusTileState[movedY][movedX] == 1)
			space2L.getPixels(spacePixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
		else if(bonusTileState[movedY][movedX] == 2)
			space3L.getPixels(spacePixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
		else if(bonusTileState[movedY][movedX] == 3)
			space2W.getPixels(spacePixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
		else if(bonusTileState[movedY][movedX] == 4)
			space3W.getPixels(spacePixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
		else if(bonusTileState[movedY][movedX] == 5)
			spaceCenter.getPixels(spacePixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
		else
			space.getPixels(spacePixels, 0, (int)(40*scale), 0, 0, (int)(40*scale), (int)(40*scale));
		
		try {
			lastRawBoard = Bitmap.createBitmap(rawBoard);
			rawBoard.setPixels(spacePixels, 0, scaledTileH, movedX*scaledTileH, movedY*scaledTileH, scaledTileH, scaledTileH);
			scaledBoard = Bitmap.createScaledBitmap(rawBoard, scaledBoardH, scaledBoardH, false);
		} catch(Exception e)
		{
			System.gc();
			lastRawBoard = Bitmap.createBitmap(rawBoard); 
			rawBoard.setPixels(spacePixels, 0, scaledTileH, movedX*scaledTileH, movedY*scaledTileH, scaledTileH, scaledTileH);
			scaledBoard = Bitmap.createScaledBitmap(rawBoard, scaledBoardH, scaledBoardH, false);
		}
		
	}
	
	/**
	 * Fills the empty-cell graphic codes, [row][column], that restoreSpace reads; every cell not
	 * listed stays 0.
	 */
	private void buildBonusTileState()
	{
		for(int i = 0; i < 15; i++)
		{
			for(int j = 0; j < 15; j++)
			{				
				bonusTileState[i][j] = 0;
			}
		}
		// Code 5 marks only the centre cell.
		bonusTileState[7][7] = 5;
		bonusTileState[0][1] = 4;
		bonusTileState[0][8] = 4;
		bonusTileState[0][11] = 1;
		bonusTileState[1][2] = 1;
		bonusTileState[1][7] = 3;
		bonusTileState[1][14] = 4;
		bonusTileState[2][3] = 3;
		bonusTileState[2][6] = 1;
		bonusTileState[2][9] = 2;
		bonusTileState[2][13] = 1;
		bonusTileState[3][0] = 1;
		bonusTileState[3][4] = 2;
		bonusTileState[3][10] = 1;
		bonusTileState[3][12] = 3;
		bonusTileState[4][3] = 1;
		bonusTileState[4][5] = 3;
		bonusTileState[4][11] = 2;
		bonusTileState[5][2] = 2;
		bonusTileState[5][6] = 1;
		bonusTileState[5][10] = 3;
		bonusTileState[6][0] = 4;
		bonusTileState[6][9] = 1;
		bonusTileState[6][12] = 1;
		bonusTileState[7][1] = 3;
		bonusTileState[7][13] = 3;
		bonusTileState[8][2] = 1;
		bonusTileState[8][5] = 1;
		bonusTileState[8][14] = 4;
		bonusTileState[9][4] = 3;
		bonusTileState[9][8] = 1;
		bonusTileState[9][12] = 2;
		bonusTileState[10][3] = 2;
		bonusTileState[10][9] = 3;
		bonusTileState[10][11] = 1;
		bonusTileState[11][2] = 3;
		bonusTileState[11][4] = 1;
		bonusTileState[11][10] = 2;
		bonusTileState[11][14] = 1;
		bonusTileState[12][1] = 1;
		bonusTileState[12][5] = 2;
		bonusTileState[12][8] = 1;
		bonusTileState[12][11] = 3;
		bonusTileState[13][0] = 4;
		bonusTileState[13][7] = 3;
		bonusTileState[13][12] = 1;
		bonusTileState[14][3] = 1;
		bonusTileState[14][6] = 4;
		bonusTileState[14][13] = 4;
	}
	
	/**
	 * Only the value 1 enables sound or vibration; any other number disables it.
	 */
	public void setOptions(int newSoundEnabled, int newVibrateEnabled)
	{
		if(newSoundEnabled == 1)
			mySoundEnabled = true;
		else
			mySoundEnabled = false;
		
		if(newVibrateEnabled == 1)
			myVibrateEnabled = true;
		else
			myVibrateEnabled = false;
		
	}
}
