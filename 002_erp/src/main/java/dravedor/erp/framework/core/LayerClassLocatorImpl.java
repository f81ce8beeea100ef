/*
 * Resolves layer control classes against the layer chain, so a class defined in a higher layer
 * overrides a lower layer's class of the same name. A fully qualified name is split into prefix,
 * layer and remainder. The remainder is then tried in each layer from the current layer downwards.
 * Each attempt uses the class loader of that layer, or of its solution, plugin or extension. The
 * entity overload builds such a name from the entity's hosting layer and solution and then
 * delegates to the name overload. Names that do not fit the pattern, or are found in no layer, go
 * to the current layer's class loader.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 层控制类的包名为“前缀.layers.层名.其余部分”：层的前缀为dravedor.erp，
 * app、ext层为方案名，plg层为方案插件名
 */
public class LayerClassLocatorImpl implements LayerClassLocator {

    /**
     * Group 1 is the prefix, group 2 the three-letter layer and group 3 the rest; because the
     * first group is greedy, the last ".layers.xxx." in the name is the one used, and group 2
     * itself is never read.
     */
    private static final Pattern LAYER_CLASS_PATTERN = Pattern.compile("^(.+)\\.layers\\.([a-z]{3})\\.(.+)$");

    @Override
    public Class<?> getLayerClass(String className) {
        Matcher matcher = LAYER_CLASS_PATTERN.matcher(className);
        // Only the layer position matters here, not the layer written in the name. For example,
        // "crm.layers.app.forms.Order.Form_Order" with current layer prj first tries
        // "dravedor.erp.layers.prj.forms.Order.Form_Order". It then tries the crm classes in ext,
        // in plg and finally in app.
        if (matcher.matches()) {
            LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
            LayerDefination layerDefination = layerDefinationManager.getCurrentLayer();
            while (layerDefination != null) {
                Class<?> layerClass = findLayerClass(layerDefination.getLayerName(), matcher.group(1), matcher.group(3));
                if (layerClass != null) {
                    return layerClass;
                }
                // The walk ends when getLayer returns null, as it does for the chain-end marker
                // name used as the root layer's lower layer.
                layerDefination = layerDefinationManager.getLayer(layerDefination.getLowerLayer());
            }
        }
        // Reached both for names that do not match the pattern and for names found in no layer; a
        // miss here is the only case that throws.
        try {
            return ObjectContainer.getInstance(ClassLoaderManager.class).getCurrentLayerClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new ERPException(ERPExceptionType.ERROR, String.format("在层链中未找到类：%s", className), e);
        }
    }

    /**
     * Returns null rather than throwing so the caller can move on to the next lower layer; the
     * prefix decides which solution, plugin or extension class loader is used.
     */
    private Class<?> findLayerClass(String layerName, String packagePrefix, String classSuffix) {
        ClassLoaderManager classLoaderManager = ObjectContainer.getInstance(ClassLoaderManager.class);
        ClassLoader classLoader;
        if ("app".equals(layerName)) {
            if (!ObjectContainer.getInstance(SolutionDefinitionManager.class).solutionExists(packagePrefix)) {
                return null;
            }
            classLoader = classLoaderManager.getSolutionClassLoader(packagePrefix);
        } else if ("plg".equals(layerName)) {
            // When the prefix is not itself a plugin name it is treated as a solution name, and
            // that solution's plugins are searched instead.
            if (!ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).solutionPluginExists(packagePrefix)) {
                return findSolutionPluginClass(packagePrefix, classSuffix);
            }
            classLoader = classLoaderManager.getSolutionPluginClassLoader(packagePrefix);
        } else if ("ext".equals(layerName)) {
            if (!ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).solutionExtensionExists(packagePrefix)) {
                return null;
            }
            classLoader = classLoaderManager.getSolutionExtensionClassLoader(packagePrefix);
        } else {
            // Fixed layers always use the framework prefix, so a solution class name still finds
            // an override placed in, for example, the prj layer.
            packagePrefix = "dravedor.erp";
            classLoader = classLoaderManager.getLayerClassLoader(layerName);
        }
        try {
            return classLoader.loadClass(String.format("%s.layers.%s.%s", packagePrefix, layerName, classSuffix));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 方案在plg层的类由其方案插件的类加载器定义，如插件创建的表单数据源以方案的类名生成的子类
     */
    private Class<?> findSolutionPluginClass(String solutionName, String classSuffix) {
        // Plugins are tried in the order the manager returns them; the first plugin of the
        // solution whose loader has the class wins, and null means none has it.
        for (SolutionPluginDefinition solutionPlugin : ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins()) {
            if (solutionName.equals(solutionPlugin.getSolutionName())) {
                try {
                    return ObjectContainer.getInstance(ClassLoaderManager.class).getSolutionPluginClassLoader(solutionPlugin.getName())
                            .loadClass(String.format("%s.layers.plg.%s", solutionName, classSuffix));
                } catch (ClassNotFoundException e) {
                    // 继续查找该方案的其他插件
                }
            }
        }
        return null;
    }

    @Override
    public Class<?> getLayerClass(LayerClassType layerClassType, String name) {
        // EntityType.valueOf needs a constant with the same name as the LayerClassType value,
        // otherwise it throws IllegalArgumentException.
        LayeredGOTEntityManager entityManager = ObjectContainer.getInstance(LayeredGOTEntityManager.class);
        String simpleName = entityManager.getEntitySimpleName(name);
        String hostingLayer = entityManager.getEntityHostingLayer(EntityType.valueOf(layerClassType.name()), name);
        String packagePrefix = entityManager.isSolutionEntityName(name) ? entityManager.getEntityHostingSolutionByName(name) : "dravedor.erp";
        // 方案插件的实体在ext层修改后，其类位于插件所属方案的扩展中
        SolutionPluginDefinitionManager solutionPluginDefinitionManager = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class);
        // Swaps the plugin name for its owning solution name, so the class is looked up under that
        // solution's ext package.
        if ("ext".equals(hostingLayer) && solutionPluginDefinitionManager.solutionPluginExists(packagePrefix)) {
            packagePrefix = solutionPluginDefinitionManager.getSolutionPlugin(packagePrefix).getSolutionName();
        }
        String className;
        if (layerClassType == LayerClassType.Form) {
            // For example, Form "Order" hosted in app of solution crm gives
            // "crm.layers.app.forms.Order.Form_Order"; DataType names have no per-entity
            // subpackage.
            className = String.format("%s.layers.%s.forms.%s.Form_%s", packagePrefix, hostingLayer, simpleName, simpleName);
        } else if (layerClassType == LayerClassType.Report) {
            className = String.format("%s.layers.%s.reports.%s.Report_%s", packagePrefix, hostingLayer, simpleName, simpleName);
        } else {
            className = String.format("%s.layers.%s.datatypes.DataType_%s", packagePrefix, hostingLayer, simpleName);
        }
        // Delegating lets a higher layer's class of the same name win over the hosting layer's
        // class.
        return getLayerClass(className);
    }
}
