/*
 * Implements SolutionPluginGOTIdGenerator without any fields or methods.
 */
package dravedor.designer.core.plugin;

public class SolutionPluginGOTIdGeneratorImpl implements SolutionPluginGOTIdGenerator {
}
