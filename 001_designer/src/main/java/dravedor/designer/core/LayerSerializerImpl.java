/*
 * Implements LayerSerializer with no fields or methods.
 */
package dravedor.designer.core;

public class LayerSerializerImpl implements LayerSerializer {
}
