/*
 * Writes one entity of each of eight types into sys, plus an ext copy of CustTable, then starts
 * the designer. The tests check GOTManager's look-ups, that returned elements are copies, that
 * duplicate ids and names are refused at load, and that add and remove work with the bulk cache on
 * and off. @Before gives each test a fresh home, and @After stops the server.
 */
package dravedor.designer.got;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.designer.Entities;
import dravedor.designer.core.DesignerServer;
import dravedor.erp.TestHome;
import dravedor.erp.framework.cache.CacheHelper;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.dom4j.Element;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GOTManagerImplTest {
	/**
	 * Each row holds type, id and name, and the name doubles as the file name. Ids and names are
	 * distinct, so every look-up by id or by name can match just one entity.
	 */
	private static final Object[][] ENTITIES = { { EntityType.Enum, "10001", "SalesStatus" }, { EntityType.DataType, "20001", "AccountNum" },
			{ EntityType.Table, "30001", "CustTable" }, { EntityType.Form, "40001", "CustForm" }, { EntityType.MenuItem, "50001", "CustItem" },
			{ EntityType.Menu, "60001", "CustMenu" }, { EntityType.Report, "73001", "CustReport" }, { EntityType.Class, "80001", "CustHelper" } };

	private File home;
	private GOTManager gotManager;

	@Before
	public void start() throws Exception {
		home = TestHome.create();
		for (Object[] entity : ENTITIES) {
			Entities.write(home, Entities.SYS, (String) entity[2], (EntityType) entity[0], (String) entity[1], (String) entity[2], "");
		}
		// ext, the current layer, overrides sys's CustTable
		Entities.write(home, Entities.EXT, "CustTable", EntityType.Table, "30001", "CustTable", "");
		DesignerServer.start(home);
		gotManager = ObjectContainer.getInstance(GOTManager.class);
	}

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void loadAndLookUp() {
		// what is handed out is a copy, also on the look-up that fills the cache
		ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
		// Waiting for the common pool before dropping the "Entitys" cache keeps background work
		// from refilling it, so the look-ups below take the path that fills the cache.
		CacheHelper.removeGlobalCache(gotManager, "Entitys");
		// Changing the returned elements must not reach the manager: the id look-up afterwards
		// still reports SalesStatus.
		gotManager.getEntity("10001").addAttribute("name", "Changed");
		gotManager.getEntityByName(EntityType.Enum, "SalesStatus").addAttribute("name", "Changed");
		assertEquals("SalesStatus", gotManager.getEntity("10001").attributeValue("name"));

		for (Object[] entity : ENTITIES) {
			EntityType type = (EntityType) entity[0];
			// For every row, getEntityNode's name is the entity name and getEntityNodeByName
			// carries the row's type.
			assertEquals(entity[2], gotManager.getEntityNode((String) entity[1]).getName());
			assertEquals(entity[1], gotManager.getEntityByName(type, (String) entity[2]).attributeValue("id"));
			assertEquals(type, gotManager.getEntityNodeByName(type, (String) entity[2]).getEntityType());
		}
		// The ext copy wins: id 30001 resolves to the element whose modifiedLayer is ext.
		assertEquals("ext", gotManager.getEntity("30001").attributeValue("modifiedLayer"));
	}

	@Test
	public void duplicateIdRefusedAtLoad() throws Exception {
		// ext adds a second entity with id 10001 under a new name, and initialize must then fail
		// with a message naming that id.
		Entities.write(home, Entities.EXT, "Dup", EntityType.Enum, "10001", "Dup", "");
		assertRefused("10001");
	}

	@Test
	public void duplicateNameRefusedAtLoad() throws Exception {
		// An Enum with a fresh id 10002 reuses the name SalesStatus, and the error must name
		// SalesStatus.
		Entities.write(home, Entities.EXT, "Dup", EntityType.Enum, "10002", "SalesStatus", "");
		assertRefused("SalesStatus");
	}

	private void assertRefused(String duplicate) {
		try {
			// The duplicate was written after start, so initialize is expected to read the files
			// again and meet it.
			gotManager.initialize();
			fail("duplicate " + duplicate);
		} catch (ERPException e) {
			// the parallel load may hand the error on wrapped
			assertTrue(e.getMessage(), e.getMessage().contains(duplicate));
		}
	}

	@Test
	public void addAndRemoveWithCacheOnAndOff() throws Exception {
		// as when the bulk cache expires: addEntity starts it afresh, holding only the new entity
		CacheHelper.removeGlobalCache(gotManager, "Entitys");
		// The first pass runs with the cache on and just emptied. The second pass turns the
		// private field "cache" off by reflection, so it depends on that field keeping its name.
		addAndRemove("30002", "NewTable", true);
		Field cache = GOTManagerImpl.class.getDeclaredField("cache");
		cache.setAccessible(true);
		cache.set(gotManager, false);
		CacheHelper.removeGlobalCache(gotManager, "Entitys");
		addAndRemove("30003", "OtherTable", false);
	}

	@SuppressWarnings("unchecked")
	private void addAndRemove(String id, String name, boolean cached) throws InterruptedException {
		gotManager.addEntity(String.format("<Table id=\"%s\" name=\"%s\" version=\"1\" createdLayer=\"ext\" modifiedLayer=\"ext\"/>", id, name));
		// with the cache on, addEntity puts the entity into the bulk cache in the background
		for (int i = 0; cached && i < 100; i++) {
			// Polls at most 100 times, 50 ms apart, for roughly five seconds, and then gives up
			// silently, leaving the assertions below to decide. With cached false the loop body
			// never runs.
			Map<EntityType, Map<String, Element>> entitys = (Map<EntityType, Map<String, Element>>) CacheHelper.getGlobalCache(gotManager, "Entitys");
			if (entitys != null && entitys.get(EntityType.Table) != null && entitys.get(EntityType.Table).containsKey(id)) {
				break;
			}
			Thread.sleep(50);
		}
		assertEquals(id, gotManager.getEntityByName(EntityType.Table, name).attributeValue("id"));
		assertTrue(gotManager.getEntitys(EntityType.Table).containsKey(id));
		// Two Table entries are expected: the new table plus CustTable 30001, since the earlier
		// pass's table was already removed.
		assertEquals(2, gotManager.getEntitys(EntityType.Table).size());

		// After removeEntity, every look-up path (node, element, by name and the type map) must
		// miss the id.
		gotManager.removeEntity(id);
		assertNull(gotManager.getEntityNode(id));
		assertNull(gotManager.getEntity(id));
		assertNull(gotManager.getEntityByName(EntityType.Table, name));
		assertFalse(gotManager.getEntitys(EntityType.Table).containsKey(id));
	}
}
