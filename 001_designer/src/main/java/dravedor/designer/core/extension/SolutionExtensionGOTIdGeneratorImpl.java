/*
 * Implements SolutionExtensionGOTIdGenerator without fields or methods of its own.
 */
package dravedor.designer.core.extension;

public class SolutionExtensionGOTIdGeneratorImpl implements SolutionExtensionGOTIdGenerator {
}
