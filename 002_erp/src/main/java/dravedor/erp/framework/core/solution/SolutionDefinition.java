/*
 * Holds one solution, created only by SolutionDefinitionManagerImpl through the package-private
 * constructor. Its fields never change, and the class name and binary directory are computed from
 * them on each call.
 */
package dravedor.erp.framework.core.solution;

import java.io.File;

/**
 * 方案定义，读取自方案目录中的Application.xml
 */
public class SolutionDefinition {
	// 方案名称
	private String solutionName;
	// 部署方式
	private SolutionDeploymentMode deploymentMode;
	// 方案目录（包方式为解压后的目录）
	private File solutionDir;

	SolutionDefinition(String solutionName, SolutionDeploymentMode deploymentMode, File solutionDir) {
		this.solutionName = solutionName;
		this.deploymentMode = deploymentMode;
		this.solutionDir = solutionDir;
	}

	public String getSolutionName() {
		return solutionName;
	}

	/**
	 * 方案实现类，如方案dravedor.demo为dravedor.demo.layers.app.core.Application
	 */
	public String getSolutionClass() {
		return String.format("%s.layers.app.core.Application", solutionName);
	}

	public SolutionDeploymentMode getDeploymentMode() {
		return deploymentMode;
	}

	public File getSolutionDir() {
		return solutionDir;
	}

	public File getSolutionBinaryDir() {
		// Returns a new File at <solutionDir>/binary on each call, without checking that the
		// directory exists.
		return new File(solutionDir, "binary");
	}
}
