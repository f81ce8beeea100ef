package dravedor.erp.gotmodel.datatype;

/**
 * 数值数据类型基类
 */
public class DravedorDecimal {
}
