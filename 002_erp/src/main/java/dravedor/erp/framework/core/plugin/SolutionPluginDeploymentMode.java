/*
 * Tells whether a plugin came from a source unit or a package unit.
 */
package dravedor.erp.framework.core.plugin;

/**
 * 方案插件部署方式
 */
public enum SolutionPluginDeploymentMode {
	Source, Package
}
