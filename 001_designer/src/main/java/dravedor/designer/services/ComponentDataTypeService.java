/*
 * Declares no methods, and ComponentDataTypeServiceImpl adds no members to it.
 */
package dravedor.designer.services;

public interface ComponentDataTypeService {
}
