/*
 * Translates form-event operation identifiers into Chinese display labels for logging, using a
 * fixed table filled once when the class loads. The table is never written after the static block,
 * so lookups only read it, and an identifier missing from the table comes back unchanged.
 */
package dravedor.erp.framework.logging.utils;

import java.util.HashMap;
import java.util.Map;

public class OperationUtils {

    /**
     * Keys are the operation identifiers exactly as passed in, so matching is case-sensitive;
     * values are the labels that getOperationName returns.
     */
    private static final Map<String,String> operations = new HashMap<>();

    static {
        operations.put("afterInit","画面打开后");
        operations.put("beforeInit","画面打开前");
        operations.put("doActiveRecord","切换记录");
        operations.put("doAfterInit","画面打开后(do)");
        operations.put("doBeforeInit","画面打开前(do)");
        operations.put("doButtonOK","点击按钮");
        operations.put("doDataTip","dataTip");
        operations.put("doDialog","打开对话框");
        operations.put("doFieldModified","修改字段");
        operations.put("doFormClosed","画面关闭后(do)");
        operations.put("doFormClosing","画面关闭时(do)");
        operations.put("doLookup","打开下拉框");
        operations.put("doLookupRefresh","下拉框数据刷新");
        operations.put("doLookupSelect","下拉框数据选择");
        operations.put("doMainForm","进入主表");
        operations.put("doModifiedEditor","修改编辑框");
        operations.put("doOpenLookup","打开自定义下拉框");
        operations.put("doRecordDelete","删除记录");
        operations.put("doRecordNew","新增记录");
        operations.put("doRecordRestore","恢复记录");
        operations.put("doRecordSave","保存记录");
        operations.put("doTabPageChanged","切换tab页");
        operations.put("executeQuery","查询数据");
        operations.put("formClosed","画面关闭后");
        operations.put("formClosing","画面关闭时");
    }

    /**
     * 根据类型获取中文翻译
     *
     * @param operationId 类型
     */
    public static String getOperationName(String operationId){
        // Falls back to the input itself: doRecordSave yields its label, while an unlisted id such
        // as doCustom is returned as doCustom, and a null id also returns null.
        return operations.get(operationId) == null ? operationId : operations.get(operationId);
    }

}
