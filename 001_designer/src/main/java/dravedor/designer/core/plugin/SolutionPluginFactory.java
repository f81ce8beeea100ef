/*
 * Declares no members; implementers owe no methods.
 */
package dravedor.designer.core.plugin;

public interface SolutionPluginFactory {
}
