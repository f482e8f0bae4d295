/*
 * Orders GameListItem objects by comparing their date strings with String.compareTo, so the order
 * is ascending and lexicographic. Any argument that is not a GameListItem throws
 * ClassCastException at the cast.
 */
package com.lorbevex;

import java.util.Comparator;

/*
 * GameListDescComparatorDate
 * 
 * Comparator for GameListItem objects, ordering them by game date.
 * 
 */

public class GameListDescComparatorDate implements Comparator<Object>
{
    public int compare( Object o1, Object o2 )
    {
            GameListItem gli1 = (GameListItem)o1 ;
            GameListItem gli2 = (GameListItem)o2 ;
            
            String gameDate1 = gli1.getGameDate() ;
            String gameDate2 = gli2.getGameDate() ;
            return gameDate1.compareTo(gameDate2) ;
            
    }
}
