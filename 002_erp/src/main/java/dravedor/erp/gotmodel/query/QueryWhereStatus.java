package dravedor.erp.gotmodel.query;

/**
 * 查询条件的状态
 */
public enum QueryWhereStatus {
}
