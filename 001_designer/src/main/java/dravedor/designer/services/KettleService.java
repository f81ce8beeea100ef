/*
 * Declares no methods, and KettleServiceImpl adds no members to it.
 */
package dravedor.designer.services;

public interface KettleService {
}
