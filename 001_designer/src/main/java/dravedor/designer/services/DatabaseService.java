/*
 * Declares no methods, and DatabaseServiceImpl adds no members to it.
 */
package dravedor.designer.services;

public interface DatabaseService {
}
