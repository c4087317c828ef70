/*
 * Enumerates the external database servers. Each has an integer code, a lookup that falls back to
 * MYSQL, and a fixed display label; the translated "na" is used only for a constant without a
 * case.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import nl.solvotra.translation.Translation;

public enum DatabaseExternalDriver
{
	POSTGRESQL (0),
	MYSQL      (1);
	
	public static final DatabaseExternalDriver DEFAULT = DatabaseExternalDriver.MYSQL;
	
	public final int mode;
	
	DatabaseExternalDriver(int mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Returns the first constant whose code matches. getDriver(0) gives POSTGRESQL, while
	 * getDriver(7), having no match, gives the default MYSQL.
	 */
	public static DatabaseExternalDriver getDriver(int searchMode)
	{
		DatabaseExternalDriver result = DatabaseExternalDriver.DEFAULT;
		for (DatabaseExternalDriver driver : DatabaseExternalDriver.values())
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
			case POSTGRESQL:
				result = "PostgreSQL";
				break;
			case MYSQL:
				result = "MySQL/MariaDB (LGPL-licensed MariaDB connector, recommended)";
				break;
			default:
				result = Translation.get("na");
		}
		
		return result;
	}
}
