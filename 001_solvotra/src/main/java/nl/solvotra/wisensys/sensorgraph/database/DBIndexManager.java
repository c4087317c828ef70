/*
 * Checks which of the expected indexes exist in the connected database by reading JDBC metadata,
 * and sums the result up as an IndexState. The names in INDEXES are the five that recreateIndices
 * creates in both database classes. A per-version skip flag in the root settings cuts the check
 * short: skipCurrentVersion stores the running version, and while it matches,
 * getCurrentIndexesState reports SKIP_THIS_VERSION.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphFlags;
import nl.solvotra.wisensys.sensorgraph.Settings;

public class DBIndexManager {

    /**
     * Table names are written in lower case; getCurrentIndexesState upper-cases them for Derby.
     */
    public static final DBTableIndexes[] INDEXES = {
        new DBTableIndexes("sensor", new String[]{"sensor_index_1"}),
        new DBTableIndexes("sensor_data_channel", new String[]{"sensor_data_channel_index_1"}),
        new DBTableIndexes("sensor_data", new String[]{"sensor_data_index_1", "sensor_data_index_2", "sensor_data_index_3"})};

    /**
     * Looks up each index name on its own, scanning the table's index list for a case-insensitive
     * match. All five found gives UP_TO_DATE, some gives NEED_UPDATE and none gives NEED_CREATE.
     * For example, only sensor_index_1 and sensor_data_channel_index_1 present gives NEED_UPDATE.
     * A null connection or null metadata, or any exception, leaves ERROR.
     */
    public static IndexState getCurrentIndexesState(DB db, Connection connection) {
        DatabaseMetaData dmd = null;
        IndexState state = IndexState.ERROR;
        ResultSet rs = null;
        String schemaName = "SENSORGRAPH";
        boolean someFound = false;
        boolean notFound = false;
        boolean upperCase = true; // Default for apache derby

        try {
            if (!shouldSkip()) {
                if (connection != null) {
                    // Derby stores unquoted names in upper case, and its tables live in the schema
                    // of user sensorgraph. Any other database uses the configured MySQL database
                    // name as the schema and keeps the names as written.
                    if (!(db instanceof DBApacheDerby)) {
                        schemaName = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLDATABASE);
                        upperCase = false;
                    }

                    dmd = connection.getMetaData();
                    if (dmd != null) {
                        for (DBTableIndexes dbTableIndexes : INDEXES) {
                            for (String index : dbTableIndexes.tableIndexes) {
                                boolean found = false;
                                // unique false asks for all indexes, not only the unique ones, and
                                // approximate true lets the driver return cached statistics.
                                rs = dmd.getIndexInfo(null, schemaName, upperCase ? dbTableIndexes.tableName.toUpperCase() : dbTableIndexes.tableName, false, true);
                                while (rs.next()) {
                                    if (index.equalsIgnoreCase(rs.getString("INDEX_NAME"))) {
                                        found = true;
                                        break;
                                    }
                                }
                                rs.close();
                                if (found) {
                                    someFound = true;
                                } else {
                                    notFound = true;
                                }
                            }
                        }

                        if (someFound && !notFound) {
                            state = IndexState.UP_TO_DATE;
                        } else if (someFound && notFound) {
                            state = IndexState.NEED_UPDATE;
                        } else if (!someFound) {
                            state = IndexState.NEED_CREATE;
                        }
                    }
                }
            } else {
                state = IndexState.SKIP_THIS_VERSION;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return state;
    }

    /**
     * True only when the stored value equals the running version string, so a skip recorded by
     * skipCurrentVersion lapses once the version changes.
     */
    private static boolean shouldSkip() {
        String strDatabaseSkipIndexUpdate;
        boolean databaseSkipIndexUpdate = false;
        strDatabaseSkipIndexUpdate = Settings.Root.getString(Settings.Root.DATABASESKIPINDEXUPDATE.key, "");
        if (strDatabaseSkipIndexUpdate != null) {
            databaseSkipIndexUpdate = strDatabaseSkipIndexUpdate.equals(SensorGraphFlags.SOFTWARE_VERSION);
        }
        return databaseSkipIndexUpdate;
    }

    public static void skipCurrentVersion() {
        Settings.Root.setString(Settings.Root.DATABASESKIPINDEXUPDATE.key, SensorGraphFlags.SOFTWARE_VERSION);
    }

    public static enum IndexState {

        NEED_CREATE, NEED_UPDATE, UP_TO_DATE, ERROR, SKIP_THIS_VERSION
    }
}
