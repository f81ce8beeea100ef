/*
 * Implements SolutionPluginAuthorizationManager and adds no members of its own.
 */
package dravedor.designer.core.plugin;

public class SourceBasedSolutionPluginAuthorizationManagerImpl implements SolutionPluginAuthorizationManager {
}
