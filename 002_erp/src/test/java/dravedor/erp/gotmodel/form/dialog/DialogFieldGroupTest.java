/*
 * Checks that DialogFieldGroup.addDialogField derives a field's type, entity id and editor type
 * from whichever it is given (an editor type, an entity id string or a layer class), and uses the
 * id as the label when the label is null. It also checks that the fluent setters return the group
 * itself. GOTFixture.start runs once before the class.
 */
package dravedor.erp.gotmodel.form.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import dravedor.erp.framework.core.LayerClassLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.GOTFixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class DialogFieldGroupTest {

    @BeforeClass
    public static void start() throws Exception {
        GOTFixture.start();
    }

    /**
     * Compares all five public fields, so each call checks the whole derived field in one line.
     */
    private static void assertField(DialogField field, String id, String label, String type, String entityId, DialogEditorType editorType) {
        assertEquals(id, field.id);
        assertEquals(label, field.label);
        assertEquals(type, field.type);
        assertEquals(entityId, field.entityId);
        assertEquals(editorType, field.editorType);
    }

    @Test
    public void addsFieldsByEditorTypeAndEntity() {
        DialogFieldGroup group = new DialogFieldGroup();
        // A bare editor type gives type Normal and no entity id, and the null label falls back to
        // the id.
        assertField(group.addDialogField("from", null, DialogEditorType.TypeDate), "from", "from", "Normal", null, DialogEditorType.TypeDate);
        // Entity 10001 gives an Enum field with TypeEnum, while 20002 below gives a DataType field
        // with TypeReal, so the editor follows the kind of entity.
        assertField(group.addDialogField("color", "Colour", "10001"), "color", "Colour", "Enum", "10001", DialogEditorType.TypeEnum);
        assertField(group.addDialogField("amount", null, "20002"), "amount", "amount", "DataType", "20002", DialogEditorType.TypeReal);
        // A layer class is accepted as well: DataType_Code comes out as entity 20001 with a string
        // editor.
        Class<?> code = ObjectContainer.getInstance(LayerClassLocator.class).getLayerClass("dravedor.erp.layers.sys.datatypes.DataType_Code");
        assertField(group.addDialogField("code", "Code", code), "code", "Code", "DataType", "20001", DialogEditorType.TypeString);
        try {
            // Entity 30001 is refused with ERPException and is not added, so the count stays at
            // the four fields above.
            group.addDialogField("customer", null, "30001");
            fail();
        } catch (ERPException e) {
            assertEquals(4, group.fields.size());
        }

        assertSame(group, group.setWidth(300).setHeight(200).setHelpText("help").setAllowEdit(false));
        assertEquals(300, group.width);
        assertEquals(200, group.height);
        assertEquals("help", group.helpText);
        assertFalse(group.allowEdit);
    }
}
