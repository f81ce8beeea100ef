package dravedor.erp.gotmodel.form;

/**
 * 表单基类
 */
public class DravedorForm {

    /**
     * 表单构造后、缓存前调用的初始化处理
     */
    public void init() {
    }
}
