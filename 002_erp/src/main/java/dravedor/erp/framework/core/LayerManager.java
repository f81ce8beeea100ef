/*
 * Lifecycle of every layer in the chain: register, initialize, destroy.
 */
package dravedor.erp.framework.core;

/**
 * 层链中各层的生命周期管理
 */
public interface LayerManager {

    Layer getCurrentLayer();

    /**
     * 自根层向上注册各层的托管对象
     */
    void registerObjects();

    /**
     * 自根层向上初始化各层
     */
    void initializeLayers();

    /**
     * 自当前层向下卸载各层
     */
    void destroyLayers();
}
