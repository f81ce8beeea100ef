/*
 * Maps layer, solution, plugin and extension names to Java package directories under one
 * LayerProject source tree. A name is first turned into a package name, then into a path by
 * replacing dots with slashes. For example, solution "crm" maps to
 * <LayerProject>/src/crm/layers/app.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.plugin.SolutionPluginLocator;
import dravedor.erp.framework.core.solution.SolutionLocator;

import java.io.File;

/**
 * 全部源码位于LayerProject/src中：层的包为dravedor.erp.layers.层名，方案为方案名.layers.app，
 * 方案插件为插件名.layers.plg，方案扩展为方案名.layers.ext
 */
public class LayerLocatorImpl implements LayerLocator, SolutionLocator, SolutionPluginLocator, SolutionExtensionLocator {

    @Override
    public File getLayersSourceRoot() {
        return new File(FrameworkEnvironment.getDravedorDir(), "Project/Server/LayerProject");
    }

    @Override
    public File getLayerSourceDir(String layerName) {
        return getPackageDir("dravedor.erp.layers." + layerName);
    }

    @Override
    public File getSolutionSourceDir(String solutionName) {
        return getPackageDir(solutionName + ".layers.app");
    }

    @Override
    public File getSolutionPluginSourceDir(String solutionName, String solutionPluginName) {
        // Only the plugin name forms the package; the solution name does not affect the result.
        return getPackageDir(solutionPluginName + ".layers.plg");
    }

    @Override
    public File getSolutionExtensionSourceDir(String solutionName) {
        return getPackageDir(solutionName + ".layers.ext");
    }

    private File getPackageDir(String packageName) {
        return new File(getLayersSourceRoot(), "src/" + packageName.replace('.', '/'));
    }
}
