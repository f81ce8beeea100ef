/*
 * Opens a modal dialog for packing a source layer, with a read-only combo of the source layers
 * from the current layer downward, a version field and a multi-layer checkbox. The combo is filled
 * from getSourceLayers while the dialog is built. The initial first-item selection, and each later
 * choice, sets the version to that layer's recorded version plus 0.1, or "1.0" when that value
 * cannot be read as a number. Confirm goes to widgetSelected, which validates the choice and the
 * version, calls LayerService.packLayer, then asks LayerDefinationManager to resolve its layers
 * again before reporting success.
 */
package dravedor.gdt.actions.layer;

import com.ibm.icu.math.BigDecimal;

import dravedor.designer.services.LayerService;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.gdt.actions.WorkbenchWindowActionDelegateAdapter;
import dravedor.gdt.util.SWTUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// Action: pack one or multiple source layers into a package. Collects layer name, version and multi-layer option.
public class PackLayerAction extends WorkbenchWindowActionDelegateAdapter {
  /**
   * Built by run; widgetSelected uses it as the parent for message dialogs and closes it on
   * success.
   */
  private Shell  shell;

  /**
   * A READ_ONLY combo, so its text can only be one of the listed layers, and getSelectionIndex is
   * -1 only while nothing is selected.
   */
  private Combo    layerNameInput;
  private Text versionInput;
  /**
   * A checkbox whose state is passed to packLayer as the multi-layer flag.
   */
  private Button multiLayerInput;

  private Button button_Confirm;

