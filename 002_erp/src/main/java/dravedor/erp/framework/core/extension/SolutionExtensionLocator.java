/*
 * Maps a solution name to the source directory of its source-mode extension.
 */
package dravedor.erp.framework.core.extension;

import java.io.File;

/**
 * 源码方式方案扩展的Java源码包目录
 */
public interface SolutionExtensionLocator {

	File getSolutionExtensionSourceDir(String solutionName);
}
