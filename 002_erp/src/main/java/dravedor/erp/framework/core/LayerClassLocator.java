package dravedor.erp.framework.core;

/**
 * 层控制类定位：找不到类时抛出以ClassNotFoundException为原因的ERPException
 */
public interface LayerClassLocator {

    /**
     * 从当前层开始向下，返回最上层中同名（包中层名不同）的类
     */
    Class<?> getLayerClass(String className);

    /**
     * 实体所在层（或方案）中该实体对应的类
     */
    Class<?> getLayerClass(LayerClassType layerClassType, String name);
}
