/*
 * Declares no members; implementing classes inherit no methods.
 */
package dravedor.designer.core.extension;

public interface SolutionExtensionSerializer {
}
