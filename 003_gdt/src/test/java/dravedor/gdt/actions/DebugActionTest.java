/*
 * Checks that DebugAction reports the device zoom it finds, and that afterwards DPIUtil holds the
 * same zoom that the Display itself reports.
 */
package dravedor.gdt.actions;

import static org.junit.Assert.assertEquals;

import dravedor.gdt.TestEclipse;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class DebugActionTest {

	@Test
	public void showsTheDeviceZoomThenSetsTheNativeOne() throws Exception {
		Display display = Display.getDefault();
		// a zoom of 250 is taken as 200 while DPIUtil rounds to whole hundreds
		DPIUtil.setDeviceZoom(250);
		// getDeviceZoom on Device is not public, so reflection is used to read the zoom the
		// display reports on its own.
		Method nativeZoom = Device.class.getDeclaredMethod("getDeviceZoom");
		nativeZoom.setAccessible(true);

		assertEquals(Arrays.asList("DeviceZoom：200"), TestEclipse.run(new DebugAction()));
		assertEquals(nativeZoom.invoke(display), DPIUtil.getDeviceZoom());
	}

}
