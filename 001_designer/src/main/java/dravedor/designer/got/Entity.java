package dravedor.designer.got;

/**
 * 设计时实体：保存、删除及其各环节（Enum、Report所覆盖的部分）尚未实现，此处只有权限判断所读取的成员
 */
public abstract class Entity {

	public abstract String getCreatedLayer();

	public abstract String getSolutionName();

	public abstract String getSolutionPluginName();

	public abstract boolean isPublic();

	public abstract boolean isFinal();

	public abstract boolean isSolutionEntity();

	public abstract boolean isSolutionPluginEntity();
}
