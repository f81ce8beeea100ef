package dravedor.erp.gotmodel.datatype;

/**
 * 组件数据类型基类
 */
public class DravedorComponent {
}
