/*
 * An empty implementation of KettleService, which declares no methods.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.KettleService;

public class KettleServiceImpl implements KettleService {
}
