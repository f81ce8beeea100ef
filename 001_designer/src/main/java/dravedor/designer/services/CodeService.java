/*
 * Declares no methods, and CodeServiceImpl adds no members to it.
 */
package dravedor.designer.services;

public interface CodeService {
}
