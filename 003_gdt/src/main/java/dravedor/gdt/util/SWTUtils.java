package dravedor.gdt.util;

import org.eclipse.swt.internal.DPIUtil;

public final class SWTUtils {

	/**
	 * Scales a size given for 100% zoom to the device zoom, so 10 becomes 15 at 150%.
	 */
	public static int zoom(int value) {
		return value * DPIUtil.getDeviceZoom() / 100;
	}

}
