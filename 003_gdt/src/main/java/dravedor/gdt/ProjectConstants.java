/*
 * Supplies the base directory, which outside debug mode is the parent of the Eclipse install
 * location's folder, plus two preference-store key names for a debug user setting.
 */
package dravedor.gdt;

import java.io.File;

import org.eclipse.core.runtime.Platform;

public final class ProjectConstants {
	
	public static boolean isDebug() {
		return false;
	}
	
	public static File getBasePath() {
		if (isDebug()) {
			return new File("D:\\Gongqi\\PJ\\Test2");
		} else {
			File eclipseHomeDir = new File(Platform.getInstallLocation().getURL().getFile());
			return eclipseHomeDir.getParentFile();
		}
	}

	public static final String PREFERENCE_STORE_KEY_DEBUGUSER_ENABLE = "DebugUserEnable";
	public static final String PREFERENCE_STORE_KEY_DEBUGUSERID = "DebugUserId";

}
