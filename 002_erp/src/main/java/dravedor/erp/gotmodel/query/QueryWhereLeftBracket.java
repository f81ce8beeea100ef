package dravedor.erp.gotmodel.query;

/**
 * 查询条件的左括号
 */
public enum QueryWhereLeftBracket {
}
