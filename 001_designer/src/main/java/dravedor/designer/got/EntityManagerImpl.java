/*
 * Implements EntityManager with no fields or methods.
 */
package dravedor.designer.got;

public class EntityManagerImpl implements EntityManager {
}
