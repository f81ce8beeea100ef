/*
 * Holds where one solution's extension is deployed and loads its main class. The class name is
 * built from the solution name, for example "crm.layers.ext.core.ApplicationExtension" for
 * solution "crm". That class comes from the extension's own class loader. A missing class becomes
 * an ERPException.
 */
package dravedor.erp.framework.core.extension;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.exception.ERPException;

import java.io.File;

/**
 * 方案扩展定义，读取自扩展目录中的ApplicationExtension.xml；每个方案至多一个扩展
 */
public class SolutionExtensionDefinition {
	// 被扩展的方案名称
	private String solutionName;
	// 部署方式
	private SolutionExtensionDeploymentMode deploymentMode;
	// 扩展目录（包方式为解压后的目录）
	private File solutionExtensionDir;

	/**
	 * Package-private, so only code in this package creates definitions.
	 */
	SolutionExtensionDefinition(String solutionName, SolutionExtensionDeploymentMode deploymentMode, File solutionExtensionDir) {
		this.solutionName = solutionName;
		this.deploymentMode = deploymentMode;
		this.solutionExtensionDir = solutionExtensionDir;
	}

	public String getSolutionName() {
		return solutionName;
	}

	public SolutionDefinition getSolutionDefinition() {
		// The solution is looked up by name on every call rather than held by this object.
		return ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
	}

	public SolutionExtensionDeploymentMode getDeploymentMode() {
		return deploymentMode;
	}

	public File getSolutionExtensionDir() {
		return solutionExtensionDir;
	}

	public File getExtensionBinaryDir() {
		return new File(solutionExtensionDir, "binary");
	}

	/**
	 * 用方案扩展的类加载器加载扩展实现类
	 */
	@SuppressWarnings("unchecked")
	public Class<SolutionExtension> loadSolutionExtensionClass() {
		String className = String.format("%s.layers.ext.core.ApplicationExtension", solutionName);
		try {
			// The cast is unchecked, so a loaded class that does not extend SolutionExtension is
			// only detected when it is used.
			return (Class<SolutionExtension>) ObjectContainer.getInstance(ClassLoaderManager.class)
					.getSolutionExtensionClassLoader(solutionName).loadClass(className);
		} catch (ClassNotFoundException e) {
			throw new ERPException(String.format("加载方案扩展实现类%s错误", className), e);
		}
	}
}
