/*
 * Implements SolutionExtensionDefiner but adds no fields or methods.
 */
package dravedor.designer.core.extension;

public class SolutionExtensionDefinerV1Impl implements SolutionExtensionDefiner {
}
