// Stand-in for the maker's library info.dravedor.got, which no registry serves.
package info.dravedor.got.merge;

import info.dravedor.got.database.Database;
import info.dravedor.got.datadictionary.Datadictionary;
import info.dravedor.got.datadictionary.DatadictionaryTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Compares the model's tables with the tables and columns of the database. Names are compared
 * without regard to case (PostgreSQL folds unquoted names to lower case); model tables whose names
 * match an ignore pattern are left out.
 */
public class MergeDatabase {

	/**
	 * Reports each model table missing in the database and each field missing as a column through
	 * onWorked, then calls onComplete; a database error goes to onException instead.
	 */
	public void validateGotDatabase(Datadictionary datadictionary, Database database, ProgressMonitorAdapter monitor) {
		try {
			Map<String, Set<String>> dbTables = readColumns(database.getConnection());
			for (DatadictionaryTable table : datadictionary.getTables()) {
				if (isIgnored(table.getName(), database)) {
					continue;
				}
				Set<String> columns = dbTables.get(table.getName().toLowerCase(Locale.ROOT));
				if (columns == null) {
					monitor.onWorked(table.getId(), table.getName(), String.format("数据库中不存在表：%s", table.getName()));
					continue;
				}
				for (String fieldName : table.getFields().keySet()) {
					if (!columns.contains(fieldName.toLowerCase(Locale.ROOT))) {
						monitor.onWorked(table.getId(), table.getName(),
								String.format("数据库表%s中不存在字段：%s", table.getName(), fieldName));
					}
				}
			}
			monitor.onComplete();
		} catch (SQLException e) {
			monitor.onException(e);
		}
	}

	private static boolean isIgnored(String tableName, Database database) {
		for (String regex : database.getIgnoreRegexs()) {
			if (tableName.matches(regex)) {
				return true;
			}
		}
		return false;
	}

	/** Lower-cased table name to its lower-cased column names, for the connection's catalog and schema. */
	private static Map<String, Set<String>> readColumns(Connection connection) throws SQLException {
		Map<String, Set<String>> tables = new HashMap<String, Set<String>>();
		try (ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), connection.getSchema(), "%", "%")) {
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME").toLowerCase(Locale.ROOT);
				if (!tables.containsKey(tableName)) {
					tables.put(tableName, new HashSet<String>());
				}
				tables.get(tableName).add(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
			}
		}
		return tables;
	}
}
