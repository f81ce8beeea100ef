/*
 * Keeps one SolutionExtension instance per solution name in a map and drives each one's lifecycle:
 * registering objects, initializing and destroying, either for all extensions or for a single
 * name. The map is filled lazily by loadSolutionExtensions from every definition that
 * SolutionExtensionDefinitionManager reports. Single-name calls build and cache a missing instance
 * through buildSolutionExtension. Building instantiates the extension class and gives it its
 * Solution and definition. For package-deployed extensions it also replaces the copy of the
 * extension's frontend folder in the client's ext layer, and destroy(String) removes that copy
 * again.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.Solution;
import dravedor.erp.framework.core.solution.SolutionManager;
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

public class SolutionExtensionManagerImpl implements SolutionExtensionManager {

	private static Logger log = Logger.getLogger(SolutionExtensionManagerImpl.class);
	/**
	 * Keyed by solution name. It stays null until the first registerObjects() or initialize() call
	 * loads it, and registerObjects(String) relies on that null to detect an uninitialized
	 * manager.
	 */
	private Map<String, SolutionExtension> solutionExtensions;

	@Override
	public void registerObjects() {
		if (solutionExtensions == null) {
			loadSolutionExtensions();
		}

		// Every key is already present, so registerObjects(String) only reads from the map and
		// never adds to it while this iterator is open.
		Iterator<Map.Entry<String, SolutionExtension>> iterator = solutionExtensions.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, SolutionExtension> entry = iterator.next();
			registerObjects(entry.getKey());
		}
	}

	@Override
	public void registerObjects(String solutionName) {
		if (solutionExtensions == null) {
			throw new ERPException("方案扩展管理器未初始化");
		}

		// A name that was not among the loaded definitions is built on demand and cached, so later
		// calls reuse the same instance.
		SolutionExtension solutionExtension = solutionExtensions.get(solutionName);
		if (solutionExtension == null) {
			solutionExtension = this.buildSolutionExtension(solutionName);
			solutionExtensions.put(solutionName, solutionExtension);
		}
		log.info(String.format("注册%s方案扩展中的托管对象", solutionName));
		solutionExtension.registerObjects();
	}

	@Override
	public void initialize() {
		if (solutionExtensions == null) {
			loadSolutionExtensions();
		}

		Iterator<Map.Entry<String, SolutionExtension>> iterator = solutionExtensions.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, SolutionExtension> entry = iterator.next();
			SolutionExtension solutionExtension = entry.getValue();
			log.info(String.format("初始化%s方案扩展", entry.getKey()));
			solutionExtension.initialize();
		}
	}

	@Override
	public void initialize(String solutionName) {
		// Follows the same build-and-cache rule as registerObjects(String) for names not yet in
		// the map.
		SolutionExtension solutionExtension = solutionExtensions.get(solutionName);
		if (solutionExtension == null) {
			solutionExtension = this.buildSolutionExtension(solutionName);
			solutionExtensions.put(solutionName, solutionExtension);
		}
		log.info(String.format("初始化%s方案扩展", solutionName));
		solutionExtension.initialize();
	}

	@Override
	public void destroy() {
		// The values are copied to an array first because destroy(String) removes each entry from
		// the map. Removing entries while iterating the live values view would throw
		// ConcurrentModificationException.
		SolutionExtension[] solutionExtensionsArray = this.solutionExtensions.values()
				.toArray(new SolutionExtension[solutionExtensions.size()]);
		for (SolutionExtension solutionExtension : solutionExtensionsArray) {
			SolutionExtensionDefinition solutionExtensionDefinition = solutionExtension.getSolutionExtensionDefinition();
			this.destroy(solutionExtensionDefinition.getSolutionDefinition().getSolutionName());
		}
	}

	@Override
	public void destroy(String solutionName) {
		SolutionExtensionDefinitionManager solutionExtensionDefinitionManager = ObjectContainer
				.getInstance(SolutionExtensionDefinitionManager.class);
		// A name without a definition returns here, before the cached instance is destroyed or
		// removed.
		if (!solutionExtensionDefinitionManager.solutionExtensionExists(solutionName)) {
			return;
		}
		SolutionExtensionDefinition solutionExtensionDefinition = solutionExtensionDefinitionManager
				.getSolutionExtension(solutionName);

		// Failures in the instance's own destroy are logged rather than thrown. The finally block
		// drops the map entry either way, so a later destroy() does not reach that instance again.
		try {
			SolutionExtension solutionExtensionInstance = this.solutionExtensions.get(solutionName);
			if (solutionExtensionInstance != null) {
				solutionExtensionInstance.destroy();
			}
		} catch (Exception e) {
			log.warn(String.format("方案扩展%s销毁事件执行异常", solutionName), e);
		} finally {
			this.solutionExtensions.remove(solutionName);
		}

		if (solutionExtensionDefinition.getDeploymentMode() != SolutionExtensionDeploymentMode.Package) {
			// 不是包方式部署的方案无需从前端层目录删除
			return;
		}

		// Same target that buildSolutionExtension copies to: <dravedor
		// dir>/Project/Client/DravedorERP/layers/ext/<solution name>.
		File targetFrontendDir = new File(FrameworkEnvironment.getDravedorDir(),
				String.format("Project/Client/DravedorERP/layers/%s/%s", "ext",
						solutionExtensionDefinition.getSolutionName()));
		// Only an existing directory is deleted here. A deletion error is only logged, so the
		// instance stays removed from the map.
		if (targetFrontendDir.exists()) {
			try {
				if (targetFrontendDir.isDirectory()) {
					FileUtils.deleteDirectory(targetFrontendDir);
				}
			} catch (IOException e) {
				log.warn(String.format("删除方案扩展【%s】前端资源目录错误", solutionExtensionDefinition.getSolutionName()), e);
			}
		}
	}

	private void loadSolutionExtensions() {
		// The map is assigned only after every build, so if one build throws, the next call loads
		// them all again.
		Map<String, SolutionExtension> solutionExtensions = new HashMap<String, SolutionExtension>();

		List<SolutionExtensionDefinition> solutionExtensionDefinitions = ObjectContainer
				.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtensions();
		// One instance is built per reported definition. A later definition with the same solution
		// name replaces the earlier entry.
		for (SolutionExtensionDefinition solutionExtensionDefinition : solutionExtensionDefinitions) {
			String solutionName = solutionExtensionDefinition.getSolutionDefinition().getSolutionName();
			SolutionExtension solutionExtension = this.buildSolutionExtension(solutionName);
			solutionExtensions.put(solutionName, solutionExtension);
		}
		this.solutionExtensions = solutionExtensions;
	}

	private SolutionExtension buildSolutionExtension(String solutionName) {
		SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer
				.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);

		SolutionExtension solutionExtension;

		// 实例化方案扩展
		try {
			Class<SolutionExtension> solutionExtensionClass = solutionExtensionDefinition.loadSolutionExtensionClass();
			// newInstance needs an accessible no-argument constructor. InstantiationException and
			// IllegalAccessException are wrapped in ERPException, and any exception the
			// constructor throws passes through unchanged.
			solutionExtension = solutionExtensionClass.newInstance();
			Solution solution = ObjectContainer.getInstance(SolutionManager.class).getSolution(solutionName);
			solutionExtension.setSolution(solution);
			solutionExtension.setSolutionExtensionDefinition(solutionExtensionDefinition);
		} catch (InstantiationException | IllegalAccessException e) {
			throw new ERPException("根据解析的方案加载实际的方案实现类时出现错误", e);
		}

		// 前端文件夹同本地化到GongqiERP项目中的层中
		if (solutionExtensionDefinition.getDeploymentMode() != SolutionExtensionDeploymentMode.Package) {
			// 只有包方式部署的方案才进行前端资源的本地化
			return solutionExtension;
		}
		// Package mode only. If the extension has no frontend directory, an existing target is
		// left untouched.
		File frontendDir = new File(solutionExtensionDefinition.getSolutionExtensionDir(), "frontend");
		if (frontendDir.exists() && frontendDir.isDirectory()) {
			File targetFrontendDir = new File(FrameworkEnvironment.getDravedorDir(),
					String.format("Project/Client/DravedorERP/layers/%s/%s", "ext",
							solutionExtensionDefinition.getSolutionName()));
			// The old target, whether a directory or a plain file, is removed first so that files
			// dropped from the package do not survive. A failed delete is only logged.
			if (targetFrontendDir.exists()) {
				try {
					if (targetFrontendDir.isDirectory()) {
						FileUtils.deleteDirectory(targetFrontendDir);
					} else {
						Files.delete(targetFrontendDir.toPath());
					}
				} catch (IOException e) {
					log.warn(String.format("删除方案扩展【%s】前端资源目录错误", solutionExtensionDefinition.getSolutionName()), e);
				}
			}
			targetFrontendDir.mkdirs();

			// Copy errors are logged and the extension is still returned to the caller.
			try {
				FileUtils.copyDirectory(frontendDir, targetFrontendDir, true);
			} catch (IOException e) {
				// 报错可以忽略
				log.warn(String.format("部署方案扩展【%s】前端资源错误", solutionExtensionDefinition.getSolutionName()), e);
			}
		}

		return solutionExtension;
	}

	@Override
	public SolutionExtension getSolutionExtension(String solutionName) {
		// Returns null for a name that is not in the map.
		return this.solutionExtensions.get(solutionName);
	}

}
