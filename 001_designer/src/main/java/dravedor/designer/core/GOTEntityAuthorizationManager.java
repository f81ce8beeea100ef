/*
 * Declares view, edit and delete permission checks, each given one design-time Entity.
 */
package dravedor.designer.core;

import dravedor.designer.got.Entity;

public interface GOTEntityAuthorizationManager {

	boolean canView(Entity entity);

	boolean canEdit(Entity entity);

	boolean canDelete(Entity entity);
}
