/*
 * Opens a modal dialog showing the current layer and a read-only proposed layer name, which is
 * derived from the current layer's name only when that layer is in Package mode. Whenever no name
 * is derived, Confirm is disabled and the proposed-name field stays empty. The action itself is
 * registered as Confirm's listener, so a click reaches widgetSelected. That method checks the name
 * is exactly three lowercase letters, then calls LayerService.createLayer followed by
 * IDEProjectManager.createLayer. The shell and both editors are fields because run builds them and
 * widgetSelected reads them later.
 */
package dravedor.gdt.actions.layer;

import dravedor.designer.services.LayerService;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.gdt.actions.WorkbenchWindowActionDelegateAdapter;
import dravedor.gdt.core.IDEProjectManager;
import dravedor.gdt.ui.widgets.StringEditor;
import dravedor.gdt.util.SWTUtils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

// Action: create the next layer above the current packaged layer. Shows the current layer
// and the layer to be created, and provides Confirm / Cancel buttons.
public class CreateLayerAction extends WorkbenchWindowActionDelegateAdapter {
  /**
   * A new shell is built on every run; widgetSelected uses it as the parent for message dialogs
   * and closes it on success.
   */
  private Shell                       shell;
  private StringEditor layerNameEditor;
  private StringEditor currentLayerEditor;
  /**
   * Scratch layout object that is reassigned before each control is laid out, so every control
   * gets its own FormData instance and no attachments are shared.
   */
  private FormData                    formData;

  /**
   * Kept as a field so that run can disable it and widgetSelected can tell Confirm apart from
   * other sources of selection events.
   */
  private Button                      button_Confirm;

