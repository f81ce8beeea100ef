/*
 * An empty implementation of SVNService, which declares no methods.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.SVNService;

public class SVNServiceImpl implements SVNService {
}
