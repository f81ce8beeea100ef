/*
 * An empty implementation of ComponentDataTypeService, which declares no methods.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.ComponentDataTypeService;

public class ComponentDataTypeServiceImpl implements ComponentDataTypeService {
}
