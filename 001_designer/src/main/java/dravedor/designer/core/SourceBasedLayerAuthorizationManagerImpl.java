/*
 * Implements LayerAuthorizationManager with no fields or methods.
 */
package dravedor.designer.core;

public class SourceBasedLayerAuthorizationManagerImpl implements LayerAuthorizationManager {
}
