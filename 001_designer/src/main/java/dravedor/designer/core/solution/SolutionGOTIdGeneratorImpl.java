/*
 * Implements SolutionGOTIdGenerator without fields or methods.
 */
package dravedor.designer.core.solution;

public class SolutionGOTIdGeneratorImpl implements SolutionGOTIdGenerator {
}
