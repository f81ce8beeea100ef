/*
 * Declares no members; implementers take on no contract.
 */
package dravedor.designer.core.solution;

public interface SolutionSourcePacker {
}
