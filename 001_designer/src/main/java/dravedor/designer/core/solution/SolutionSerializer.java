/*
 * Declares no members, so implementers owe nothing.
 */
package dravedor.designer.core.solution;

public interface SolutionSerializer {
}
