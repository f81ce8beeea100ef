/*
 * Exposes the designer's current edit layer, solution and solution plugin as strings.
 */
package dravedor.designer.core;

/**
 * 设计时的编辑上下文：正在编辑的层、方案与方案插件
 */
public interface DesignerContext {

	String getEditLayer();

	String getEditSolution();

	String getEditSolutionPlugin();
}
