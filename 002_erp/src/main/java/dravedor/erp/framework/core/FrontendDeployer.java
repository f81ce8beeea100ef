/*
 * Contract for copying each layer's frontend files to where the client serves them.
 */
package dravedor.erp.framework.core;

/**
 * 部署各层的前端文件
 */
public interface FrontendDeployer {

    void deployers();
}
