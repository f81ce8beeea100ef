/*
 * Declares no members; an implementing class gains no methods from it.
 */
package dravedor.designer.core;

public interface GOTIdGenerator {
}
