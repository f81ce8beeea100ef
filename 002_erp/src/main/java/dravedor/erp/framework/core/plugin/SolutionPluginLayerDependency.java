/*
 * Plain holder that pairs a layer name with the layer version a solution plugin depends on. Both
 * fields start null and have public setters.
 */
package dravedor.erp.framework.core.plugin;

/**
 * 方案插件层次结构依赖
 *
 */
public class SolutionPluginLayerDependency {

	private String layerName;

	private String layerVersion;

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public String getLayerVersion() {
		return layerVersion;
	}

	public void setLayerVersion(String layerVersion) {
		this.layerVersion = layerVersion;
	}

}