  // Entry: when Create Layer is triggered from menu. Builds dialog and initializes fields.
  @Override
  public void run(IAction action) {
    Display display = Display.getCurrent();
    this.shell = new Shell(display.getActiveShell(), SWT.APPLICATION_MODAL | SWT.CLOSE);
    this.shell.setText("创建层");
    this.shell.setLayout(new FormLayout());

    this.shell.setSize(SWTUtils.zoom(260), SWTUtils.zoom(170));

    Color colorBlue = new Color(display, 0, 0, 255);

    // The current layer is read once here; its name fills the first field and, together with its
    // deployment mode, decides the proposed name below.
    LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
    LayerDefination layerDefination = layerDefinationManager.getCurrentLayer();
    String layerName = layerDefination.getLayerName();

    this.currentLayerEditor = new StringEditor(this.shell, "当前层");
    this.currentLayerEditor.setWidth(SWTUtils.zoom(160));
    // Both editors are display-only, so the user cannot type a name; the only name that can reach
    // widgetSelected is the one set by the mapping below.
    this.currentLayerEditor.setEditable(false);
    this.currentLayerEditor.setEnabled(false);
    this.currentLayerEditor.setText(layerName);

    this.formData = new FormData();
    this.formData.top = new FormAttachment(0, SWTUtils.zoom(12));
    this.formData.left = new FormAttachment(0, SWTUtils.zoom(10));
    this.formData.right = new FormAttachment(100, SWTUtils.zoom(-10));
    this.currentLayerEditor.setLayoutData(this.formData);

    this.layerNameEditor = new StringEditor(this.shell, "创建层");
    this.layerNameEditor.setWidth(SWTUtils.zoom(160));
    this.layerNameEditor.setEditable(false);
    this.layerNameEditor.setEnabled(false);
    this.formData = new FormData();
    this.formData.top = new FormAttachment(0, SWTUtils.zoom(40));
    this.formData.left = new FormAttachment(0, SWTUtils.zoom(10));
    this.formData.right = new FormAttachment(100, SWTUtils.zoom(-10));
    this.layerNameEditor.setLayoutData(this.formData);

    Label hintLabel = new Label(this.shell, SWT.WRAP | SWT.SHADOW_NONE);
    this.formData = new FormData();
    this.formData.left = new FormAttachment(this.layerNameEditor, SWTUtils.zoom(0), SWT.LEFT);
    this.formData.top = new FormAttachment(this.layerNameEditor, SWTUtils.zoom(8), SWT.BOTTOM);
    hintLabel.setLayoutData(this.formData);
    hintLabel.setFont(new Font(display, "楷体", 8, SWT.NORMAL));
    // The font was created just above for this label alone, so it is disposed together with the
    // label when the shell goes away.
    hintLabel.addDisposeListener(event -> hintLabel.getFont().dispose());
    hintLabel.setText("提示: 当前层为源码层时或创建层是虚拟\n层(app、plg、ext)时,无法创建");
    hintLabel.setForeground(colorBlue);

    this.button_Confirm = new Button(this.shell, SWT.PUSH);
    this.button_Confirm.setText("确定");

    // Determine default creatable layer based on current layer name
    LayerDeploymentMode mode = layerDefination.getDeploymentMode();
    // Only packaged layers get a proposal: sys gives obj, obj gives iny, iny gives ent, and ext
    // gives prj. For ent, any other name, or a non-Package mode, Confirm is disabled and the name
    // stays empty, so a Source-mode layer named obj yields nothing.
    if (mode == LayerDeploymentMode.Package) {
      if (layerName.equals("sys")) {
        this.layerNameEditor.setText("obj");
      } else if (layerName.equals("obj")) {
        this.layerNameEditor.setText("iny");
      } else if (layerName.equals("iny")) {
        this.layerNameEditor.setText("ent");
      } else if (layerName.equals("ent")) {
        this.button_Confirm.setTouchEnabled(false);
        this.button_Confirm.setEnabled(false);
      } else if (layerName.equals("ext")) {
        this.layerNameEditor.setText("prj");
      } else {
        this.button_Confirm.setTouchEnabled(false);
        this.button_Confirm.setEnabled(false);
      }
    } else {
      this.button_Confirm.setTouchEnabled(false);
      this.button_Confirm.setEnabled(false);
    }

	this.formData = new FormData(SWTUtils.zoom(70), SWTUtils.zoom(28));
	this.formData.left = new FormAttachment(0, SWTUtils.zoom(25));
	this.formData.bottom = new FormAttachment(100, SWTUtils.zoom(-10));
	this.button_Confirm.setLayoutData(this.formData);
	// The action is its own listener; its widgetSelected method handles this click.
	this.button_Confirm.addSelectionListener(this);

    Button button_Cancel = new Button(this.shell, SWT.PUSH);
    button_Cancel.setText("取消");

    this.formData = new FormData(SWTUtils.zoom(70), SWTUtils.zoom(28));
    this.formData.right = new FormAttachment(100, SWTUtils.zoom(-25));
    // Cancel's bottom edge is attached to Confirm's bottom edge, which keeps both buttons on one
    // row.
    this.formData.bottom = new FormAttachment(this.button_Confirm, 0, SWT.BOTTOM);
    button_Cancel.setLayoutData(this.formData);
    button_Cancel.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        shell.close();
      }
    });

    showInScreenCenter(this.shell);
  }

  // Confirm: validate layer name format, create the layer through the layer service and the IDE project manager, then show the result
  @Override
  public void widgetSelected(SelectionEvent e) {
    // This guard ignores events from any other widget that may have this action as its listener.
    if (this.button_Confirm == e.widget) {
      String layerName = this.layerNameEditor.getText();
      if (StringUtils.isBlank(layerName)) {
        MessageDialog.openInformation(this.shell, "提示", "层名称不允许为空");
        return;
      }
      // The pattern requires exactly three lowercase ASCII letters: "prj" passes, while "Prj" or
      // "proj" is rejected with the pattern shown in the message.
      if (!layerName.matches("^[a-z]{3}$")) {
        MessageDialog.openInformation(this.shell, "提示", "层名称不符合规范：^[a-z]{3}$");
        return;
      }
	  try {
      LayerService layerService = ObjectContainer.getInstance(LayerService.class);
      // The two creation calls run in this order; a failure in either one skips the success
      // message and goes straight to the catch block.
      layerService.createLayer(layerName, true);
      IDEProjectManager projectManager = ObjectContainer.getInstance(IDEProjectManager.class);
      projectManager.createLayer(layerName);
        MessageDialog.openInformation(this.shell, "提示", String.format("%s层创建成功", layerName));
        // The shell is closed only on success; on failure the dialog stays open after the error
        // message is shown.
        this.shell.close();
	  }
	  catch (Throwable ex) {
        // Catching Throwable means errors as well as exceptions end in a log entry and an error
        // dialog, instead of escaping the SWT event handler.
        log.error(String.format("创建%s层错误", layerName), ex);
		MessageDialog.openError(this.shell, "提示", ex.getMessage());
	  }
    }
  }
}
