/*
 * Implements SolutionExtensionFactory with an empty class body.
 */
package dravedor.designer.core.extension;

public class SolutionExtensionFactoryImpl implements SolutionExtensionFactory {
}
