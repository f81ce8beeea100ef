/*
 * Implements SolutionExtensionSourcePacker with no fields or methods.
 */
package dravedor.designer.core.extension;

public class SolutionExtensionSourcePackerImpl implements SolutionExtensionSourcePacker {
}
