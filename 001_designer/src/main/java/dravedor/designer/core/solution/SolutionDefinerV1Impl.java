/*
 * Implements SolutionDefiner with no fields or methods of its own.
 */
package dravedor.designer.core.solution;

public class SolutionDefinerV1Impl implements SolutionDefiner {
}
