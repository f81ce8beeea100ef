/*
 * Checks how the layered entity manager resolves entities across the sys layer, the demo.sales
 * solution, its plugin p and its extension, all written by GOTFixture. The fixture starts once for
 * the class and the manager comes from the object container, so both tests share one started model
 * and its form cache.
 */
package dravedor.erp.gotmodel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.erp.framework.core.LayerClassLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.GOTFixture;
import dravedor.erp.gotmodel.form.DravedorForm;
import dravedor.erp.gotmodel.form.datasource.FormDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayeredGOTEntityManagerForSolutionsImplTest {

    private static LayeredGOTEntityManager manager;

    @BeforeClass
    public static void start() throws Exception {
        GOTFixture.start();
        manager = ObjectContainer.getInstance(LayeredGOTEntityManager.class);
    }

    private static Class<?> layerClass(String className) {
        return ObjectContainer.getInstance(LayerClassLocator.class).getLayerClass(className);
    }

    @Test
    public void entityTypesNamesAndHosts() {
        // Prefix i plus "001" must resolve to EntityType.values()[i], so this order matches the
        // enum's; "73", the eighth prefix, is Report.
        String[] prefixes = { "10", "20", "30", "40", "50", "60", "80", "73" };
        for (int i = 0; i < prefixes.length; i++) {
            assertEquals(EntityType.values()[i], manager.getEntityType(prefixes[i] + "001"));
        }
        // A solution prefix on the id still resolves to Form, and an unknown prefix is refused
        // with WARN.
        assertEquals(EntityType.Form, manager.getEntityType("demo.sales.40001"));
        try {
            manager.getEntityType("99001");
            fail();
        } catch (ERPException e) {
            assertEquals(ERPExceptionType.WARN, e.getExceptionType());
        }
        Class<?> order = layerClass("demo.sales.layers.app.forms.Order.Form_Order");
        Class<?> customer = layerClass("dravedor.erp.layers.sys.tables.Customer");
        // Types also resolve from compiled entity classes.
        assertEquals(EntityType.Form, manager.getEntityType(order));
        assertEquals(EntityType.Table, manager.getEntityType(customer));

        // Simple names drop the solution prefix; when starting from a class name, the Form_ prefix
        // is removed.
        assertEquals("Order", manager.getEntitySimpleName(EntityType.Form, "demo.sales.40001"));
        assertEquals("Sales", manager.getEntitySimpleName(EntityType.Form, "40001"));
        assertEquals("Sales", manager.getEntitySimpleName("Form_Sales"));
        // Expected hosting layers: sys for Sales, plg for the form the plugin overrides, ext for
        // the table that only ext defines, and a fixed marker when no layer has the entity.
        assertEquals("sys", manager.getEntityHostingLayer(EntityType.Form, "Sales"));
        assertEquals("plg", manager.getEntityHostingLayer(EntityType.Form, "demo.sales.Order"));
        assertEquals("ext", manager.getEntityHostingLayer(EntityType.Table, "demo.sales.Item"));
        assertEquals("Dravedor_ERP_No_More_Layer", manager.getEntityHostingLayer(EntityType.Table, "Nothing"));
        assertEquals("demo.sales", manager.getEntityHostingSolution("demo.sales.40001"));
        assertEquals("demo.sales", manager.getEntityHostingSolutionByName("demo.sales.Order"));

        // Names from classes carry the solution prefix outside sys, here even for the ext table.
        assertEquals("Customer", manager.getEntityName(customer));
        assertEquals("demo.sales.Order", manager.getEntityName(order));
        assertEquals("demo.sales.Item", manager.getEntityName(layerClass("demo.sales.layers.ext.tables.Item")));
    }

    @Test
    public void formsDataSourcesReportsAndDataTypes() throws Exception {
        // The form comes back with init() already run and is cached by id, so the lookup by name
        // gives the same instance.
        DravedorForm sales = manager.getFormById("40001");
        assertEquals("dravedor.erp.layers.sys.forms.Sales.Form_Sales", sales.getClass().getName());
        assertTrue(sales.getClass().getField("inited").getBoolean(sales));
        assertSame(sales, manager.getFormByName("Sales"));
        // Passing true builds a new instance that replaces the cached one, which the typed lookup
        // then returns; clearFormCache drops it, so the next call builds again.
        DravedorForm fresh = manager.getFormById("40001", true);
        assertNotSame(sales, fresh);
        assertSame(fresh, manager.getFormById(DravedorForm.class, "40001"));
        manager.clearFormCache("40001");
        assertNotSame(fresh, manager.getFormById("40001"));
        // Order still uses the app class; the fixture compiles no plugin form class.
        assertEquals("demo.sales.layers.app.forms.Order.Form_Order", manager.getFormByName("demo.sales.Order").getClass().getName());

        assertEquals("dravedor.erp.layers.sys.forms.Sales.datasource.Form_Sales_DataSource_Lines",
                manager.getFormDataSource("Sales", "Lines").getClass().getName());
        assertEquals("demo.sales.layers.app.forms.Order.datasource.Form_Order_DataSource_Header",
                manager.getFormDataSource("demo.sales.Order", "Header").getClass().getName());
        FormDataSource lines = manager.getFormDataSource("demo.sales.Order", "Lines");
        // The plugin's Lines class sits under demo.sales.layers.plg, a name the fixture never
        // compiled, and extends the compiled p.layers.plg class. A repeat lookup reuses that
        // class.
        assertEquals("demo.sales.layers.plg.forms.Order.datasource.Form_Order_DataSource_Lines", lines.getClass().getName());
        assertEquals("p.layers.plg.forms.Order.datasource.Form_Order_DataSource_Lines", lines.getClass().getSuperclass().getName());
        assertSame(lines.getClass(), manager.getFormDataSource("demo.sales.Order", "Lines").getClass());

        assertEquals("Report_Stock", manager.getReport("Stock").getClass().getSimpleName());
        // a plugin's report modified in ext is a class of the plugin's solution's extension
        assertEquals("demo.sales.layers.ext.reports.Pick.Report_Pick", manager.getReport("p.Pick").getClass().getName());
        // Each data type getter returns an instance of the compiled DataType_ class with that
        // name.
        assertEquals("DataType_Code", manager.getStringDataType("Code").getClass().getSimpleName());
        assertEquals("DataType_Amount", manager.getDecimalDataType("Amount").getClass().getSimpleName());
        assertEquals("DataType_Addr", manager.getComponentDataType("Addr").getClass().getSimpleName());
    }
}