  // Entry for Pack Layer action. Builds UI, suggests next version using layer definitions,
  // and attaches listeners for selection/confirm/cancel.
  @Override
  public void run(IAction action) {
    Display display = Display.getCurrent();
    this.shell = new Shell(display.getActiveShell(), SWT.APPLICATION_MODAL | SWT.CLOSE);
    this.shell.setText("层打包");
	this.shell.setLayout(new FormLayout());
	this.shell.setSize(SWTUtils.zoom(200), SWTUtils.zoom(200));

	Label layerNameLabel = new Label(this.shell, SWT.SHADOW_NONE);
	layerNameLabel.setText("层名称");
	FormData formData = new FormData();
	formData.top = new FormAttachment(0, SWTUtils.zoom(15));
	formData.left = new FormAttachment(0, SWTUtils.zoom(20));
	layerNameLabel.setLayoutData(formData);

	this.layerNameInput = new Combo(this.shell, SWT.READ_ONLY);
	// Items come from getSourceLayers, ordered from the current layer downward; with no source
	// layers the combo is empty and the version field stays blank until the user types.
	this.layerNameInput.setItems(this.getSourceLayers());
	formData = new FormData();
	formData.height = SWTUtils.zoom(18);
	formData.top = new FormAttachment(layerNameLabel, SWTUtils.zoom(-5), SWT.TOP);
	formData.left = new FormAttachment(layerNameLabel, SWTUtils.zoom(8), SWT.RIGHT);
	formData.right = new FormAttachment(100, SWTUtils.zoom(-10));
	this.layerNameInput.setLayoutData(formData);

	Label versionLabel = new Label(this.shell, SWT.SHADOW_NONE);
	versionLabel.setText("版本号");
	formData = new FormData();
	formData.top = new FormAttachment(layerNameLabel, SWTUtils.zoom(20), SWT.BOTTOM);
	formData.right = new FormAttachment(layerNameLabel, 0, SWT.RIGHT);
	versionLabel.setLayoutData(formData);

	this.versionInput = new Text(shell, SWT.BORDER | SWT.SINGLE);
	formData = new FormData();
	formData.height = SWTUtils.zoom(18);
	formData.top = new FormAttachment(versionLabel, SWTUtils.zoom(-3), SWT.TOP);
	formData.left = new FormAttachment(this.layerNameInput, 0, SWT.LEFT);
	formData.right = new FormAttachment(this.layerNameInput, 0, SWT.RIGHT);
	this.versionInput.setLayoutData(formData);

	Label multiLayerLabel = new Label(shell, SWT.SHADOW_NONE);
	multiLayerLabel.setText("多层打包");
  formData = new FormData();
  formData.top = new FormAttachment(versionLabel, SWTUtils.zoom(15), SWT.BOTTOM);
  formData.right = new FormAttachment(versionLabel, 0, SWT.RIGHT);
	multiLayerLabel.setLayoutData(formData);

	this.multiLayerInput = new Button(this.shell, SWT.CHECK);
	formData = new FormData();
	formData.height = SWTUtils.zoom(18);
	formData.top = new FormAttachment(multiLayerLabel, 0, SWT.TOP);
	formData.left = new FormAttachment(this.versionInput, 0, SWT.LEFT);
	this.multiLayerInput.setLayoutData(formData);

    this.button_Confirm = new Button(this.shell, SWT.PUSH);
    this.button_Confirm.setText("确定");
	formData = new FormData(SWTUtils.zoom(70), SWTUtils.zoom(28));
	formData.left = new FormAttachment(0, SWTUtils.zoom(15));
	formData.bottom = new FormAttachment(100, SWTUtils.zoom(-10));
	this.button_Confirm.setLayoutData(formData);
    // The action is its own listener, so the click is handled in widgetSelected.
    this.button_Confirm.addSelectionListener(this);

    Button button_Cancel = new Button(this.shell, SWT.PUSH);
    button_Cancel.setText("取消");
	formData = new FormData(SWTUtils.zoom(70), SWTUtils.zoom(28));
	formData.right = new FormAttachment(100, SWTUtils.zoom(-15));
	formData.bottom = new FormAttachment(this.button_Confirm, 0, SWT.BOTTOM);
	button_Cancel.setLayoutData(formData);
	button_Cancel.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        shell.close();
      }
    });

    // The first layer is preselected and given a proposed version here, because programmatic
    // select does not fire selection listeners and the listener is added only afterwards.
    if (this.layerNameInput.getItemCount() > 0) {
      this.layerNameInput.select(0);
      String layerName = this.layerNameInput.getItems()[0];
      LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
      LayerDefination layerDefination = layerDefinationManager.getLayer(layerName);
      BigDecimal layerVersion;
      try {
        // Worked example: a recorded version "1.0" becomes "1.1", and "2" becomes "2.1". Any
        // exception from the lookup or the parse (a missing definition, a null version, or
        // non-numeric text) makes the field fall back to "1.0".
        layerVersion = new BigDecimal(layerDefination.getLayerVersion());
        this.versionInput.setText(layerVersion.add(BigDecimal.valueOf(0.1)).toString());
      } catch (Exception e1) {
        this.versionInput.setText("1.0");
      }
    }

    // The same proposal is repeated whenever the user picks another layer, which overwrites any
    // version the user has typed.
    this.layerNameInput.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      String layerName = this.layerNameInput.getText();
      LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
      LayerDefination layerDefination = layerDefinationManager.getLayer(layerName);
      BigDecimal layerVersion;
      try {
        layerVersion = new BigDecimal(layerDefination.getLayerVersion());
        this.versionInput.setText(layerVersion.add(BigDecimal.valueOf(0.1)).toString());
      } catch (Exception e1) {
        this.versionInput.setText("1.0");
      }
    }));

    showInScreenCenter(this.shell);
  }

  // Confirm handler: validate inputs, call the layer service to pack the selected layer,
  // reload layer definitions and display result message to user.
  @Override
  public void widgetSelected(SelectionEvent e) {
    if (this.button_Confirm == e.widget) {
      // This catches the empty-combo case, where nothing could be preselected.
      if (this.layerNameInput.getSelectionIndex() == -1) {
        MessageDialog.openInformation(shell, "提示", "请选择需要打包的层");
        return;
      }
      String layerName = this.layerNameInput.getItem(this.layerNameInput.getSelectionIndex());
      if (StringUtils.isBlank(layerName)) {
        MessageDialog.openInformation(shell, "提示", "请选择需要打包的层");
        return;
      }
      // The version is only checked for blankness; any other text, numeric or not, is passed to
      // packLayer as typed.
      String version = this.versionInput.getText();
      if (StringUtils.isBlank(version)) {
        MessageDialog.openInformation(shell, "提示", "版本号不允许为空");
        return;
      }
      boolean multiLayer = this.multiLayerInput.getSelection();
      try {
        LayerService layerService = ObjectContainer.getInstance(LayerService.class);
        layerService.packLayer(layerName, version, multiLayer);
        // After packing, the manager resolves its layers again before success is reported, and
        // this runs only if packLayer returned normally.
        ObjectContainer.getInstance(LayerDefinationManager.class).resolveLayers();
        MessageDialog.openInformation(shell, "提示", String.format("%s层打包成功", layerName));
        shell.close();
      } catch (Throwable ex) {
        log.error(String.format("%s层打包错误", layerName), ex);
        MessageDialog.openError(shell, "提示", ex.getMessage());
      }
    }
  }

  // Traverse layer definitions from current layer down through its lower layers; collect source-mode layers
  // excluding special layers (app/plg/ext). Return array of selectable source layer names.
  private String[] getSourceLayers() {
    // The walk starts at the current layer and follows the chain of lower-layer names.
    LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
    LayerDefination layerDefination = layerDefinationManager.getCurrentLayer();
    List<String> sourceLayers = new ArrayList<>();
    while (layerDefination != null) {
      // Only Source-mode layers are offered; app, plg and ext are excluded even when they are in
      // Source mode.
      if (layerDefination.getDeploymentMode() == LayerDeploymentMode.Source
          && !"app".equals(layerDefination.getLayerName())
  		&& !"plg".equals(layerDefination.getLayerName())
		&& !"ext".equals(layerDefination.getLayerName())) {
        sourceLayers.add(layerDefination.getLayerName());
      }
      // The walk stops when it meets the end-of-chain marker or when getLayer returns null for a
      // lower-layer name. If the current layer is in Source mode and every lower layer is
      // packaged, the result holds only the current layer's name.
      if ("Dravedor_ERP_No_More_Layer".equals(layerDefination.getLowerLayer())) {
        break;
      }
      layerDefination = layerDefinationManager.getLayer(layerDefination.getLowerLayer());
    }
    // An empty result is returned as a zero-length array rather than null, so setItems still gets
    // a valid, empty list.
    if (sourceLayers.isEmpty()) {
      return new String[0];
    } else {
      return sourceLayers.toArray(new String[sourceLayers.size()]);
    }
  }
}
