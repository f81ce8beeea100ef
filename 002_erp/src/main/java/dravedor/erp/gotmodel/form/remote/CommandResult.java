package dravedor.erp.gotmodel.form.remote;

/**
 * 命令执行结果
 */
public class CommandResult {
}
