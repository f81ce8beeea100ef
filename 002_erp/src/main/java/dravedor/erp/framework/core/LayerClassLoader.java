/*
 * Class loader for one layer, created with no URLs. The layer's binaries arrive later through
 * addURL. For the app, plg and ext layers, getAppClassLoader lazily creates one child loader per
 * app and keeps it. The child's URLs are found through the matching definition manager.
 * getBinaryURLs is shared with DravedorBinaryLoaderImpl so layers and apps list their binaries by
 * the same rule.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 层类加载器，父加载器为下层的类加载器；层的二进制由DravedorBinaryLoader加入。
 * 方案层（app、plg、ext）中的每个方案、方案插件、方案扩展各有一个应用类加载器。
 */
public class LayerClassLoader extends URLClassLoader {

    private String layerName;

    /**
     * Creation happens inside the synchronized getAppClassLoader, so each name gets exactly one
     * loader.
     */
    private Map<String, LayerAppClassLoader> appClassLoaders = new ConcurrentHashMap<String, LayerAppClassLoader>();

    public LayerClassLoader(String layerName, ClassLoader parent) {
        super(new URL[0], parent);
        this.layerName = layerName;
    }

    public String getLayerName() {
        return layerName;
    }

    /**
     * URLClassLoader.addURL is protected; this override makes it public so
     * DravedorBinaryLoaderImpl can add layer binaries.
     */
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }

    /**
     * 获取方案、方案插件或方案扩展的类加载器
     * @param appName 方案名称（plg层为方案插件名称）
     */
    public synchronized LayerAppClassLoader getAppClassLoader(String appName) {
        // Once created, the same loader is returned for that name, so later changes to the app's
        // binaries are not picked up.
        LayerAppClassLoader appClassLoader = appClassLoaders.get(appName);
        if (appClassLoader == null) {
            appClassLoader = new LayerAppClassLoader(appName, getAppBinaryURLs(appName), this);
            appClassLoaders.put(appName, appClassLoader);
        }
        return appClassLoader;
    }

    private URL[] getAppBinaryURLs(String appName) {
        File binaryDir = null;
        boolean source = false;
        // Only app, plg and ext are handled. Any other layer name leaves binaryDir null and ends
        // in the exception below.
        if ("app".equals(layerName)) {
            SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(appName);
            if (solutionDefinition != null) {
                binaryDir = solutionDefinition.getSolutionBinaryDir();
                source = solutionDefinition.getDeploymentMode() == SolutionDeploymentMode.Source;
            }
        } else if ("plg".equals(layerName)) {
            SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(appName);
            if (solutionPluginDefinition != null) {
                // The plugin definition gives its binary directory as a String, so it is wrapped
                // in a File here.
                binaryDir = new File(solutionPluginDefinition.getPluginBinaryDir());
                source = solutionPluginDefinition.getDeploymentMode() == SolutionPluginDeploymentMode.Source;
            }
        } else if ("ext".equals(layerName)) {
            SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(appName);
            if (solutionExtensionDefinition != null) {
                binaryDir = solutionExtensionDefinition.getExtensionBinaryDir();
                source = solutionExtensionDefinition.getDeploymentMode() == SolutionExtensionDeploymentMode.Source;
            }
        }
        // An unknown app, or a layer that holds no apps, throws here before anything is cached, so
        // a later call tries again.
        if (binaryDir == null) {
            throw new ERPException(ERPExceptionType.ERROR, String.format("【%s】层中不存在应用【%s】", layerName, appName));
        }
        List<URL> urls = getBinaryURLs(binaryDir, source);
        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * 二进制目录中的jar：包方式为binary及binary/lib中的jar；源码方式为LayerProject的编译输出目录bin及binary/lib中的jar
     */
    static List<URL> getBinaryURLs(File binaryDir, boolean source) {
        List<File> files = new ArrayList<File>();
        if (source) {
            files.add(new File(ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot(), "bin"));
        } else if (binaryDir.isDirectory()) {
            files.addAll(FileUtils.listFiles(binaryDir, new String[] { "jar" }, false));
        }
        File libDir = new File(binaryDir, "lib");
        if (libDir.isDirectory()) {
            files.addAll(FileUtils.listFiles(libDir, new String[] { "jar" }, false));
        }
        List<URL> urls = new ArrayList<URL>();
        try {
            for (File file : files) {
                // File.toURI ends the URL with a slash only when the file is an existing
                // directory, and URLClassLoader reads such URLs as directories. So bin must
                // already exist to be searched as a folder.
                urls.add(file.toURI().toURL());
            }
        } catch (MalformedURLException e) {
            // The checked exception is wrapped so callers deal only with ERPException.
            throw new ERPException(e);
        }
        return urls;
    }
}
