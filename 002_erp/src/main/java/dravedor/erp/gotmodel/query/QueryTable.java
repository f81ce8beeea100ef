package dravedor.erp.gotmodel.query;

/**
 * 查询表
 */
public class QueryTable {
}
