/*
 * Declares one lookup that turns an entity name into its simple name.
 */
package dravedor.designer.core;

public interface GOTEntityManager {

	String getEntitySimpleName(String entityName);
}
