/*
 * Implements SolutionSourcePacker and declares nothing of its own.
 */
package dravedor.designer.core.solution;

public class SolutionSourcePackerImpl implements SolutionSourcePacker {
}
