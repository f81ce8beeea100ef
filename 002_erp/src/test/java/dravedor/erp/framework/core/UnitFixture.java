/*
 * Builds, on top of a fresh test home, the layer files, compiled classes and zipped unit packages
 * that the core tests rely on. The resulting folders are kept in static fields. Each unit's main
 * class is generated as Java source by unitClass and compiled against the framework base class it
 * extends. unitPackage then zips that class with its config and a frontend page into WEB-INF.
 */
package dravedor.erp.framework.core;

import static dravedor.erp.TestHome.compile;
import static dravedor.erp.TestHome.write;
import static dravedor.erp.TestHome.zip;

import dravedor.erp.TestHome;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A home with the chain sys (Source) -> app -> plg -> ext -> prj (Package, overriding sys's CustTable),
 * the Package solution dravedor.demo, the Source plugin demo, the Package plugin pack and the Package
 * extension of dravedor.demo. Unit main classes record their lifecycle calls in CALLS.
 */
public class UnitFixture {

    /**
     * Static and never emptied by create, so tests clear it before the calls they check; the
     * synchronized wrapper lets unit code add entries while a test reads.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    static final String SOLUTION = "dravedor.demo";

    /**
     * Home of the last create call; null until create runs.
     */
    static File home;

    /**
     * Target folder of unitPackage's zips, set by create before any unit package is written.
     */
    static File webInf;

    static File layerProject;

    public static File create() throws IOException {
        home = TestHome.create();
        webInf = new File(home, "Project/Server/DravedorERP/WEB-INF");
        layerProject = new File(home, "Project/Server/LayerProject");
        // bin under LayerProject holds sys's CustTable and the Source plugin demo's main class as
        // plain class files.
        File bin = new File(layerProject, "bin");
        // ext sits on plg and prj on ext, and prj's upperLayer is the end marker, which makes prj
        // the top of the chain.
        write(new File(webInf, "layers/ext/Layer.xml"), "<Layer name=\"ext\" version=\"1.0\" lowerLayer=\"plg\" upperLayer=\"prj\" deploymentMode=\"Package\"/>");
        write(new File(webInf, "layers/prj/Layer.xml"), "<Layer name=\"prj\" version=\"1.0\" lowerLayer=\"ext\" upperLayer=\"Dravedor_ERP_No_More_Layer\" deploymentMode=\"Package\"/>");
        String[] plugin = unitClass("demo.layers.plg.core", "ApplicationPlugin", "plugin.SolutionPlugin", "demo");
        compile(bin, Collections.<File>emptyList(),
                "dravedor.erp.layers.sys.tables.CustTable", "package dravedor.erp.layers.sys.tables;"
                + "public class CustTable extends dravedor.erp.gotmodel.table.DravedorRecord {"
                + "public boolean opened; public void doOpenFieldFormat() { opened = true; } }",
                plugin[0], plugin[1]);
        File classes = tempDir();
        // prj's CustTable extends sys's CustTable, so it is compiled with bin on the classpath and
        // then zipped as prj's layer jar.
        compile(classes, Collections.singletonList(bin), "dravedor.erp.layers.prj.tables.CustTable",
                "package dravedor.erp.layers.prj.tables; public class CustTable extends dravedor.erp.layers.sys.tables.CustTable { }");
        zip(classes, new File(webInf, "layers/prj/binary/layer_prj.jar"));

        // The Source plugin demo is laid out as plain files under LayerProject instead of a zipped
        // package, with one form model.
        write(new File(layerProject, "layers/plg/demo/ApplicationPlugin.xml"),
                "<ApplicationPlugin id=\"1\" name=\"demo\" version=\"1.0\" solutionName=\"" + SOLUTION + "\"/>");
        write(new File(layerProject, "layers/plg/demo/model/got/forms/demo.Form1.xml"), "<Form id=\"demo.40001\" name=\"demo.Form1\"/>");

        // The arguments of each Package unit are its path under WEB-INF, the config file name and
        // body, the jar path inside the package, the generated main class and an optional form.
        unitPackage("layers/app/" + SOLUTION + ".app", "Application.xml", "<Application name=\"" + SOLUTION + "\" version=\"1.0\"/>",
                "binary/" + SOLUTION + ".jar", unitClass("dravedor.demo.layers.app.core", "Application", "solution.Solution", "app"), null);
        unitPackage("layers/plg/pack.plugin", "ApplicationPlugin.xml", "<ApplicationPlugin id=\"2\" name=\"pack\" version=\"1.0\" solutionName=\"" + SOLUTION + "\"/>",
                "binary/pack.plugin.jar", unitClass("pack.layers.plg.core", "ApplicationPlugin", "plugin.SolutionPlugin", "pack"),
                "<Form id=\"pack.40001\" name=\"pack.Form1\"/>");
        // The extension's jar has the same file name as the solution's jar but holds the
        // extension's own main class.
        unitPackage("layers/ext/" + SOLUTION + ".app.ext", "ApplicationExtension.xml", "<ApplicationExtension solutionName=\"" + SOLUTION + "\" version=\"1.0\"/>",
                "binary/" + SOLUTION + ".jar", unitClass("dravedor.demo.layers.ext.core", "ApplicationExtension", "extension.SolutionExtension", "ext"), null);
        return home;
    }

    /**
     * Returns the fully qualified class name and its source. The generated lifecycle methods add
     * "tag.method" to CALLS, and registerObjects also registers a no-op Runnable under the tag,
     * which tests then look up by that name.
     */
    private static String[] unitClass(String pkg, String name, String base, String tag) {
        String record = "dravedor.erp.framework.core.UnitFixture.CALLS.add(\"" + tag + ".";
        return new String[] { pkg + "." + name, "package " + pkg + "; public class " + name + " extends dravedor.erp.framework.core." + base + " {"
                + "public void registerObjects() { " + record + "registerObjects\");"
                + " dravedor.erp.framework.core.ObjectContainer.registerInstance(Runnable.class, \"" + tag + "\", (Runnable) () -> { }); }"
                + "public void initialize() { " + record + "initialize\"); }"
                + "public void destroy() { " + record + "destroy\"); } }" };
    }

    /**
     * Lays out a unit in a temp folder with its config, frontend/index.html and an optional form,
     * then compiles the main class into another temp folder. That folder is zipped to the unit's
     * jar path, and the whole unit is zipped into WEB-INF at path. The form is always written as
     * pack.Form1.xml, so only pack passes one.
     */
    private static void unitPackage(String path, String configName, String config, String jarPath, String[] mainClass, String form) throws IOException {
        File unit = tempDir();
        write(new File(unit, configName), config);
        write(new File(unit, "frontend/index.html"), "<html/>");
        if (form != null) {
            write(new File(unit, "model/got/forms/pack.Form1.xml"), form);
        }
        File classes = tempDir();
        compile(classes, Collections.<File>emptyList(), mainClass);
        zip(classes, new File(unit, jarPath));
        zip(unit, new File(webInf, path));
    }

    /**
     * Each call makes a new uniquely named folder; nothing here deletes it.
     */
    static File tempDir() throws IOException {
        return Files.createTempDirectory("dravedor-unit").toFile();
    }
}
