/*
 * Sets up four entities in a new test home, starts the designer server, and checks the reference
 * map that the server builds from them. The test confirms which elements point at the table, that
 * a link can be removed and added back, and that a reference to an id no entity has is reported
 * under the "ref" error key. The server is stopped after each test, so the next test starts from a
 * stopped server.
 */
package dravedor.designer.got.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dravedor.designer.Entities;
import dravedor.designer.core.DesignerServer;
import dravedor.erp.TestHome;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.util.List;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;

public class RefGOTTest {

	@After
	public void stop() {
		// JUnit runs @After methods even when an assertion fails, so a failing test still stops
		// the server.
		DesignerServer.stop();
	}

	@Test
	public void references() throws Exception {
		File home = TestHome.create();
		Entities.write(home, Entities.SYS, "AccountNum", EntityType.DataType, "20001", "AccountNum", "");
		Entities.write(home, Entities.SYS, "CustTable", EntityType.Table, "30001", "CustTable",
				"<Fields><Field id=\"1\" name=\"AccountNum\">" + Entities.props("ExtendedDataType", "ref:20001") + "</Field></Fields>");
		Entities.write(home, Entities.EXT, "CustForm", EntityType.Form, "40001", "CustForm", Entities.props("Caption", "Customers", "Table", "ref:30001")
				+ "<FormDataSources><FormDataSource id=\"1\" name=\"Cust\">" + Entities.props("Table", "ref:30001") + "</FormDataSource></FormDataSources>");
		Entities.write(home, Entities.EXT, "CustMenu", EntityType.Menu, "60001", "CustMenu", Entities.props("MenuItem", "ref:50999"));
		DesignerServer.start(home);

		// Both links to CustTable come from the form 40001: its own Table property and its data
		// source's Table property. The field reference inside CustTable points at 20001 instead.
		RefEntity custTable = RefGOT.refEntitys.get("30001");
		List<Element> properties = custTable.getRefElements();
		assertEquals(2, properties.size());
		for (Element property : properties) {
			assertEquals("40001", property.getDocument().getRootElement().attributeValue("id"));
			assertEquals("Table", property.elementText("Name"));
			assertTrue(custTable.containsRefElement(property));
		}
		// The list order is not relied on. The element whose grandparent is a FormDataSource node
		// is taken as the data source one, and the other is the form-level property.
		Element dataSourceTable = properties.get(0).getParent().getParent().getName().equals("FormDataSource") ? properties.get(0) : properties.get(1);
		custTable.removeRefElement(dataSourceTable);
		assertFalse(custTable.containsRefElement(dataSourceTable));
		assertEquals(1, custTable.getRefElements().size());
		custTable.addRefElement(dataSourceTable);
		assertEquals(2, custTable.getRefElements().size());
		// The data type's referrer is found two levels above the ExtendedDataType property, which
		// is the AccountNum field of CustTable.
		assertEquals("AccountNum", RefGOT.refEntitys.get("20001").getRefElements().get(0).getParent().getParent().attributeValue("name"));

		@SuppressWarnings("unchecked")
		List<RefErrorNode> errors = (List<RefErrorNode>) DesignerServer.getErrors().get("ref");
		// The menu points at 50999, and no entity was written with that id, so one error names the
		// menu 60001 as source and 50999 as target.
		assertEquals(1, errors.size());
		assertEquals("60001", errors.get(0).getEntityId());
		assertEquals("50999", errors.get(0).getRefEntityId());
	}
}
