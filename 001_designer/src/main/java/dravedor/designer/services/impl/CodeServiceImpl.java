/*
 * An empty implementation of CodeService, which declares no methods.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.CodeService;

public class CodeServiceImpl implements CodeService {
}
