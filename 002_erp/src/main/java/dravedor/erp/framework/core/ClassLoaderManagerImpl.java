/*
 * Builds and hands out the chain of layer class loaders, where each layer's loader gets the loader
 * of the layer below as its parent. The chain is read once from the layer definitions on the first
 * getLayerClassLoader call and kept in a name-keyed map. The app, plg and ext loaders can also be
 * created later on request, depending on the current layer. The solution, plugin and extension
 * getters check the name against their definition manager, then ask the matching layer loader for
 * a per-name loader.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.logging.Logger;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ClassLoaderManagerImpl implements ClassLoaderManager {
    private static Logger log = Logger.getLogger(ClassLoaderManager.class);

    /**
     * Filled only inside synchronized methods: during the first build and by on-demand creation.
     */
    private Map<String, LayerClassLoader> layerClassLoaders = new ConcurrentHashMap<>();

    private boolean initLayerClassLoader = false;

    /**
     * 初始化分层级类加载器
     */
    private void initLayerClassloader(){
        LayerDefinationManager definationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
        LayerDefination rootLayerDefination = definationManager.getRootLayer();
        // The root loader is parented to the loader that loaded this class; every other layer
        // loader built here descends from it.
        LayerClassLoader rootLayerClassLoader = new LayerClassLoader(rootLayerDefination.getLayerName(),this.getClass().getClassLoader());

        layerClassLoaders.put(rootLayerDefination.getLayerName(), rootLayerClassLoader);

        // "Dravedor_ERP_No_More_Layer" marks the end of the chain. The walk starts at the root and
        // moves upward.
        if (!"Dravedor_ERP_No_More_Layer".equals(rootLayerDefination.getUpperLayer())) {
            LayerDefination currentLayerDefination = definationManager.getLayer(rootLayerDefination.getUpperLayer());
            while (currentLayerDefination != null) {

                // The parent is looked up by lower-layer name, so it is found only when that layer
                // was registered earlier in this upward walk. For a root named ent whose upper
                // layer is app, app gets ent's loader.
                LayerClassLoader layerClassLoader = new LayerClassLoader(currentLayerDefination.getLayerName(), layerClassLoaders.get(currentLayerDefination.getLowerLayer()));
                layerClassLoaders.put(currentLayerDefination.getLayerName(), layerClassLoader);

                // Stops at the end marker without another lookup. The loop also ends when getLayer
                // returns null.
                if ("Dravedor_ERP_No_More_Layer".equals(currentLayerDefination.getUpperLayer())) {
                    currentLayerDefination = null;
                    continue;
                }

                currentLayerDefination = definationManager.getLayer(currentLayerDefination.getUpperLayer());
            }
        }
    }

    @Override
    public LayerClassLoader getCurrentLayerClassLoader() {
        LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
        String layerName = layerDefinationManager.getCurrentLayer().getLayerName();
        return getLayerClassLoader(layerName);
    }

    @Override
    public synchronized LayerClassLoader getLayerClassLoader(String layerName) {
        checkInit();
        LayerClassLoader layerClassLoader = layerClassLoaders.get(layerName);
        if (layerClassLoader == null) {
            try {
                LayerDefinationManager definationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
                String currentLayerName = definationManager.getCurrentLayer().getLayerName();
                // Missing loaders are created on demand only for these cases: app over ent when
                // the current layer is ent or app, plg over app, and ext over plg when the current
                // layer is app, plg or ext. Any other missing name reaches the exception below.
                if ("app".equals(layerName) && ("ent".equals(currentLayerName) ||
                        "app".equals(currentLayerName))) {
                    LayerClassLoader entLayerClassLoader = layerClassLoaders.get("ent");
                    layerClassLoader = new LayerClassLoader(layerName,entLayerClassLoader);
                    layerClassLoaders.put("app", layerClassLoader);
                }else if ("plg".equals(layerName) && ("app".equals(currentLayerName) ||
                        "plg".equals(currentLayerName) ||
                        "ext".equals(currentLayerName))) {
                    LayerClassLoader solutionLayerClassLoader = layerClassLoaders.get("app");
                    layerClassLoader = new LayerClassLoader(layerName,solutionLayerClassLoader);
                    layerClassLoaders.put("plg", layerClassLoader);
                }else if ("ext".equals(layerName) && ("app".equals(currentLayerName) ||
                        "plg".equals(currentLayerName) ||
                        "ext".equals(currentLayerName))) {
                    // Goes through getLayerClassLoader so plg is built first if absent. The lock
                    // is reentrant, so this nested synchronized call does not block.
                    LayerClassLoader solutionPluginLayerClassLoader = getLayerClassLoader("plg");
                    layerClassLoader = new LayerClassLoader(layerName,solutionPluginLayerClassLoader);
                    layerClassLoaders.put("ext", layerClassLoader);
                }
            } catch (Exception e) {
                // Creation errors are only logged; the loader stays null and the check below
                // throws instead.
                log.warn(String.format("获取【%s】层类加载器错误",layerName),e);
            }

        }
        if (layerClassLoader == null) {
            throw new ERPException(ERPExceptionType.ERROR,String.format("在层链中未找到层【%s】对应的类加载器",layerName));
        }
        return layerClassLoader;
    }

    @Override
    public synchronized LayerAppClassLoader getSolutionClassLoader(String solutionName) {
        SolutionDefinitionManager solutionDefinitionManager = ObjectContainer.getInstance(SolutionDefinitionManager.class);
        // Unknown names fail before any layer loader is built or looked up.
        if (!solutionDefinitionManager.solutionExists(solutionName)) {
            throw new ERPException(ERPExceptionType.ERROR,String.format("无效的方案名称：%s",solutionName));
        }

        LayerClassLoader solutionLayerClassLoader = getLayerClassLoader("app");
        Objects.requireNonNull(solutionLayerClassLoader, "方案层类加载器不存在");
        // The per-solution loader comes from the app layer loader; plugins use plg and extensions
        // use ext in the same way.
        return solutionLayerClassLoader.getAppClassLoader(solutionName);
    }

    @Override
    public synchronized LayerAppClassLoader getSolutionPluginClassLoader(String solutionPluginName) {
        SolutionPluginDefinitionManager solutionPluginDefinitionManager = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class);
        if (!solutionPluginDefinitionManager.solutionPluginExists(solutionPluginName)) {
            throw new ERPException(ERPExceptionType.ERROR,String.format("无效的方案插件名称：%s",solutionPluginName));
        }

        LayerClassLoader solutionPluginLayerClassLoader = getLayerClassLoader("plg");
        Objects.requireNonNull(solutionPluginLayerClassLoader, "方案插件层类加载器不存在");
        return solutionPluginLayerClassLoader.getAppClassLoader(solutionPluginName);
    }

    @Override
    public synchronized LayerAppClassLoader getSolutionExtensionClassLoader(String solutionName) {
        SolutionExtensionDefinitionManager solutionExtensionDefinitionManager = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class);
        if (!solutionExtensionDefinitionManager.solutionExtensionExists(solutionName)) {
            throw new ERPException(ERPExceptionType.ERROR,String.format("无效的方案名称：%s",solutionName));
        }

        LayerClassLoader solutionExtensionLayerClassLoader = getLayerClassLoader("ext");
        Objects.requireNonNull(solutionExtensionLayerClassLoader, "方案扩展层类加载器不存在");
        return solutionExtensionLayerClassLoader.getAppClassLoader(solutionName);
    }

    /**
     * The flag is set only after the build returns, so a build that throws leaves it false and the
     * next call retries.
     */
    private synchronized void checkInit() {
        if (!initLayerClassLoader) {
            initLayerClassloader();
            initLayerClassLoader = true;
        }
    }

    @Override
    public ClassLoader getFrameworkClassLoader() {
        // Needs no layer initialisation: it returns whichever loader loaded FrameworkManager.
        return FrameworkManager.class.getClassLoader();
    }
}
