package dravedor.erp.gotmodel.form.datasource;

/**
 * 表单数据源基类
 */
public class FormDataSource {
}
