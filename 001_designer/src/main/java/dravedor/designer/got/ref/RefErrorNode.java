/*
 * Keeps three strings fixed at construction and offers getters only; toString joins them into one
 * message.
 */
package dravedor.designer.got.ref;

/**
 * 引用了不存在实体的属性：所在实体的id、属性路径与被引用的实体id
 */
public class RefErrorNode {
	private String entityId;
	private String propertyPath;
	private String refEntityId;

	public RefErrorNode(String entityId, String propertyPath, String refEntityId) {
		this.entityId = entityId;
		this.propertyPath = propertyPath;
		this.refEntityId = refEntityId;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getPropertyPath() {
		return propertyPath;
	}

	public String getRefEntityId() {
		return refEntityId;
	}

	@Override
	public String toString() {
		// Message order: owning entity id, then property path, then the missing entity id.
		return String.format("实体【%s】%s引用的实体【%s】不存在", entityId, propertyPath, refEntityId);
	}
}
