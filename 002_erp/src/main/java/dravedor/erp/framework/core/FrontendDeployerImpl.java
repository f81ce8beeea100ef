/*
 * Walks the layers from the root upward, as the binary loader does. For each Package layer that
 * has a frontend directory, that directory is copied to Project/Client/DravedorERP/layers/<layer
 * name>. Source layers and layers without a frontend directory are skipped. The first copy failure
 * ends the walk with an ERPException naming the layer.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 将Package层的frontend目录复制到Project/Client/DravedorERP/layers/&lt;层&gt;
 */
public class FrontendDeployerImpl implements FrontendDeployer {

    @Override
    public void deployers() {
        LayerDefinationManager layerDefinationManager = ObjectContainer.getInstance(LayerDefinationManager.class);
        File clientDir = new File(FrameworkEnvironment.getDravedorDir(), "Project/Client/DravedorERP/layers");
        LayerDefination layerDefination = layerDefinationManager.getRootLayer();
        while (layerDefination != null) {
            File frontendDir = new File(layerDefination.getLayerDir(), "frontend");
            // Example: a packed prj layer at WEB-INF/layers/prj with frontend/index.html is copied
            // to Project/Client/DravedorERP/layers/prj.
            if (layerDefination.getDeploymentMode() == LayerDeploymentMode.Package && frontendDir.isDirectory()) {
                try {
                    FileUtils.copyDirectory(frontendDir, new File(clientDir, layerDefination.getLayerName()));
                } catch (IOException e) {
                    throw new ERPException("部署" + layerDefination.getLayerName() + "层前端文件失败", e);
                }
            }
            layerDefination = layerDefinationManager.getLayer(layerDefination.getUpperLayer());
        }
    }
}
