package dravedor.gdt.util;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Marker helpers. A failure is logged, not thrown, so one file does not stop a check.
 */
public final class Dravedor {

	private static Logger log = Logger.getLogger(Dravedor.class);

	/** Marker type declared in plugin.xml for failing HQL statements. */
	public static final String HQL_MARKER_ID = "dravedor.gdt.hqlmarker";

	public static void deleteMarker(IResource resource, String markerId) {
		try {
			resource.deleteMarkers(markerId, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			log.warn("删除标记错误：" + resource.getFullPath(), e);
		}
	}

	public static void createMarker(IResource resource, String markerId, int charStart, int charEnd, String message) {
		try {
			IMarker marker = resource.createMarker(markerId);
			marker.setAttributes(new String[] { IMarker.CHAR_START, IMarker.CHAR_END, IMarker.MESSAGE, IMarker.SEVERITY },
					new Object[] { charStart, charEnd, message, IMarker.SEVERITY_ERROR });
		} catch (CoreException e) {
			log.warn("创建标记错误：" + resource.getFullPath(), e);
		}
	}

}
