/*
 * URLClassLoader for one app, whose parent is the loader of its layer. URLClassLoader asks the
 * parent first, so classes found in the layer and the layers below win over the app's own URLs.
 */
package dravedor.erp.framework.core;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 方案、方案插件或方案扩展的类加载器，父加载器为其所在层的类加载器
 */
public class LayerAppClassLoader extends URLClassLoader {

    private String appName;

    public LayerAppClassLoader(String appName, URL[] urls, LayerClassLoader parent) {
        super(urls, parent);
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
