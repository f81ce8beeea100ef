package dravedor.erp.framework.core.solution;

/**
 * 方案层依赖
 */
public class SolutionLayerDependency {
	// 层名称
	private String layerName;
	// 层版本
	private String layerVersion;
	
	/**
	 * 获取层名称
	 * @return 层名称
	 */
	public String getLayerName() {
		return layerName;
	}
	
	/**
	 * 设置层名称
	 * @param layerName 层名称
	 */
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}
	
	/**
	 * 获取层版本
	 * @return 层版本
	 */
	public String getLayerVersion() {
		return layerVersion;
	}
	
	/**
	 * 设置层版本
	 * @param layerVersion 层版本
	 */
	public void setLayerVersion(String layerVersion) {
		// Stored as a raw string. This class does not parse, validate or compare versions.
		this.layerVersion = layerVersion;
	}
}
