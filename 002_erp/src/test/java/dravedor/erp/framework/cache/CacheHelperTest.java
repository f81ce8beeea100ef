/*
 * Exercises CacheHelper's static global-cache calls against an in-memory GlobalCacheManager. Each
 * test registers the manager in ObjectContainer before it runs, and the container clear drops it
 * afterwards. The tests cover values kept per named space and in the default space, a deadline
 * that runs out, and CompletableFuture values. A future is resolved on its first read, cancelled
 * when it is replaced or when its space is removed, and refused when it completes with no result.
 */
package dravedor.erp.framework.cache;

import static org.junit.Assert.*;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CacheHelperTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own empty
     * manager and no values carry over.
     */
    private GlobalCacheManagerMemoryImpl manager = new GlobalCacheManagerMemoryImpl();

    @Before
    public void register() {
        ObjectContainer.registerInstance(GlobalCacheManager.class, manager);
    }

    @After
    public void clear() {
        // The container's own class name is the key that clear accepts; ObjectContainerTest shows
        // that any other key throws and keeps the registrations.
        ObjectContainer.clear(ObjectContainer.class.getName());
    }

    @Test
    public void valuesLiveInTheirSpaceUntilRemoved() {
        // This value is written straight to the manager with no space, so only the one-argument
        // getGlobalCache sees it; the named-space entry under the same key stays separate.
        manager.put("k", "default");
        CacheHelper.putGlobalCache("space", "k", "named");
        assertEquals("default", CacheHelper.getGlobalCache("k"));
        assertEquals("named", CacheHelper.getGlobalCache("space", "k"));
        assertNull(CacheHelper.getGlobalCache("other", "k"));
        // Removing the key from one space leaves the default-space entry of the same key in place.
        CacheHelper.removeGlobalCache("space", "k");
        assertNull(CacheHelper.getGlobalCache("space", "k"));
        assertEquals("default", CacheHelper.getGlobalCache("k"));
    }

    @Test
    public void expiredValueIsGone() throws Exception {
        // removeAll drops deadlines with the values, so a value put again without one stays
        manager.put("space", "again", "old", 1);
        manager.removeAll();
        manager.put("space", "again", "new");
        CacheHelper.putGlobalCache("space", "k", "v", 1);
        assertEquals("v", CacheHelper.getGlobalCache("space", "k"));
        // Waits 2.5 seconds, past the deadline of 1 given at the put above, before reading again.
        Thread.sleep(2500);
        assertNull(CacheHelper.getGlobalCache("space", "k"));
        assertEquals("new", CacheHelper.getGlobalCache("space", "again"));
    }

    @Test
    public void futureIsResolvedOnceThenCached() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier counts its runs. Two reads that both give v1, with a count of 1, show the
        // result is stored after the first read and not computed again.
        CacheHelper.putGlobalCache("space", "k", CompletableFuture.supplyAsync(() -> "v" + calls.incrementAndGet()));
        assertEquals("v1", CacheHelper.getGlobalCache("space", "k"));
        assertEquals("v1", CacheHelper.getGlobalCache("space", "k"));
        assertEquals(1, calls.get());
    }

    @Test
    public void newFutureCancelsTheRunningOne() {
        CompletableFuture<String> running = new CompletableFuture<String>();
        CacheHelper.putGlobalCache("space", "k", running);
        // Putting a second future under the same key cancels the pending one, and reads return the
        // replacement's value.
        CacheHelper.putGlobalCache("space", "k", CompletableFuture.completedFuture("new"));
        assertTrue(running.isCancelled());
        assertEquals("new", CacheHelper.getGlobalCache("space", "k"));
    }

    @Test
    public void nullOrVoidResultIsRefused() {
        CacheHelper.putGlobalCache("space", "null", CompletableFuture.completedFuture(null));
        // runAsync completes with no value, which reads treat the same as an explicit null result.
        CacheHelper.putGlobalCache("space", "void", CompletableFuture.runAsync(() -> { }));
        for (String key : new String[] { "null", "void" }) {
            try {
                // The first read of a refused entry throws a WARN ERPException; the read after it
                // returns null, so the entry is no longer held.
                CacheHelper.getGlobalCache("space", key);
                fail(key);
            } catch (ERPException e) {
                assertEquals(ERPExceptionType.WARN, e.getExceptionType());
            }
            assertNull(CacheHelper.getGlobalCache("space", key));
        }
    }

    @Test
    public void removingASpaceCancelsItsFuturesAndDropsItsValues() {
        CompletableFuture<String> pending = new CompletableFuture<String>();
        CacheHelper.putGlobalCache("space", "a", pending);
        CacheHelper.putGlobalCache("space", "b", "v");
        CacheHelper.putGlobalCache("other", "b", "kept");
        // A null key removes the whole space: pending futures in it are cancelled and plain values
        // dropped, while the same key in another space is kept.
        CacheHelper.removeGlobalCache("space", null);
        assertTrue(pending.isCancelled());
        assertNull(CacheHelper.getGlobalCache("space", "a"));
        assertNull(CacheHelper.getGlobalCache("space", "b"));
        assertEquals("kept", CacheHelper.getGlobalCache("other", "b"));
    }
}
