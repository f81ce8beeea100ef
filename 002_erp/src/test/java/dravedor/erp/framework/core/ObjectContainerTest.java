/*
 * Tests ObjectContainer's static registry on the UnitFixture home; before each test the framework
 * objects are registered and the layer binaries loaded. The tests cover lookups by type with an
 * optional name, refusal of an object that is not of the registered type, and clear keyed either
 * by the container's class name or by an app's class loader. They also cover layered instances,
 * where a lower layer's class is replaced by its subclass in the highest layer that has one.
 */
package dravedor.erp.framework.core;

import static org.junit.Assert.*;

import dravedor.erp.framework.core.solution.SolutionManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.table.DravedorRecord;

import org.junit.Before;
import org.junit.Test;

public class ObjectContainerTest {

    @Before
    public void start() throws Exception {
        UnitFixture.create();
        FrameworkManager.registerObjects();
        new DravedorBinaryLoaderImpl().loadBinarys();
    }

    @Test
    public void registerAndLookUpByTypeAndName() {
        ObjectContainer.registerInstance(CharSequence.class, "plain");
        ObjectContainer.registerInstance(CharSequence.class, "named", "value");
        assertEquals("plain", ObjectContainer.getInstance(CharSequence.class));
        assertEquals("value", ObjectContainer.getInstance(CharSequence.class, "named"));
        // An unknown name gives null, not the unnamed instance.
        assertNull(ObjectContainer.getInstance(CharSequence.class, "other"));
        try {
            // A String is not a Runnable, so registration throws and nothing is left under that
            // name.
            ObjectContainer.registerObject(Runnable.class, "x", "not runnable");
            fail();
        } catch (ERPException e) {
            assertNull(ObjectContainer.getInstance(Runnable.class, "x"));
        }
        try {
            // Clear with any key other than the container's class name throws and leaves every
            // registration in place.
            ObjectContainer.clear("wrong key");
            fail();
        } catch (ERPException e) {
            assertEquals("plain", ObjectContainer.getInstance(CharSequence.class));
        }
        ObjectContainer.clear(ObjectContainer.class.getName());
        assertNull(ObjectContainer.getInstance(CharSequence.class));
    }

    @Test
    public void layeredInstanceIsTheHighestLayersClass() throws Exception {
        Class<? extends DravedorRecord> sysClass = ObjectContainer.getInstance(ClassLoaderManager.class)
                .getLayerClassLoader("sys").loadClass("dravedor.erp.layers.sys.tables.CustTable").asSubclass(DravedorRecord.class);
        // The fixture overrides sys's CustTable in prj, so the new instance is of prj's class;
        // opened being true shows that creation called doOpenFieldFormat.
        DravedorRecord record = ObjectContainer.newLayeredInstance(sysClass);
        assertEquals("dravedor.erp.layers.prj.tables.CustTable", record.getClass().getName());
        assertTrue(sysClass.getField("opened").getBoolean(record));
        DravedorRecord layered = ObjectContainer.getLayeredInstance(sysClass);
        assertEquals(record.getClass(), layered.getClass());
        // getLayeredInstance returns the same object on repeated calls.
        assertSame(layered, ObjectContainer.getLayeredInstance(sysClass));
        try {
            // An interface cannot be instantiated, so the error wraps InstantiationException.
            ObjectContainer.newLayeredInstance(Runnable.class);
            fail();
        } catch (ERPException e) {
            assertTrue(e.getCause() instanceof InstantiationException);
        }
    }

    @Test
    public void clearByClassLoaderRemovesWhatAnAppRegistered() {
        // Runs each solution's registerObjects, whose generated main class registers a Runnable
        // under its tag.
        ObjectContainer.getInstance(SolutionManager.class).registerObjects();
        Runnable app = ObjectContainer.getInstance(Runnable.class, "app");
        assertTrue(app.getClass().getClassLoader() instanceof LayerAppClassLoader);
        ObjectContainer.registerInstance(CharSequence.class, "kept");
        Runnable other = () -> { };
        ObjectContainer.registerInstance(Runnable.class, "other", other);
        // Clearing by the app's loader removes only what that loader's classes registered; the
        // objects this test registered itself stay.
        ObjectContainer.clear(app.getClass().getClassLoader());
        assertNull(ObjectContainer.getInstance(Runnable.class, "app"));
        assertSame(other, ObjectContainer.getInstance(Runnable.class, "other"));
        assertEquals("kept", ObjectContainer.getInstance(CharSequence.class));
        try {
            // This test's own class loader is not one that clear accepts, so it throws and the
            // existing registrations survive.
            ObjectContainer.clear(getClass().getClassLoader());
            fail();
        } catch (ERPException e) {
            assertEquals("kept", ObjectContainer.getInstance(CharSequence.class));
        }
    }
}
