/*
 * Writes a small layered GOT model home to disk and starts the framework on it for the gotmodel
 * tests. start() writes each unit's descriptor and writes entity XML through entity(), type() and
 * field(). It then compiles one class per entity through classes(). Last, it registers framework
 * and GOT objects, initializes the GOT manager and loads the compiled binaries.
 */
package dravedor.erp.gotmodel;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.DravedorBinaryLoaderImpl;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTModelManager;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Test home: layer sys, solution demo.sales, its plugin p (overriding the form demo.sales.Order with
 * a data source Lines) and its extension, as Source units compiled into LayerProject/bin; start()
 * starts the framework and the GOT model as ERPServer does.
 */
public class GOTFixture {

    /**
     * Every file and class is in place before the last four calls, which register objects,
     * initialize the model and load the binaries, in that order.
     */
    public static void start() throws IOException {
        File projectDir = new File(TestHome.create(), "Project/Server/LayerProject");
        File sys = new File(projectDir, "layers/sys/model/got");
        File app = new File(projectDir, "layers/app/demo.sales");
        File plg = new File(projectDir, "layers/plg/p");
        File ext = new File(projectDir, "layers/ext/demo.sales");
        // The plugin and the extension both name demo.sales as their solution, which ties them to
        // the app unit.
        TestHome.write(new File(app, "Application.xml"), "<Application name=\"demo.sales\" version=\"1.0\"/>");
        TestHome.write(new File(plg, "ApplicationPlugin.xml"), "<ApplicationPlugin name=\"p\" version=\"1.0\" solutionName=\"demo.sales\" solutionVersion=\"1.0\"/>");
        TestHome.write(new File(ext, "ApplicationExtension.xml"), "<ApplicationExtension solutionName=\"demo.sales\" version=\"1.0\"/>");
        // Sys entities use bare numeric ids whose leading digits follow the type: 10 Enum, 20
        // DataType, 30 Table, 40 Form, 73 Report.
        entity(sys, "Enum", "10001", "Color", "sys", "");
        entity(sys, "DataType", "20001", "Code", "sys", type("String"));
        entity(sys, "DataType", "20002", "Amount", "sys", type("Real"));
        entity(sys, "DataType", "20003", "Addr", "sys", type("Container"));
        entity(sys, "Table", "30001", "Customer", "sys", "<Fields>" + field("3000101", "Name", "String")
                + field("3000102", "Age", "Integer") + field("3000103", "Addr", "Container") + "</Fields>");
        entity(sys, "Form", "40001", "Sales", "sys", "<FormDataSources><FormDataSource id=\"4000101\" name=\"Lines\"/></FormDataSources>");
        entity(sys, "Report", "73001", "Stock", "sys", "");
        // Header is written identically in the app form and in the plugin's copy.
        String header = "<FormDataSource id=\"demo.sales.4000101\" name=\"Header\" createdLayer=\"app\" modifiedLayer=\"app\"/>";
        entity(new File(app, "model/got"), "Form", "demo.sales.40001", "demo.sales.Order", "app", "<FormDataSources>" + header + "</FormDataSources>");
        // The plugin's copy adds Lines, with a p. id and plg as its created layer, beside the
        // Header it keeps.
        entity(new File(plg, "model/got"), "Form", "demo.sales.40001", "demo.sales.Order", "plg", "<FormDataSources>" + header
                + "<FormDataSource id=\"p.4000102\" name=\"Lines\" createdLayer=\"plg\" modifiedLayer=\"plg\"/></FormDataSources>");
        // The ext unit creates a table and modifies the plugin's report p.Pick, whose id keeps the
        // p. prefix.
        entity(new File(ext, "model/got"), "Table", "demo.sales.30001", "demo.sales.Item", "ext", "");
        entity(new File(ext, "model/got"), "Report", "p.73001", "p.Pick", "ext", "");
        // Class names follow <prefix>.layers.<layer>.<kind>.<Entity>. Only Form_Sales has a body:
        // an inited flag that init() sets.
        String sysPackage = "dravedor.erp.layers.sys.";
        TestHome.compile(new File(projectDir, "bin"), Collections.<File>emptyList(), classes(
                sysPackage + "forms.Sales.Form_Sales", "form.DravedorForm", "public boolean inited; public void init() { inited = true; }",
                sysPackage + "forms.Sales.datasource.Form_Sales_DataSource_Lines", "form.datasource.FormDataSource", "",
                sysPackage + "reports.Stock.Report_Stock", "report.DravedorReport", "",
                sysPackage + "datatypes.DataType_Code", "datatype.DravedorString", "",
                sysPackage + "datatypes.DataType_Amount", "datatype.DravedorDecimal", "",
                sysPackage + "datatypes.DataType_Addr", "datatype.DravedorComponent", "",
                sysPackage + "tables.Customer", "table.DravedorRecord", "",
                "demo.sales.layers.app.forms.Order.Form_Order", "form.DravedorForm", "",
                "demo.sales.layers.app.forms.Order.datasource.Form_Order_DataSource_Header", "form.datasource.FormDataSource", "",
                "p.layers.plg.forms.Order.datasource.Form_Order_DataSource_Lines", "form.datasource.FormDataSource", "",
                "demo.sales.layers.ext.tables.Item", "table.DravedorRecord", "",
                "demo.sales.layers.ext.reports.Pick.Report_Pick", "report.DravedorReport", ""));
        FrameworkManager.registerObjects();
        GOTModelManager.registerObjects();
        ObjectContainer.getInstance(GOTManager.class).initialize();
        new DravedorBinaryLoaderImpl().loadBinarys();
    }

