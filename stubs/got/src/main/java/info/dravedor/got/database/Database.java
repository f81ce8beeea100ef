// Stand-in for the maker's library info.dravedor.got, which no registry serves.
package info.dravedor.got.database;

import java.sql.Connection;
import java.util.Collection;

/**
 * An open JDBC connection to a data area's database, with the table-name patterns the structure
 * check leaves out.
 */
public interface Database {

	Connection getConnection();

	Collection<String> getIgnoreRegexs();

	void close();
}
