/*
 * Implements SolutionPluginFactory with an empty class body.
 */
package dravedor.designer.core.plugin;

public class SolutionPluginFactoryImpl implements SolutionPluginFactory {
}
