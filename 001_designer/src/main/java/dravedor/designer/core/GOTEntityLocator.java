/*
 * Declares no members, so implementers take on no methods from it.
 */
package dravedor.designer.core;

public interface GOTEntityLocator {
}
