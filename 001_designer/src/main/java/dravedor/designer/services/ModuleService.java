/*
 * Declares no methods, and ModuleServiceImpl adds no members to it.
 */
package dravedor.designer.services;

public interface ModuleService {
}
