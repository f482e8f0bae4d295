package com.lorbevex;

// GameListItem
// Class for GameList Items

public class GameListItem 
{
	
	private String gameDesc ;
	private String gameKey ;
	private String gameDate ;
	private int gameState ;

	
	public GameListItem(int newGameState, String newGameDesc, String newGameKey, String newGameDate) 
	{
		        gameState = newGameState ;
		        gameDesc = newGameDesc ;
		        gameKey = newGameKey ;
		        gameDate = newGameDate ;

	    }
			 
			// getGameState()
			// Returns state of game
			
			public int getGameState()
			{
				return gameState ;
			}
			
			// getGameDesc()
			// Returns description of game
			
			public String getGameDesc()
			{
				return gameDesc ;
			}
			
			// getGameKey()
			// Returns key of game
			
			public String getGameKey()
			{
				return gameKey ;
			}
			
			// getGameDate()
			// Returns date of game
			
			public String getGameDate()
			{
				return gameDate ;
			}
	
} // Class
