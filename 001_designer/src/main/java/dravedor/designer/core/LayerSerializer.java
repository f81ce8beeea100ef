/*
 * Declares no members; implementers inherit no methods.
 */
package dravedor.designer.core;

public interface LayerSerializer {
}
