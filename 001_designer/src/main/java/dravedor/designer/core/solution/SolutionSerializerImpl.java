/*
 * Implements SolutionSerializer with an empty class body.
 */
package dravedor.designer.core.solution;

public class SolutionSerializerImpl implements SolutionSerializer {
}
