/*
 * An empty implementation of DatabaseService, which declares no methods.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.DatabaseService;

public class DatabaseServiceImpl implements DatabaseService {
}
