/*
 * Shows the SWT device zoom that DPIUtil currently holds, then reads the display's native zoom
 * through reflection. It forces DPIUtil's private autoScaleValue to "exact" and reapplies that
 * native zoom. The dialog opens first, so it reports the zoom from before the override.
 */
package dravedor.gdt.actions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Display;
import org.springframework.util.ReflectionUtils;

public class DebugAction extends WorkbenchWindowActionDelegateAdapter {

	@Override
	public void run(IAction action) {
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Debug",
				"DeviceZoom：" + DPIUtil.getDeviceZoom());
		Method getDeviceZoomMethod = ReflectionUtils.findMethod(Display.class, "getDeviceZoom");
		getDeviceZoomMethod.setAccessible(true);
		int nativeDeviceZoom = (int) ReflectionUtils.invokeMethod(getDeviceZoomMethod, Display.getDefault());
		Field autoScaleValueField = ReflectionUtils.findField(DPIUtil.class, "autoScaleValue");
		autoScaleValueField.setAccessible(true);
		// The field is static, so the target object is null.
		ReflectionUtils.setField(autoScaleValueField, null, "exact");
		DPIUtil.setDeviceZoom(nativeDeviceZoom);
	}

}
