/*
 * How a layer is deployed: as source code or as a package.
 */
package dravedor.erp.framework.core;

/**
 * 层部署方式：源码方式或包方式
 */
public enum LayerDeploymentMode {
    Source, Package
}
