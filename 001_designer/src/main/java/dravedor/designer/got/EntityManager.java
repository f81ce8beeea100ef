/*
 * Declares no members; implementers inherit no methods.
 */
package dravedor.designer.got;

public interface EntityManager {
}
