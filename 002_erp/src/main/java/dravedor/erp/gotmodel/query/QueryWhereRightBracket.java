package dravedor.erp.gotmodel.query;

/**
 * 查询条件的右括号
 */
public enum QueryWhereRightBracket {
}
