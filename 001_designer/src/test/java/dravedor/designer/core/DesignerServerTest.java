/*
 * Takes DesignerServer through its lifecycle in a fresh TestHome. Calls made before start, and a
 * start on a missing directory, must throw; one start succeeds and a second is refused. A reload
 * then picks up a broken reference and turns safe mode on, and stop must close the database
 * connection. The @After stop ensures a failed assertion leaves no server running for the next
 * test.
 */
package dravedor.designer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.designer.Entities;
import dravedor.designer.got.GOTManager;
import dravedor.designer.got.ref.RefErrorNode;
import dravedor.designer.services.GOTService;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.core.EntityType;

import info.dravedor.got.database.Database;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DesignerServerTest {

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void startReloadStop() throws Exception {
		File home = TestHome.create();
		// A single Enum in sys that refers to nothing, so the first start must report no error.
		Entities.write(home, Entities.SYS, "SalesStatus", EntityType.Enum, "10001", "SalesStatus", "");
		try {
			DesignerServer.getErrors();
			fail("errors before start");
		} catch (ERPException e) {
		}
		try {
			DesignerServer.isError();
			fail("isError before start");
		} catch (ERPException e) {
		}
		try {
			DesignerServer.start(new File(home, "missing"));
			fail("invalid directory");
		} catch (ERPException e) {
		}

		DesignerServer.start(home);
		assertEquals(DesignerServer.State.STARTED, DesignerServer.getState());
		assertFalse(DesignerServer.isError());
		try {
			DesignerServer.start(home);
			fail("second start");
		} catch (ERPException e) {
			// A refused second start must leave the running server in STARTED.
			assertEquals(DesignerServer.State.STARTED, DesignerServer.getState());
		}

		// a new entity referring to a Table that does not exist
		Entities.write(home, Entities.EXT, "SalesMenu", EntityType.Menu, "60001", "SalesMenu", Entities.props("MenuItem", "ref:30999"));
		DesignerServer.reloadGOT();
		assertEquals(DesignerServer.State.STARTED, DesignerServer.getState());
		assertNotNull(ObjectContainer.getInstance(GOTManager.class).getEntity("60001"));
		// The Menu's reference to the missing Table id 30999 must turn safe mode on and appear as
		// the first entry under the "ref" key of getErrors.
		assertTrue(ObjectContainer.getInstance(GOTService.class).isSafeMode());
		assertTrue(DesignerServer.isError());
		@SuppressWarnings("unchecked")
		List<RefErrorNode> refErrors = (List<RefErrorNode>) DesignerServer.getErrors().get("ref");
		assertEquals("30999", refErrors.get(0).getRefEntityId());

		// The Database is taken from the container while the server runs, so that its connection
		// can be checked as closed after stop.
		Database database = ObjectContainer.getInstance(Database.class);
		DesignerServer.stop();
		assertEquals(DesignerServer.State.STOPPED, DesignerServer.getState());
		assertTrue(database.getConnection().isClosed());
	}
}
