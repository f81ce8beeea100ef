/*
 * Runs a ForkJoinTask in the shared common pool, blocking the caller until it returns or throws.
 */
package dravedor.erp.framework.util;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;

public class ExecutorServiceUtils {

    /**
     * 在公共ForkJoin线程池中执行任务并等待结果
     */
    public static <T> T invoke(ForkJoinTask<T> task) {
        return ForkJoinPool.commonPool().invoke(task);
    }
}
