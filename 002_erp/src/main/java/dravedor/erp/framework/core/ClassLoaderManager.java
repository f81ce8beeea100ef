package dravedor.erp.framework.core;

/**
 * Gives access to class loaders per layer and per solution, solution plugin or solution extension,
 * plus the loader of the framework itself.
 */
public interface ClassLoaderManager {

	/**
	 * 获取当前层类加载器
	 *
	 * @return 当前层类加载器
	 */
	LayerClassLoader getCurrentLayerClassLoader();

	/**
	 * 获取指定层的类加载器
	 *
	 * @param layerName 层名称
	 * @return 指定层的类加载器
	 */
	LayerClassLoader getLayerClassLoader(String layerName);

	/**
	 * 获取指定方案的类加载器
	 *
	 * @param solutionName 方案名称
	 * @return 指定方案的类加载器
	 */
	LayerAppClassLoader getSolutionClassLoader(String solutionName);

	/**
	 * 获取指定方案插件的类加载器
	 *
	 * @param solutionPluginName 方案插件名称
	 * @return 指定方案插件的类加载器
	 */
	LayerAppClassLoader getSolutionPluginClassLoader(String solutionPluginName);

	/**
	 * 获取指定方案个性化的类加载器
	 *
	 * @param solutionName 方案名称
	 * @return 指定方案个性化的类加载器
	 */
	LayerAppClassLoader getSolutionExtensionClassLoader(String solutionName);

    /**
     * 获取框架类加载器
     * @return 框架类加载器
     */
    ClassLoader getFrameworkClassLoader();
}
