package dravedor.designer.core;

/**
 * 切换设计时的编辑上下文
 */
public interface DesignerContextSwitcher {

	/**
	 * @param editLayer 编辑层，null为当前层
	 * @param editSolution 编辑的方案（app、ext层），否则为null
	 * @param editSolutionPlugin 编辑的方案插件（plg层），否则为null
	 */
	void switchEditLayer(String editLayer, String editSolution, String editSolutionPlugin);
}
