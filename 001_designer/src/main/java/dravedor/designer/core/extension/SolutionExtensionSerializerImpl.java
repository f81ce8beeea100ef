/*
 * Implements SolutionExtensionSerializer and contains no fields or methods.
 */
package dravedor.designer.core.extension;

public class SolutionExtensionSerializerImpl implements SolutionExtensionSerializer {
}
