/*
 * Cannot be created directly, yet fetch does nothing unless a subclass overrides it.
 */
package dravedor.erp.gotmodel.report;

import dravedor.erp.gotmodel.form.remote.CommandArg;

/**
 * 报表基类，报表类Report_名称覆盖fetch取数
 */
public abstract class DravedorReport {

    public void fetch(CommandArg arg) {
    }
}
