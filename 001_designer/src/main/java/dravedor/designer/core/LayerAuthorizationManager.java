/*
 * Declares no members, so it puts no method contract on implementers.
 */
package dravedor.designer.core;

public interface LayerAuthorizationManager {
}
