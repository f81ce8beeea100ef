/*
 * Base layer type: it holds a name and three hooks for register, initialize and destroy that do
 * nothing here.
 */
package dravedor.erp.framework.core;

/**
 * 层：服务器启动时注册托管对象并初始化，停止时卸载。普通层无需处理，方案层由其子类转交给对应的管理器。
 */
public class Layer {

    private String layerName;

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    /**
     * 注册层核心托管对象
     */
    public void registerObjects() {
    }

    /**
     * 层初始化处理
     */
    public void initialize() {
    }

    /**
     * 层卸载处理
     */
    public void destroy() {
    }
}
