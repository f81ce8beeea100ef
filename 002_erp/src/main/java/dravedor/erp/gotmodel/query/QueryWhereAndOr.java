package dravedor.erp.gotmodel.query;

/**
 * 查询条件的与或
 */
public enum QueryWhereAndOr {
}
