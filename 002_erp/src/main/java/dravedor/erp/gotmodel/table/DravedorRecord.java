package dravedor.erp.gotmodel.table;

/**
 * 表记录基类
 */
public class DravedorRecord {

    /**
     * 记录构造后由容器调用，子类在此定义字段格式
     */
    public void doOpenFieldFormat() {
    }
}
