package nl.solvotra.wisensys.sensorgraph.database;

/**
 * Holds a table name together with the names of its indexes
 */
class DBTableIndexes
{
	public final String tableName;
	public final String[] tableIndexes;
	
	/**
	 * The array is stored as given, not copied, so later changes made by the caller show through.
	 */
	public DBTableIndexes(String tableName, String[] tableIndexes)
	{
		this.tableName = tableName;
		this.tableIndexes = tableIndexes;
	}
}
