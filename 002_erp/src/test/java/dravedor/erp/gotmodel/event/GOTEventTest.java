/*
 * Checks GOT events against the fixture model: form events built from a form id and a command
 * argument, and record events delivered to the hooks of a DravedorRecordEventListener. The fixture
 * starts once for the class. The record test registers a listener through ApplicationEventHelper
 * and publishes one event of each kind plus a server-started event. It then compares the
 * listener's log with one built in publish order.
 */
package dravedor.erp.gotmodel.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import dravedor.erp.framework.core.LayerClassLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.event.ApplicationEventHelper;
import dravedor.erp.framework.event.ServerStartedEvent;
import dravedor.erp.gotmodel.GOTFixture;
import dravedor.erp.gotmodel.event.form.AfterInitEvent;
import dravedor.erp.gotmodel.event.form.FormLookupEvent;
import dravedor.erp.gotmodel.event.form.datasource.ActiveRecordEvent;
import dravedor.erp.gotmodel.event.table.*;
import dravedor.erp.gotmodel.form.remote.CommandArg;
import dravedor.erp.gotmodel.query.QueryTable;
import dravedor.erp.gotmodel.table.DravedorRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class GOTEventTest {

    @BeforeClass
    public static void start() throws Exception {
        GOTFixture.start();
    }

    @Test
    public void formEventsCarryFormDataSourceAndResult() {
        CommandArg arg = new CommandArg();
        AfterInitEvent afterInit = new AfterInitEvent("40001", arg);
        assertEquals("40001", afterInit.getFormId());
        assertSame(arg, afterInit.getCommandArg());
        // A command result exists even though none was passed in.
        assertNotNull(afterInit.getCommandResult());

        FormLookupEvent lookup = new FormLookupEvent("40001", "Name", new HashMap<String, Object>(), new QueryTable(), arg);
        assertEquals("40001", lookup.getFormId());
        assertNotNull(lookup.getCommandResult());

        ActiveRecordEvent activeRecord = new ActiveRecordEvent("demo.sales.40001", "p.4000102", arg);
        // The source joins the form and data source ids with a dot. The data source comes from the
        // plugin's form file: Lines, created in plg.
        assertEquals("demo.sales.40001.p.4000102", activeRecord.getSource());
        assertEquals("Lines", activeRecord.getFormDataSource().getName());
        assertEquals("plg", activeRecord.getFormDataSource().getCreatedLayer());
        assertSame(arg, activeRecord.getCommandArg());
        assertNotNull(activeRecord.getCommandResult());
        // An id pair that is missing from the model gives a null data source, not an error.
        assertNull(new ActiveRecordEvent("40009", "4000901", arg).getFormDataSource());
    }

    @Test
    public void recordListenerGetsEachRecordEventInItsHook() throws Exception {
        // An instance of the compiled sys Customer class, table 30001.
        DravedorRecord record = (DravedorRecord) ObjectContainer.getInstance(LayerClassLocator.class)
                .getLayerClass("dravedor.erp.layers.sys.tables.Customer").newInstance();
        List<String> calls = new ArrayList<String>();
        // Each hook logs its label and the event's string form.
        ApplicationEventHelper.addApplicationListener(new DravedorRecordEventListener() {
            protected void onBeforeInit(DravedorRecordBeforeInitEvent e) { calls.add("BeforeInit " + e); }
            protected void onAfterInit(DravedorRecordAfterInitEvent e) { calls.add("AfterInit " + e); }
            protected void onBeforeInsert(DravedorRecordBeforeInsertEvent e) { calls.add("BeforeInsert " + e); }
            protected void onAfterInsert(DravedorRecordAfterInsertEvent e) { calls.add("AfterInsert " + e); }
            protected void onBeforeUpdate(DravedorRecordBeforeUpdateEvent e) { calls.add("BeforeUpdate " + e); }
            protected void onAfterUpdate(DravedorRecordAfterUpdateEvent e) { calls.add("AfterUpdate " + e); }
            protected void onBeforeDelete(DravedorRecordBeforeDeleteEvent e) { calls.add("BeforeDelete " + e); }
            protected void onAfterDelete(DravedorRecordAfterDeleteEvent e) { calls.add("AfterDelete " + e); }
        });
        DravedorRecordEvent[] events = { new DravedorRecordBeforeInitEvent(record), new DravedorRecordAfterInitEvent(record),
                new DravedorRecordBeforeInsertEvent(record), new DravedorRecordAfterInsertEvent(record),
                new DravedorRecordBeforeUpdateEvent(record), new DravedorRecordAfterUpdateEvent(record),
                new DravedorRecordBeforeDeleteEvent(record), new DravedorRecordAfterDeleteEvent(record) };
        List<String> expected = new ArrayList<String>();
        for (DravedorRecordEvent event : events) {
            ApplicationEventHelper.publishApplicationEvent(event);
            String name = event.getClass().getSimpleName();
            // Strips DravedorRecord and Event from the class name, so
            // DravedorRecordBeforeInsertEvent gives BeforeInsert, the hook's label.
            expected.add(name.substring("DravedorRecord".length(), name.length() - "Event".length()) + " " + event);
        }
        // A non-record event should reach no hook and so add nothing to the log.
        ApplicationEventHelper.publishApplicationEvent(new ServerStartedEvent());
        // Equal lists mean each record event reached its own hook once, in publish order, before
        // publishing returned.
        assertEquals(expected, calls);
        assertSame(record, events[0].getDravedorRecord());
        // The event reports the record's table id, 30001 for Customer.
        assertEquals("30001", events[0].getTableId());
    }
}
