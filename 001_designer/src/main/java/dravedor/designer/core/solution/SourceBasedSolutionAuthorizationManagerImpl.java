/*
 * Implements SolutionAuthorizationManager with no fields or methods.
 */
package dravedor.designer.core.solution;

public class SourceBasedSolutionAuthorizationManagerImpl implements SolutionAuthorizationManager {
}
