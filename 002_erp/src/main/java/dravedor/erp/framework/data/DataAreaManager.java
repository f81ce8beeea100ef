/*
 * Resolves the current data area on each call and lists every configured data area.
 */
package dravedor.erp.framework.data;

import java.util.Collection;

/**
 * 账套管理
 */
public interface DataAreaManager {

    /**
     * 当前账套：当前线程的账套，否则为当前会话的账套，否则为默认账套
     */
    String getCurrentDataArea();

    Collection<DataArea> getDataAreas();
}
