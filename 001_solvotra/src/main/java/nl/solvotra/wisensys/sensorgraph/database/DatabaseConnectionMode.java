/*
 * Lists the two connection strategies, each paired with an integer code and a translation key.
 * getMode maps a stored integer back to a constant, and toString shows the translated description.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import nl.solvotra.translation.Translation;

public enum DatabaseConnectionMode
{	
	TRY_EMBEDDED_FIRST (0,"databaseconnectionmode_trylocalfirst"),
	TRY_CLIENT_FIRST   (1,"databaseconnectionmode_connectremote");
	
	public final int mode;
	public final String keyDescription;
	
	DatabaseConnectionMode(int mode, String keyDescription)
	{
		this.mode = mode;
		this.keyDescription = keyDescription;
	}
	
	/**
	 * getMode(1) returns TRY_CLIENT_FIRST. Any code without a matching constant, such as 5, falls
	 * through to the default below.
	 */
	public static DatabaseConnectionMode getMode(int modeInt)
	{
		for (DatabaseConnectionMode mode : DatabaseConnectionMode.values())
		{
			if (mode.mode == modeInt)
			{
				return mode;
			}
		}
		
		// Default to embedded-first
		return DatabaseConnectionMode.TRY_EMBEDDED_FIRST;
	}
	
	public String toString()
	{
		return Translation.get(this.keyDescription);
	}
}
