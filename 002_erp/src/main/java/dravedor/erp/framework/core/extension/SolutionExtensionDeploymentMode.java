/*
 * Tells whether an extension was read from a source unit or a package unit.
 */
package dravedor.erp.framework.core.extension;

/**
 * 方案扩展部署方式
 */
public enum SolutionExtensionDeploymentMode {
	Source, Package
}
