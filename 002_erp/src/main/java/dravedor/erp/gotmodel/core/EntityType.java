/*
 * Kinds of model entities; GOTHelper maps two-digit id prefixes onto them.
 */
package dravedor.erp.gotmodel.core;

/**
 * 实体节点类型
 */
public enum EntityType {
    Enum, DataType, Table, Form, MenuItem, Menu, Class, Report
}
