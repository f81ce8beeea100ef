package dravedor.erp.gotmodel.form.dialog;

/**
 * 对话框项
 */
public class DialogItem
{
}
