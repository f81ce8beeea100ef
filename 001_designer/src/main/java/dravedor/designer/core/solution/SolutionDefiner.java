/*
 * Declares no members; implementing classes take on no methods.
 */
package dravedor.designer.core.solution;

public interface SolutionDefiner {
}
