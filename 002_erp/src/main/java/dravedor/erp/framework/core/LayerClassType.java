/*
 * Kinds of layer class that the entity-name lookup can build.
 */
package dravedor.erp.framework.core;

/**
 * 按实体名称定位的层控制类类型
 */
public enum LayerClassType {
    Form, Report, DataType
}
