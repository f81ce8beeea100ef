/*
 * An empty implementation of ModuleService, which declares no methods.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.ModuleService;

public class ModuleServiceImpl implements ModuleService {
}
