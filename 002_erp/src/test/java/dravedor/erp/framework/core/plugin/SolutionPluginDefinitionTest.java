/*
 * Checks how solution plugins in the unit fixture home resolve entity files and entity documents,
 * for one plugin deployed from source ("demo") and one deployed as a package ("pack"). Framework
 * objects must be registered before the plugin manager is taken from the object container. Both
 * plugins are then read from the manager by name.
 */
package dravedor.erp.framework.core.plugin;

import static org.junit.Assert.*;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.UnitFixture;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;

import org.junit.Test;

public class SolutionPluginDefinitionTest {

    @Test
    public void entityFilesAndDocuments() throws Exception {
        File home = UnitFixture.create();
        FrameworkManager.registerObjects();
        SolutionPluginDefinitionManager manager = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class);
        SolutionPluginDefinition source = manager.getSolutionPlugin("demo");
        SolutionPluginDefinition packaged = manager.getSolutionPlugin("pack");
        assertEquals(SolutionPluginDeploymentMode.Source, source.getDeploymentMode());
        assertEquals(SolutionPluginDeploymentMode.Package, packaged.getDeploymentMode());
        assertEquals("dravedor.demo", packaged.getSolutionDefinition().getSolutionName());
        assertEquals("pack.layers.plg.core.ApplicationPlugin", packaged.getSolutionPluginClass());

        File sourceForm = source.getEntityFile(EntityType.Form, "demo.Form1");
        assertEquals(new File(home, "Project/Server/LayerProject/layers/plg/demo/model/got/forms/demo.Form1.xml"), sourceForm);
        // A lookup by id alone finds the same file as a lookup by type and name.
        assertEquals(sourceForm, source.getEntityFile("demo.40001"));
        // An id with no entity file gives null, and so does a name that belongs to the other
        // plugin.
        assertNull(source.getEntityFile("demo.40002"));
        assertNull(source.getEntityFile(EntityType.Form, "pack.Form1"));
        File packagedForm = packaged.getEntityFile("pack.40001");
        assertEquals(packaged.getEntityFiles(EntityType.Form).get("pack.Form1"), packagedForm);

        assertTrue(packaged.getEntityDocumentMap(EntityType.Form).get("pack.40001").contains("pack.Form1"));
        assertTrue(source.getEntityDocumentMap(EntityType.Form).get("demo.40001").contains("demo.Form1"));
        TestHome.write(packagedForm, "<Form id=\"pack.40001\" name=\"pack.Changed\"/>");
        TestHome.write(sourceForm, "<Form id=\"demo.40001\" name=\"demo.Changed\"/>");
        // After both form files are rewritten on disk, the packaged plugin's document still holds
        // the old name, while the source plugin's document shows the new one.
        assertTrue(packaged.getEntityDocumentMap(EntityType.Form).get("pack.40001").contains("pack.Form1"));
        assertTrue(source.getEntityDocumentMap(EntityType.Form).get("demo.40001").contains("demo.Changed"));
    }
}
