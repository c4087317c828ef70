/*
 * Enumerates the embedded database drivers. Each has an integer code, a lookup that falls back to
 * DEFAULT, and a display name; currently only Apache Derby exists.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import nl.solvotra.translation.Translation;

public enum DatabaseEmbeddedDriver
{
	APACHE_DERBY (0);
	
	public static final DatabaseEmbeddedDriver DEFAULT = DatabaseEmbeddedDriver.APACHE_DERBY;
	
	public final int mode;
	
	DatabaseEmbeddedDriver(int mode)
	{
		this.mode = mode;
	}
	
	/**
	 * A linear scan matches the code. getEmbeddedDriver(0) gives APACHE_DERBY, and an unmatched
	 * value such as 3 also gives DEFAULT, which is APACHE_DERBY.
	 */
	public static DatabaseEmbeddedDriver getEmbeddedDriver(int searchMode)
	{
		DatabaseEmbeddedDriver result = DatabaseEmbeddedDriver.DEFAULT;
		for (DatabaseEmbeddedDriver driver : DatabaseEmbeddedDriver.values())
		{
			if (driver.mode == searchMode)
			{
				result = driver;
				break;
			}
		}
		
		return result;
	}
	
	public String toString()
	{
		String result;
		
		switch (this)
		{
			case APACHE_DERBY:
				result = "JavaDB/Apache Derby";
				break;
			default:
				// Only a constant without its own case would get the translated "na" text.
				result = Translation.get("na");
		}
		
		return result;
	}
}
