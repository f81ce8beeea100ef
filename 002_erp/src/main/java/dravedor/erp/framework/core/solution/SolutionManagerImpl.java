/*
 * Builds and tracks one instance per solution, keyed by solution name, from
 * SolutionDefinitionManager's definitions, loading each class through the "app" layer's class
 * loader for that solution. The bulk registerObjects and initialize fill the map on first use and
 * run the hook on every entry. The single-name registerObjects adds and registers a solution that
 * is not yet loaded. The single-name initialize and destroy act only on existing entries and throw
 * otherwise. Solutions in Package mode have their frontend copied under the client layers
 * directory when built and removed when destroyed.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.LayerAppClassLoader;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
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

import org.apache.commons.lang.StringUtils;

public class SolutionManagerImpl implements SolutionManager {
	private static Logger log = Logger.getLogger(SolutionManagerImpl.class);
	// 已加载的方案实例列表
	private Map<String, Solution> solutions;
	
	/**
	 * 注册框架中使用的核心扩展托管对象
	 */
	@Override
	public void registerObjects() {
		// Whichever of the two bulk methods runs first loads the solutions, and the other reuses
		// that map.
		if (solutions == null) {
			loadSolutions();
		}
		
		Iterator<Entry<String, Solution>> iterator = solutions.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, Solution> entry = iterator.next();
			Solution solution = entry.getValue();
			
			log.info(String.format("注册%s方案中的托管对象", entry.getKey()));
			solution.registerObjects();
		}
	}

	/**
	 * 注册指定名称方案中的托管对象
	 * @param solutionName 方案名称
	 */
	@Override
	public void registerObjects(String solutionName) {
		// A name already loaded is rejected, so re-adding a solution needs destroy(name) first.
		// The map must already be loaded by a bulk call.
		Solution solution = solutions.get(solutionName);
		if (solution != null) {
			throw new ERPException(String.format("%s方案实例重复", solutionName));
		}

		
		SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
		
		// 创建方案实例对象
		solution = buildSolution(solutionDefinition);
		// The instance is stored before its registerObjects runs. If registration throws, the
		// entry remains, and a retry with the same name hits the duplicate check.
		solutions.put(solutionName, solution);
		
		log.info(String.format("注册%s方案扩展的托管对象", solutionName));
		solution.registerObjects();
	}
	
	/**
	 * 初始化已加载的方案实例
	 */
	@Override
	public void initialize() {
		if (solutions == null) {
			loadSolutions();
		}
		
		Iterator<Entry<String, Solution>> iterator = solutions.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, Solution> entry = iterator.next();
			Solution solution = entry.getValue();
			
			log.info(String.format("初始化%s方案", entry.getKey()));
			solution.initialize();
		}
	}
	
	/**
	 * 初始化指定名称的方案实例
	 * @param solutionName 方案实例名称
	 */
	@Override
	public void initialize(String solutionName) {
		// This never builds an instance. The solution must already be loaded in bulk or added
		// through registerObjects(name).
		Solution solution = solutions.get(solutionName);
		if (solution == null) {
			throw new ERPException(String.format("%s方案实例不存在", solutionName));
		}
		
		// 初始化方案
		log.info(String.format("初始化%s方案", solutionName));
		solution.initialize();
	}
	
	/**
	 * 销毁已加载的方案实例
	 */
	@Override
	public void destroy() {
		if (this.solutions == null) {
			return;
		}
		
		// The values are copied to an array because destroy(name) removes entries from the map
		// while the loop runs.
		Solution[] solutionsArray = this.solutions.values().toArray(new Solution[this.solutions.size()]);
		for(Solution solution : solutionsArray) {
			String solutionName = solution.getSolutionName();
			// Afterwards the map is empty but not null, so later bulk registerObjects or
			// initialize calls iterate nothing instead of reloading.
			destroy(solutionName);
		}
	}
	
	/**
	 * 销毁指定名称的方案实例
	 * @param solutionName 方案实例名称
	 */
	@Override
	public void destroy(String solutionName) {
		SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
		
		Solution solution = solutions.get(solutionName);
		if (solution == null) {
			// Unlike the plugin manager, an unknown name is an error here, not a silent return.
			throw new ERPException(String.format("%s方案实例不存在", solutionName));
		}
		
		// 销毁方案
		try {
			// There is no catch here. A failing destroy hook propagates after the entry is
			// removed, and the frontend cleanup below is skipped.
			solution.destroy();
		} finally {
			solutions.remove(solutionName);
		}
		
		/*
		 * 清理部步部署模式下的前端资源
		 */
		if (solutionDefinition.getDeploymentMode() == SolutionDeploymentMode.Package) {
			// This matches the path used in buildSolution. For example, solution "sales" gives
			// <dravedor dir>/Project/Client/DravedorERP/layers/app/sales.
			File targetFrontendDir = new File(FrameworkEnvironment.getDravedorDir(), String.format("Project/Client/DravedorERP/layers/%s/%s", "app", solutionDefinition.getSolutionName()));
			if (targetFrontendDir.exists()) {
				try {
					// Only a directory is removed here, and a plain file at that path is left in
					// place.
					if (targetFrontendDir.isDirectory()) {
						FileUtils.deleteDirectory(targetFrontendDir);
					}
				} catch (IOException e) {
					log.warn(String.format("删除方案【%s】前端资源目录错误", solutionDefinition.getSolutionName()), e);
				}
			}
		}
	}


	/**
	 * 获取方案实例
	 * @param solutionName 方案名称
	 * @return 方案实例
	 */
	@Override
	public Solution getSolution(String solutionName) {
		// Returns null for a name that is not loaded.
		return this.solutions.get(solutionName);
	}

	/*
	 * 加载方案
	 */
	private void loadSolutions() {
		// Set after building, so a failed build leaves the field null and the next call loads them
		// all again.
		Map<String, Solution> solutions = new HashMap<String, Solution>();
		
		List<SolutionDefinition> solutionDefinitions = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolutions();
		for(SolutionDefinition solutionDefinition : solutionDefinitions) {
			Solution solution = buildSolution(solutionDefinition);
			// A build failure aborts the loop, leaving the field unassigned.
			solutions.put(solutionDefinition.getSolutionName(), solution);
		}
		this.solutions = solutions;
	}
	
	/**
	 * 构造Solution实例
	 * @param solutionDefinition 方案定义
	 * @return 方案实例
	 */
	private Solution buildSolution(SolutionDefinition solutionDefinition) {
		String solutionClassFullName = solutionDefinition.getSolutionClass();
		// A blank class name is rejected before any class loader is looked up.
		if (StringUtils.isBlank(solutionClassFullName)) {
			throw new ERPException(ERPExceptionType.ERROR, String.format("获取方案%s实现类为空", solutionDefinition.getSolutionName()));
		}
		
		log.info(String.format("构造%s方案的实现类：%s", solutionDefinition.getSolutionName(), solutionClassFullName));
		
		/*
		 * 创建方案实例对象
		 */
		Solution solution;
		try {
			// Each solution gets its own class loader from the "app" layer, looked up by solution
			// name.
			LayerAppClassLoader solutionClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader("app").getAppClassLoader(solutionDefinition.getSolutionName());
			@SuppressWarnings("unchecked")
			Class<Solution> solutionClass = (Class<Solution>)solutionClassLoader.loadClass(solutionClassFullName);
			// This needs an accessible no-argument constructor. Lookup and instantiation failures
			// are rethrown wrapped in ERPException.
			solution = solutionClass.newInstance();
			solution.setSolutionDefination(solutionDefinition);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			throw new ERPException(String.format("构建方案%s实例对象%s错误", solutionDefinition.getSolutionName(), solutionClassFullName), e);
		}
		
		/*
		 * 前端资源文件处理
		 */
		if (solutionDefinition.getDeploymentMode() == SolutionDeploymentMode.Package) {
			File frontendDir = new File(solutionDefinition.getSolutionDir(), "frontend");
			if (frontendDir.exists() && frontendDir.isDirectory()) {
				File targetFrontendDir = new File(FrameworkEnvironment.getDravedorDir(), String.format("Project/Client/DravedorERP/layers/%s/%s", "app", solutionDefinition.getSolutionName()));
				// The old copy is removed first so files no longer in the solution's frontend do
				// not remain.
				if (targetFrontendDir.exists()) {
					try {
						if (targetFrontendDir.isDirectory()) {
							FileUtils.deleteDirectory(targetFrontendDir);
						} else {
							Files.delete(targetFrontendDir.toPath());
						}
					} catch (IOException e) {
						log.warn(String.format("删除方案【%s】前端资源目录错误", solutionDefinition.getSolutionName()), e);
					}
				}
				
				targetFrontendDir.mkdirs();
				
				try {
					// A copy failure is only logged, and the solution is still returned and used.
					FileUtils.copyDirectory(frontendDir, targetFrontendDir, true);
				} catch (IOException e) {
					log.warn(String.format("部署方案【%s】前端资源错误", solutionDefinition.getSolutionName()), e);
				}
			}
		}
		
		return solution;
	}
}
