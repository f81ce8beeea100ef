/*
 * Checks that, once the test home exists and framework objects are registered, logging reports as
 * enabled and a task given to submitTask actually runs; the latch waits at most five seconds for
 * it.
 */
package dravedor.erp.framework.logging.utils;

import static org.junit.Assert.*;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SingleThreadExecutorUtilsTest {

    @Test
    public void taskRunsWhenLoggingIsEnabled() throws Exception {
        TestHome.create();
        FrameworkManager.registerObjects();
        CountDownLatch ran = new CountDownLatch(1);
        SingleThreadExecutorUtils.submitTask(ran::countDown);
        assertTrue(SingleThreadExecutorUtils.isLogEnable());
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
