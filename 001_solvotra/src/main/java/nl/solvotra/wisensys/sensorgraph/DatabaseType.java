package nl.solvotra.wisensys.sensorgraph;

/**
 * The database chosen in the settings (USEDATABASE): the built-in database or an external server.
 */
public enum DatabaseType
{
	/**
	 * A missing setting reads as 0, so BUILTIN must keep type 0.
	 */
	BUILTIN  (0),
	EXTERNAL (1);
	
	public static final DatabaseType DEFAULT = DatabaseType.BUILTIN;
	
	public final int type;
	
	DatabaseType(int type)
	{
		this.type = type;
	}
	
	/**
	 * A searchType with no matching constant yields DEFAULT, never null.
	 */
	public static DatabaseType getDatabaseType(int searchType)
	{
		DatabaseType result = DatabaseType.DEFAULT;
		for (DatabaseType databaseType : DatabaseType.values())
		{
			if (databaseType.type == searchType)
			{
				result = databaseType;
				break;
			}
		}
		
		return result;
	}
}
