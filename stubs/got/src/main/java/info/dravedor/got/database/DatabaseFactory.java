// Stand-in for the maker's library info.dravedor.got, which no registry serves.
package info.dravedor.got.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Opens the JDBC connection (MariaDB and PostgreSQL drivers on the class path) behind a {@link
 * Database}.
 */
public class DatabaseFactory {

	public static Database createDatabase(String jdbcUrl, String user, String password, Collection<String> ignoreRegexs) {
		final Connection connection;
		try {
			connection = DriverManager.getConnection(jdbcUrl, user, password);
		} catch (SQLException e) {
			throw new IllegalStateException("无法连接数据库：" + jdbcUrl, e);
		}
		return new Database() {

			@Override
			public Connection getConnection() {
				return connection;
			}

			@Override
			public Collection<String> getIgnoreRegexs() {
				return ignoreRegexs;
			}

			@Override
			public void close() {
				try {
					connection.close();
				} catch (SQLException e) {
					throw new IllegalStateException("关闭数据库连接错误：" + jdbcUrl, e);
				}
			}
		};
	}
}
