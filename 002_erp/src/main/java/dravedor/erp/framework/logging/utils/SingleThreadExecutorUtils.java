/*
 * Runs logging tasks asynchronously on one shared background thread, so submitted tasks execute
 * one at a time in the order they were submitted, but only when the logging-configuration section
 * enables logging.
 */
package dravedor.erp.framework.logging.utils;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadExecutorUtils {

    private static Logger log = Logger.getLogger(SingleThreadExecutorUtils.class);

    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Read once at class load. Boolean.valueOf is true only for the text true in any letter case,
     * so a missing or different value disables logging.
     */
    private static boolean logEnable = Boolean.valueOf(ObjectContainer.getInstance(DravedorEnvironment.class).getConfiguration()
            .getSection("logging-configuration").getProperty("dravedor.framework.logging.enable"));

    /**
     * 提交日志的task
     *
     * @param task runnable
     */
    public static void submitTask(Runnable task){
        // When logging is disabled the task is dropped without running, and the caller is not
        // told.
        if(isLogEnable()){
            executorService.submit(task);

        }
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

}
