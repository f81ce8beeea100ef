/*
 * Declares no methods, and SVNServiceImpl adds no members to it.
 */
package dravedor.designer.services;

public interface SVNService {
}
