/*
 * Builds and tracks one instance per solution plugin, keyed by plugin name, from the definitions
 * held by SolutionPluginDefinitionManager. Each instance is loaded through the "plg" layer's class
 * loader for that plugin. The map is filled on first use by the bulk registerObjects or
 * initialize. The hooks then run on every instance, while the single-name initialize builds a
 * missing instance and runs both hooks on it. Plugins in Package deployment mode have their
 * frontend folder copied under the client layers directory when built and removed when destroyed.
 * The bulk destroy sets the map back to null, so the next bulk call reloads every plugin.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.LayerAppClassLoader;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SolutionPluginManagerImpl implements SolutionPluginManager {
	private static Logger log = Logger.getLogger(SolutionPluginManagerImpl.class);
	// 已加载的方案插件实例列表
	private Map<String, SolutionPlugin> solutionPlugins;

	/**
	 * 注册框架中使用的核心扩展托管对象
	 */
	@Override
	public void registerObjects() {
		// Whichever of the bulk registerObjects or initialize runs first loads the plugins. The
		// other reuses the same map and its instances.
		if (solutionPlugins == null) {
			loadSolutionPlugins();
		}
		
		Iterator<Entry<String, SolutionPlugin>> iterator = solutionPlugins.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, SolutionPlugin> entry = iterator.next();
			SolutionPlugin solutionPlugin = entry.getValue();
			
			log.info(String.format("注册%s方案插件中的托管对象", entry.getKey()));
			// Iteration follows HashMap order, not the order of the definition list.
			solutionPlugin.registerObjects();
		}
	}
	
	/**
	 * 注册指定名称方案插件中的托管对象
	 * @param solutionPluginName 方案插件名称
	 */
	@Override
	public void registerObjects(String solutionPluginName) {
		// Unlike the bulk form, this one never loads the map itself and fails until a bulk call
		// has filled it.
		if (solutionPlugins == null) {
			throw new ERPException("方案插件管理器未初始化");
		}
		
		SolutionPlugin solutionPlugin = solutionPlugins.get(solutionPluginName);
		if (solutionPlugin != null) {
			throw new ERPException(String.format("%s方案插件实例重复", solutionPluginName));
		}
	}

	/*
	 * 初始化已加载的方案插件实例
	 */
	@Override
	public void initialize() {
		if (solutionPlugins == null) {
			loadSolutionPlugins();
		}
		
		Iterator<Entry<String, SolutionPlugin>> iterator = solutionPlugins.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, SolutionPlugin> entry = iterator.next();
			SolutionPlugin solutionPlugin = entry.getValue();
			
			log.info(String.format("初始化%s方案插件", entry.getKey()));
			solutionPlugin.initialize();
		}
	}
	
	/**
	 * 初始化指定名称的方案插件实例
	 * @param solutionPluginName 方案插件名称
	 */
	@Override
	public void initialize(String solutionPluginName) {
		// 创建方案插件实例
		SolutionPlugin solutionPlugin = solutionPlugins.get(solutionPluginName);
		// Reuses a loaded instance when there is one. Otherwise it builds one, which also deploys
		// its frontend resources in Package mode, and stores it before the hooks run.
		if (solutionPlugin == null) {
			solutionPlugin = buildSolutionPlugin(solutionPluginName);
			solutionPlugins.put(solutionPluginName, solutionPlugin);
		}
		
		// 注册方案插件中的托管对象
		log.info(String.format("注册%s方案插件中的托管对象", solutionPluginName));
		// The plugin's managed objects are registered before its initialize hook, the same order
		// the two bulk methods give when called register-first.
		solutionPlugin.registerObjects();
		
		// 初始化方案插件
		log.info(String.format("初始化%s方案插件", solutionPluginName));
		solutionPlugin.initialize();
	}

	/**
	 * 销毁已加载的方案插件实例
	 */
	@Override
	public void destroy() {
		if (solutionPlugins == null) {
			return;
		}
		
		// The values are copied to an array because destroy(name) removes entries from the map,
		// and removing while iterating the live values view would throw
		// ConcurrentModificationException.
		SolutionPlugin[] solutionPluginArray = solutionPlugins.values().toArray(new SolutionPlugin[solutionPlugins.size()]);
		for(SolutionPlugin solutionPlugin : solutionPluginArray) {
			// The definition name is the same key that loadSolutionPlugins used, so destroy(name)
			// finds and removes this very entry.
			SolutionPluginDefinition solutionPluginDefinition = solutionPlugin.getSolutionPluginDefinition();
			destroy(solutionPluginDefinition.getName());
		}
		
		// Reset to null so a later bulk registerObjects or initialize rebuilds every plugin from
		// the current definitions.
		solutionPlugins = null;
	}
	
	/**
	 * 销毁指定名称的方案插件实例
	 * @param pluginName 方案插件名称
	 */
	@Override
	public void destroy(String pluginName) {
		SolutionPluginDefinitionManager solutionPluginDefinitionManager = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class);
		
		// A name with no definition returns quietly, and any instance still stored under that name
		// stays in the map.
		if (!solutionPluginDefinitionManager.solutionPluginExists(pluginName)) {
			return;
		}
		
		SolutionPluginDefinition solutionPluginDefinition = solutionPluginDefinitionManager.getSolutionPlugin(pluginName);
		
		/*
		 * 插件销毁事件执行处理
		 */
		try {
			// A failing destroy hook is only logged. The finally block drops the instance in every
			// case, so frontend cleanup below still runs.
			SolutionPlugin solutionPluginInstance = solutionPlugins.get(pluginName);
			if (solutionPluginInstance != null) {
				solutionPluginInstance.destroy();
			}
		} catch (Exception e) {
			log.warn(String.format("方案插件%s销毁事件执行异常", pluginName), e);
		} finally {
			solutionPlugins.remove(pluginName);
		}
			
		/*
		 * 清理部步部署模式下的前端资源
		 */
		if (solutionPluginDefinition.getDeploymentMode() == SolutionPluginDeploymentMode.Package) {
			// This is the same target path that buildSolutionPlugin copies to. For example,
			// solution "fin" with plugin "tax" gives <dravedor
			// dir>/Project/Client/DravedorERP/layers/plg/fin/tax.
			File targetFrontendDir = new File(FrameworkEnvironment.getDravedorDir(), String.format("Project/Client/DravedorERP/layers/%s/%s/%s", "plg", solutionPluginDefinition.getSolutionName(), solutionPluginDefinition.getName()));
			if (targetFrontendDir.exists()) {
				try {
					if (targetFrontendDir.isDirectory()) {
						FileUtils.deleteDirectory(targetFrontendDir);
					} else {
						// A plain file sitting at the target path is removed as well.
						Files.delete(targetFrontendDir.toPath());
					}
				} catch (IOException e) {
					log.warn(String.format("删除方案插件【%s】前端资源目录错误", solutionPluginDefinition.getName()), e);
				}
			}
		}
	}
	
	/*
	 * 加载方案插件实例
	 */
	private void loadSolutionPlugins() {
		// The field is set after every build. If a build throws, it stays null, and the lazy-load
		// checks build them all again.
		Map<String, SolutionPlugin> solutionPlugins = new HashMap<String, SolutionPlugin>();
		
		List<SolutionPluginDefinition> solutionPluginDefinitions = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins();
		for(SolutionPluginDefinition solutionPluginDefinition : solutionPluginDefinitions) {
			String solutionPluginName = solutionPluginDefinition.getName();
			// Any build failure propagates out of the loop, so no partial map is ever assigned.
			SolutionPlugin solutionPlugin = buildSolutionPlugin(solutionPluginName);
			solutionPlugins.put(solutionPluginName, solutionPlugin);
		}
		this.solutionPlugins = solutionPlugins;
	}
	
	/*
	 * 构造方案插件实例对象
	 */
	private SolutionPlugin buildSolutionPlugin(String solutionPluginName) {
		SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(solutionPluginName);
		
		/*
		 * 创建方案插件定义中的方案插件实现类
		 */
		SolutionPlugin solutionPlugin = null;
		try {
			// Each plugin gets its own class loader from the "plg" layer, looked up by plugin
			// name.
			LayerAppClassLoader solutionPluginClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader("plg").getAppClassLoader(solutionPluginName);
			@SuppressWarnings("unchecked")
			Class<SolutionPlugin> solutionPluginClass = (Class<SolutionPlugin>)solutionPluginClassLoader.loadClass(solutionPluginDefinition.getSolutionPluginClass());
			// This needs an accessible no-argument constructor. Lookup and instantiation failures
			// are rethrown wrapped in ERPException.
			solutionPlugin = solutionPluginClass.newInstance();
			// The definition is attached before any hook runs, and destroy() later reads the
			// plugin's name back from it.
			solutionPlugin.setSolutionPluginDefinition(solutionPluginDefinition);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			throw new ERPException("根据解析的方案插件加载实际的方案插件实现类时出现错误", e);
		}
		
		/*
		 * 前端资源文件复制
		 */
		if (solutionPluginDefinition.getDeploymentMode() == SolutionPluginDeploymentMode.Package) {
			File frontendDir = new File(solutionPluginDefinition.getSolutionPluginDir(), "frontend");
			// With no frontend folder, nothing is copied and any existing target is left as it is.
			if (frontendDir.exists() && frontendDir.isDirectory()) {
				File targetFrontendDir = new File(FrameworkEnvironment.getDravedorDir(), String.format("Project/Client/DravedorERP/layers/%s/%s/%s", "plg", solutionPluginDefinition.getSolutionName(), solutionPluginDefinition.getName()));
				// The old copy is cleared first so files removed from the plugin's frontend do not
				// linger in the client tree.
				if (targetFrontendDir.exists()) {
					try {
						if (targetFrontendDir.isDirectory()) {
							FileUtils.deleteDirectory(targetFrontendDir);
						} else {
							Files.delete(targetFrontendDir.toPath());
						}
					} catch (IOException e) {
						log.warn(String.format("删除方案插件【%s】前端资源目录错误", solutionPluginDefinition.getName()), e);
					}
				}
				
				targetFrontendDir.mkdirs();
				
				try {
					// A copy failure is only logged, and the instance is still returned and used.
					FileUtils.copyDirectory(frontendDir, targetFrontendDir, true);
				} catch (IOException e) {
					log.warn(String.format("部署方案插件【%s】前端资源错误", solutionPluginDefinition.getName()), e);
				}
			}
		}
		
		return solutionPlugin;
	}
}
