/*
 * Orders GameListItem objects by integer game state in ascending order, returning -1, 1 or 0
 * explicitly instead of subtracting. Both arguments are cast to GameListItem, so any other type
 * throws ClassCastException.
 */
package com.lorbevex;

import java.util.Comparator;

/*
 * GameListDescComparatorState
 * 
 * Comparator for GameListItem objects, ordering them by game state.
 * 
 */

public class GameListDescComparatorState implements Comparator<Object>
{
    public int compare( Object o1, Object o2 )
    {
            GameListItem gli1 = (GameListItem)o1 ;
            GameListItem gli2 = (GameListItem)o2 ;
            
            int gameState1 = gli1.getGameState() ;
            int gameState2 = gli2.getGameState() ;
            
    	    if (gameState1 < gameState2)
    	    	return -1 ;
    	    else if (gameState1 > gameState2)
    	    	return 1 ;
    	    else
    	    	return 0 ;
    }
}
