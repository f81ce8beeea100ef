/*
 * Looks up layer definitions by name, along with the two ends of the chain. Callers move along the
 * chain by passing lower or upper layer names back into getLayer.
 */
package dravedor.erp.framework.core;

/**
 * 层链的定义：最底层（根层）的下层与最上层（当前层）的上层均为Dravedor_ERP_No_More_Layer
 */
public interface LayerDefinationManager {

    LayerDefination getRootLayer();

    LayerDefination getLayer(String layerName);

    LayerDefination getCurrentLayer();

    /**
     * 层级别：sys、obj、iny、ent、app、plg、ext、prj依次为1至8
     */
    int getLayerLevel(String layerName);

    /**
     * 重新读取全部Layer.xml
     */
    void resolveLayers();
}
