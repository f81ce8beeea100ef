/*
 * Tells whether a solution came from a source unit or a package unit.
 */
package dravedor.erp.framework.core.solution;

/**
 * 方案部署方式
 */
public enum SolutionDeploymentMode {
	Source, Package
}