    /**
     * Writes <gotDir>/<type folder>/<name>.xml, with the folder coming from GOTXmlUtils; type must
     * name an EntityType constant, or valueOf throws.
     */
    private static void entity(File gotDir, String type, String id, String name, String modifiedLayer, String content) throws IOException {
        File file = new File(gotDir, GOTXmlUtils.getEntityTypeRelativePath(EntityType.valueOf(type)) + "/" + name + ".xml");
        // createdLayer depends only on the id: app for any dotted id, sys otherwise. So the plugin
        // form demo.sales.40001 gets createdLayer app with modifiedLayer plg.
        TestHome.write(file, String.format("<%s id=\"%s\" name=\"%s\" version=\"1.0\" createdLayer=\"%s\" modifiedLayer=\"%s\">%s</%s>",
                type, id, name, id.contains(".") ? "app" : "sys", modifiedLayer, content, type));
    }

    /**
     * Wraps a DravedorDataType value such as Real in the Properties element that data types and
     * fields share.
     */
    private static String type(String dravedorDataType) {
        return "<Properties><Property><Name>DravedorDataType</Name><Value>" + dravedorDataType + "</Value></Property></Properties>";
    }

    private static String field(String id, String name, String dravedorDataType) {
        return String.format("<Field id=\"%s\" name=\"%s\">%s</Field>", id, name, type(dravedorDataType));
    }

    /** Class name, superclass below dravedor.erp.gotmodel and body triples as compile's name and source pairs. */
    private static String[] classes(String... namesSupersBodies) {
        // Each triple becomes a name and source pair. The 36 arguments that start() passes give 24
        // entries, with triple k filling slots 2k and 2k+1.
        String[] namesAndSources = new String[namesSupersBodies.length / 3 * 2];
        for (int i = 0; i < namesSupersBodies.length; i += 3) {
            String className = namesSupersBodies[i];
            // The last dot splits the package from the simple name. For example,
            // dravedor.erp.layers.sys.tables.Customer becomes class Customer in package
            // dravedor.erp.layers.sys.tables, extending
            // dravedor.erp.gotmodel.table.DravedorRecord.
            int dot = className.lastIndexOf('.');
            namesAndSources[i / 3 * 2] = className;
            namesAndSources[i / 3 * 2 + 1] = String.format("package %s; public class %s extends dravedor.erp.gotmodel.%s { %s }",
                    className.substring(0, dot), className.substring(dot + 1), namesSupersBodies[i + 1], namesSupersBodies[i + 2]);
        }
        return namesAndSources;
    }
}
