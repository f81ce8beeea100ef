/*
 * Declares no methods, and ResolverServiceImpl adds no members to it.
 */
package dravedor.designer.services;

public interface ResolverService {
}
