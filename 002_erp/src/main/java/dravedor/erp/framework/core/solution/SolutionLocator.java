/*
 * Maps a solution name to the source directory of a source-mode solution.
 */
package dravedor.erp.framework.core.solution;

import java.io.File;

/**
 * 源码方式方案的Java源码包目录
 */
public interface SolutionLocator {

	File getSolutionSourceDir(String solutionName);
}
