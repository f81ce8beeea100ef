/*
 * Fills ObjectContainer with the framework's objects in a fixed order, because several steps look
 * up earlier registrations while this method runs. init has nothing to do. destroy empties the
 * global cache and then clears the container.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.cache.GlobalCacheManager;
import dravedor.erp.framework.cache.GlobalCacheManagerMemoryImpl;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManagerImpl;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.extension.SolutionExtensionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionManagerImpl;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManagerImpl;
import dravedor.erp.framework.core.plugin.SolutionPluginLocator;
import dravedor.erp.framework.core.plugin.SolutionPluginManager;
import dravedor.erp.framework.core.plugin.SolutionPluginManagerImpl;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinitionManagerImpl;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.framework.core.solution.SolutionManager;
import dravedor.erp.framework.core.solution.SolutionManagerImpl;
import dravedor.erp.framework.data.DataAreaManager;
import dravedor.erp.framework.data.DataAreaManagerImpl;

/**
 * 注册框架的托管对象：运行环境、全局缓存、层定义与定位、方案/方案插件/方案扩展的定义及管理器、类加载器
 */
public class FrameworkManager {

    /**
     * 层链在注册时即解析，方案、方案插件、方案扩展的定义在其管理器构造时读取
     */
    public static void registerObjects() {
        // These three go in first, ahead of resolveLayers and the manager constructors that run
        // further down in this method.
        ObjectContainer.registerInstance(DravedorEnvironment.class, new DravedorEnvironmentImpl());
        ObjectContainer.registerInstance(GlobalCacheManager.class, new GlobalCacheManagerMemoryImpl());
        ObjectContainer.registerInstance(DataAreaManager.class, new DataAreaManagerImpl());

        // One LayerLocatorImpl serves four interfaces, so layer, solution, plugin and extension
        // lookups all share one instance.
        LayerLocatorImpl layerLocator = new LayerLocatorImpl();
        ObjectContainer.registerInstance(LayerLocator.class, layerLocator);
        ObjectContainer.registerInstance(SolutionLocator.class, layerLocator);
        ObjectContainer.registerInstance(SolutionPluginLocator.class, layerLocator);
        ObjectContainer.registerInstance(SolutionExtensionLocator.class, layerLocator);

        LayerDefinationManager layerDefinationManager = new LayerDefinationManagerImpl();
        ObjectContainer.registerInstance(LayerDefinationManager.class, layerDefinationManager);
        // The manager is registered before resolveLayers, and resolveLayers runs before the
        // solution, plugin and extension definition managers are constructed. Those managers read
        // their definitions in their constructors, so the layer chain already exists when they do.
        layerDefinationManager.resolveLayers();
        ObjectContainer.registerInstance(SolutionDefinitionManager.class, new SolutionDefinitionManagerImpl());
        ObjectContainer.registerInstance(SolutionPluginDefinitionManager.class, new SolutionPluginDefinitionManagerImpl());
        ObjectContainer.registerInstance(SolutionExtensionDefinitionManager.class, new SolutionExtensionDefinitionManagerImpl());

        // This comes after the definition managers, which LayerClassLoader looks up in
        // ObjectContainer when it builds app class loaders.
        ObjectContainer.registerInstance(ClassLoaderManager.class, new ClassLoaderManagerImpl());
        ObjectContainer.registerInstance(LayerClassLocator.class, new LayerClassLocatorImpl());

        ObjectContainer.registerInstance(SolutionManager.class, new SolutionManagerImpl());
        ObjectContainer.registerInstance(SolutionPluginManager.class, new SolutionPluginManagerImpl());
        ObjectContainer.registerInstance(SolutionExtensionManager.class, new SolutionExtensionManagerImpl());
    }

    /**
     * 框架对象在注册时已就绪，无需另外初始化
     */
    public static void init() {
    }

    /**
     * 清空全局缓存与容器中的全部注册
     */
    public static void destroy() {
        // The cache is reached through the container, so it must be emptied before the container
        // is cleared on the next line.
        ObjectContainer.getInstance(GlobalCacheManager.class).removeAll();
        ObjectContainer.clear(ObjectContainer.class.getName());
    }
}
