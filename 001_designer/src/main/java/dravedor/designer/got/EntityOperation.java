/*
 * Holds three constants that each Entity constructor takes and stores.
 */
package dravedor.designer.got;

/**
 * 实体操作：新建、修改、删除
 */
public enum EntityOperation {
	New, Update, Delete
}
