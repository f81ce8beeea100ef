/*
 * An empty implementation of ResolverService, which declares no methods.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.ResolverService;

public class ResolverServiceImpl implements ResolverService {
}
