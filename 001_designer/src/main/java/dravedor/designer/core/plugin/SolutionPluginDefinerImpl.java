/*
 * Implements SolutionPluginDefiner but adds no fields or methods.
 */
package dravedor.designer.core.plugin;

public class SolutionPluginDefinerImpl implements SolutionPluginDefiner {
}
