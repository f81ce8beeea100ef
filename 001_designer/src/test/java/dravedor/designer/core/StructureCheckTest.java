/*
 * Starts the designer against a real local database and checks the "db" differences it reports
 * between Table XML and actual tables. It writes dataArea.dev.xml with the URL, the user and an
 * empty password. It then adds three Table entities built around one unique name and creates only
 * the first table, with only one of its two fields.
 */
package dravedor.designer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dravedor.designer.Entities;
import dravedor.erp.TestHome;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The XML-to-database check that starts with the designer, against this machine's MariaDB and PostgreSQL.
 */
public class StructureCheckTest {

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void mariadb() throws Exception {
		check("jdbc:mariadb://127.0.0.1:3306/test", "root");
	}

	@Test
	public void postgresql() throws Exception {
		check("jdbc:postgresql://127.0.0.1:5432/test", "postgres");
	}

	private void check(String url, String user) throws Exception {
		File home = TestHome.create();
		TestHome.write(new File(home, "Project/Server/DravedorERP/WEB-INF/config/dataArea/dataArea.dev.xml"), String.format(
				"<dataArea><hibernate-configuration><session-factory><property name=\"hibernate.connection.url\">%s</property>"
						+ "<property name=\"hibernate.connection.username\">%s</property><property name=\"hibernate.connection.password\"/>"
						+ "</session-factory></hibernate-configuration></dataArea>", url, user));
		// nanoTime in base 36 gives each run its own table name after "d3_", so a table left
		// behind by an earlier run does not collide with this one.
		String table = "d3_" + Long.toString(System.nanoTime(), 36);
		String field = "<Field id=\"%s\" name=\"%s\">" + Entities.props("DravedorDataType", "TypeString") + "</Field>";
		// Table 30001 matches the created table but lacks the Name field, and 30002's table is
		// never created. 30003 carries the act_ prefix and must raise no difference, because
		// exactly two differences are expected.
		Entities.write(home, Entities.SYS, "Cust", EntityType.Table, "30001", table,
				"<Fields>" + String.format(field, "1", "AccountNum") + String.format(field, "2", "Name") + "</Fields>");
		Entities.write(home, Entities.SYS, "Vend", EntityType.Table, "30002", table + "_vend", "");
		Entities.write(home, Entities.SYS, "Act", EntityType.Table, "30003", "act_" + table, "");

		try (Connection connection = DriverManager.getConnection(url, user, ""); Statement statement = connection.createStatement()) {
			statement.execute("create table " + table + " (AccountNum varchar(20))");
			try {
				DesignerServer.start(home);
				@SuppressWarnings("unchecked")
				List<Map<String, String>> differences = (List<Map<String, String>>) DesignerServer.getErrors().get("db");
				// Keying by tableId makes the checks independent of the order in which the
				// differences are returned.
				Map<String, Map<String, String>> byTable = new HashMap<String, Map<String, String>>();
				for (Map<String, String> difference : differences) {
					byTable.put(difference.get("tableId"), difference);
				}
				// The reported table ids form the message, so a wrong count shows which tables
				// were reported.
				assertEquals(byTable.keySet().toString(), 2, differences.size());
				assertEquals(table, byTable.get("30001").get("tableName"));
				assertTrue(byTable.get("30001").get("description").contains("Name"));
				assertEquals(table + "_vend", byTable.get("30002").get("tableName"));
				assertTrue(byTable.get("30002").get("description").contains(table + "_vend"));
			} finally {
				// The table is dropped even when an assertion fails. Stopping the server is left
				// to the @After method.
				statement.execute("drop table " + table);
			}
		}
	}
}
