/*
 * Keeps cache entries in process memory, grouped by a space object, in three maps keyed first by
 * space: plain values, pending futures and expiry deadlines. A put stores into the value map or
 * the future map. When it is given a positive lifetime, it also records an absolute deadline in
 * milliseconds. A daemon timer sweeps the deadlines once a second and calls remove for each one
 * that has passed. get resolves a pending future first, blocking on it, and moves the result into
 * the value map before reading that map. Puts lock the space object; remove and removeAll also
 * hold the instance lock.
 */
package dravedor.erp.framework.cache;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * 全局缓存管理器内存实现，缓存数据存储在本地内存中。<p>
 * <p>
 * 缓存以Key Value的形式保存数据，数据可被放置于不同的命名空间中，调用不在指定命名空间，
 * 则缓存数据在系统默认的命名空间中。<br>
 * 缓存支持过期设定。 <br>
 * 缓存支持Future设定。缓存调用get方法则会获取缓存中的Future值。值存在将直接返回，
 * 值不存在则通知Future获取值，获取完毕并直接返回值。
 */
public class GlobalCacheManagerMemoryImpl implements GlobalCacheManager {
    /**
     * 日志记录器
     */
    private static Logger log = Logger
            .getLogger(GlobalCacheManagerMemoryImpl.class);

    /**
     * Space used by the one- and two-argument overloads. Because puts synchronize on the space,
     * this class-name string is also the lock object for those calls.
     */
    private static final Object DEFAULT_SPACE_KEY = GlobalCacheManagerMemoryImpl.class.getName();

    /**
     * When true, put wraps each plain value in a WeakReference and get unwraps it, so a collected
     * value reads back as null. Future objects themselves are stored unwrapped either way.
     */
    private boolean weakReference = false;


    /**
     * 缓存数据，根据不同的命名空间缓存不同的数据
     */
    private Map<Object, Map<Object, Object>> cacheData = new ConcurrentHashMap<Object, Map<Object, Object>>();

    /**
     * 缓存数据Future实例，根据不同的命名空间缓存不同的数据Future实例。<br>
     * Future是一个延迟初始化的缓存字段，即在数据真正Get时才获取真实的缓存数据
     */
    private Map<Object, Map<Object, Future<?>>> cacheDataFetures = new ConcurrentHashMap<Object, Map<Object, Future<?>>>();


    /**
     * 命名空间下存在过期时间的Key，和其过期时间
     */
    private Map<Object, Map<Object, Long>> expireKeys = new ConcurrentHashMap<Object, Map<Object, Long>>();


    /**
     * 检查过期缓存的定时器
     */
    private Timer checkExpireCacheTimer = new Timer("Global Cache Expire  Check Timer", true);


    /**
     * 全局缓存管理器实例
     */
    public GlobalCacheManagerMemoryImpl() {
        // Runs the sweep at once and then every 1000 ms on a daemon timer thread. A key can
        // therefore outlive its deadline by up to about a second, and the timer does not keep the
        // JVM alive.
        this.checkExpireCacheTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Catches Throwable because an exception escaping a TimerTask ends the Timer
                // thread, which would stop all later sweeps.
                try {
                    checkExpireKeys();
                } catch (Throwable e) {
                    log.warn("全局缓存过期检查错误", e);
                }
            }
        }, 0, 1000L);
    }

    /**
     * 检查过期的Key，并执行清理工作
     */
    private void checkExpireKeys() {
        // One timestamp is taken per sweep. An entry expires only when its deadline is strictly
        // less than it, so a deadline equal to now survives until the next run.
        long timeMills = System.currentTimeMillis();
        Iterator<Entry<Object, Map<Object, Long>>> iterator = expireKeys.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<Object, Map<Object, Long>> entry = iterator.next();
            // Walks the live per-space ConcurrentHashMap, which allows puts from other threads and
            // removal through the iterator during the walk.
            Iterator<Entry<Object, Long>> spaceIterator = entry.getValue().entrySet().iterator();
            while (spaceIterator.hasNext()) {
                Entry<Object, Long> spaceEntry = spaceIterator.next();
                if (spaceEntry.getValue() < timeMills) {
                    log.debug(String.format("Remove Expire Global Cache 【%s  %s】", entry.getKey(), spaceEntry.getKey()));
                    // remove clears the value and cancels any pending future for the key. It does
                    // not touch expireKeys, so the deadline is dropped by the iterator on the next
                    // line.
                    remove(entry.getKey(), spaceEntry.getKey());
                    spaceIterator.remove();
                }
            }
            // Drops the empty per-space deadline map so later sweeps skip the space. Under the space
            // lock that put holds, so a deadline put adds meanwhile is not dropped with it.
            synchronized (entry.getKey()) {
                if (entry.getValue().isEmpty()) {
                    expireKeys.remove(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * 存放数据，以默认命名空间存放Object值。
     *
     * @param key   用于获取数值的Key
     * @param value 缓存数值，可以是一个Object类型值
     */
    @Override
    public void put(Object key, Object value) {
        put(DEFAULT_SPACE_KEY, key, value);
    }

    /**
     * 存放数据，以默认命名空间存放Object值。
     *
     * @param key    用于获取数值的Key
     * @param value  缓存数值，可以是一个Object类型值
     * @param expire 缓存生命，单位秒；该Key在expire秒钟后无法获得值。expire<=0，将使该值无法过期。
     */
    @Override
    public void put(Object key, Object value, int expire) {
        put(DEFAULT_SPACE_KEY, key, value, expire);
    }

    /**
     * 存放数据，存放Object值
     *
     * @param space 用于存放Key 的空间
     * @param key   用于获取数值的Key
     * @param value 缓存数值，可以是一个Object类型值
     */
    @Override
    public synchronized void put(Object space, Object key, Object value){
        put(space, key, value, -1);
    }

    /**
     * 存放数据，存放Object值
     *
     * @param space  用于存放Key 的空间
     * @param key    用于获取数值的Key
     * @param value  缓存数值，可以是一个Object类型值
     * @param expire 缓存生命，单位秒；该Key在expire秒钟后无法获得值。expire<=0，将使该值无法过期。
     */
    @Override
    public void put(Object space, Object key, Object value, int expire){
        synchronized (space) {
            // The space map is checked and created under the space lock, so two puts on the same
            // space object cannot each install a map and lose the other's entries.
            if (!cacheData.containsKey(space)) {
                cacheData.put(space, new ConcurrentHashMap<>());
            }
            Map<Object, Object> spaceMap = cacheData.get(space);
            if (weakReference) {
                spaceMap.put(key, new WeakReference(value));
            } else {
                spaceMap.put(key, value);
            }
            // The lifetime in seconds becomes an absolute deadline in ms: expire 30 at time
            // 1,000,000 gives 1,030,000. Multiplying by 1000L does the arithmetic in long, so
            // large values do not overflow int. A lifetime of 0 or less records no deadline.
            if (expire > 0) {
                if (!expireKeys.containsKey(space)) {
                    expireKeys.put(space, new ConcurrentHashMap<>());
                }
                Map<Object, Long> spaceExpireKeys = expireKeys.get(space);
                spaceExpireKeys.put(key, System.currentTimeMillis() + expire * 1000L);
            }
        }
    }

    /**
     * 存放数据，存放一个Future的Object值。<br>
     * 当缓存被首次获取时，将调用Future的阻塞方法
     * {@link Future#get()}获取Future实际的值。<br>
     * 获取到后Future与Key完成真实关联，在下一次调用get时将不会再调用Future。<br>
     * 在调用put进行重复设定时，将强行中断线程，调用Future的{@link Future#cancel(boolean)}结束Future。
     *
     * @param space  用于存放Key 的空间
     * @param key    用于获取数值的Key
     * @param future 缓存数值，可以是一个Future实例，获取真实值的方法是其阻塞的。
     */
    @Override
    public void put(Object space, Object key, Future<?> future) {
        put(space, key, future, -1);
    }

    /**
     * 存放数据，存放一个Future的Object值。<br>
     * 当缓存被首次获取时，将调用Future的阻塞方法 {@link Future#get()}
     * 获取Future实际的值。<br>
     * 获取到后Future与Key完成真实关联，在下一次调用get时将不会再调用Future。<br>
     * 在调用put进行重复设定时，将强行中断线程，调用Future的 {@link Future#cancel(boolean)}
     * 结束Future。
     *
     * @param space         用于存放Key 的空间
     * @param key           用于获取数值的Key
     * @param future        缓存数值，可以是一个Future实例，获取真实值的方法是其阻塞的。
     * @param expireSeconds 缓存生命，单位秒；expireSeconds<=0，将使该值无法过期。
     */
    @Override
    public void put(Object space, Object key, Future<?> future,int expireSeconds) {
        synchronized (space) {
            if (!cacheDataFetures.containsKey(space)) {
                cacheDataFetures.put(space, new ConcurrentHashMap<>());
            }
            Map<Object, Future<?>> spaceFutureMap = cacheDataFetures.get(space);
            try {
                // A still-running future for the same key is cancelled with interruption before it
                // is replaced. Exceptions from cancel are swallowed, so the new future is stored
                // regardless.
                Future<?> previousFuture = spaceFutureMap.get(key);
                if (previousFuture != null && !previousFuture.isDone()) {
                    previousFuture.cancel(true);
                }
            } catch (final Exception ignored) {
            }

            // Only the future map changes here. A plain value already stored under the key stays,
            // but get consults the future first, so the future's result replaces it on the next
            // read.
            spaceFutureMap.put(key, future);

            // 处理过期Key
            if (expireSeconds > 0) {
                if (!expireKeys.containsKey(space)) {
                    expireKeys.put(space, new ConcurrentHashMap<>());
                }
                Map<Object, Long> spaceExpireKeys = expireKeys.get(space);
                spaceExpireKeys.put(key, System.currentTimeMillis() + expireSeconds * 1000L);
            }
        }
    }

    /**
     * 获取缓存数据，以默认命名空间存放Object值。
     *
     * @param key 用于获取数值的Key
     * @return 如果key处不存在数值，则返回null，否则返回值
     */
    @Override
    public Object get(Object key) {
        return get(DEFAULT_SPACE_KEY, key);
    }

    /**
     * 获取缓存数据，Key值在指定命名空间中。
     *
     * @param space 用于存放Key 的空间
     * @param key   用于获取数值的Key
     * @return 如果key处不存在数值，则返回null，否则返回值
     */
    @Override
    public Object get(Object space, Object key) {
        // The future is removed before anyone waits on it, so only one caller resolves it. A
        // concurrent get for the same key finds no future and reads the value map directly.
        if (cacheDataFetures.containsKey(space)) {
            Map<Object, Future<?>> spaceFutureMap = cacheDataFetures.get(space);
            Future<?> future = spaceFutureMap.remove(key);
            if (future != null) {
                Object value;
                try {
                    // Blocks the calling thread until the future completes. Interruption or a
                    // failed computation is rethrown as an ERROR ERPException naming space.key.
                    value = future.get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new ERPException(ERPExceptionType.ERROR,
                            String.format("%s.%s缓存错误", space, key), e);
                }
                // A null result is rejected with a WARN ERPException, and nothing is stored for
                // the key.
                if (value == null || value instanceof Void) {
                    throw new ERPException(ERPExceptionType.WARN,
                            String.format("缓存%s.%s值错误，值不允许为空", space, key));
                }
                // Stores the result through the three-argument put, which records no deadline. A
                // deadline set when the future was put stays in expireKeys and still expires this
                // value.
                put(space, key, value);
                // Drops the space's future map once its last future is consumed. This runs under
                // the space lock so it cannot interleave with a future put on the same space.
                synchronized (space) {
                    if (spaceFutureMap.isEmpty()) {
                        cacheDataFetures.remove(space);
                    }
                }
            }
        }
        // 从缓存中获取值
        Map<Object, Object> spaceMap = cacheData.get(space);
        if (spaceMap != null) {
            Object object = spaceMap.get(key);
            // With weak references on, a collected value reads as null, the same as a missing key.
            if (weakReference && object instanceof WeakReference) {
                return ((WeakReference)object).get();
            }
            return object;
        }
        return null;
    }

    /**
     * 移除缓存数据，在默认命名空间中移除数据
     *
     * @param key 用于获取数值的Key值。
     * @return 有值则返回移除前Key对应的值，无值则返回null
     */
    @Override
    public Object remove(Object key) {
        return remove(DEFAULT_SPACE_KEY, key);
    }

    /**
     * 移除缓存数据，在指定命名空间中移除数据
     *
     * @param space 用于存放Key 的空间
     * @param key   用于获取数值的Key值。
     * @return 有值则返回移除前Key对应的值，无值则返回null
     */
    @Override
    public synchronized Object remove(Object space, Object key) {
        // 取消可能存在的Future
        if (cacheDataFetures.containsKey(space)) {
            Map<Object, Future<?>> spaceFutureMap = cacheDataFetures.get(space);

            // 移除整个命名空间的内容
            if (key == null) {
                // A null key means the whole space: every future in it is cancelled with
                // interruption and removed, ignoring cancel failures.
                Iterator<Entry<Object, Future<?>>> iterator = spaceFutureMap
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<Object, Future<?>> entry = iterator.next();
                    try {
                        entry.getValue().cancel(true);
                    } catch (final Exception ignored) {
                    }
                    iterator.remove();
                }
            } else if (spaceFutureMap.containsKey(key)) { // 移除一个Key的内容
                try {
                    // Removes and cancels the single future for the key; its result, if any, is
                    // discarded.
                    spaceFutureMap.remove(key).cancel(true);
                } catch (final Exception ignored) {
                }
            }
            // Same empty-map cleanup as in get, under the space lock.
            synchronized (space) {
                if (spaceFutureMap.isEmpty()) {
                    cacheDataFetures.remove(space);
                }
            }
        }

        // 移除指定命名空间内容
        Map<Object, Object> spaceMap = cacheData.get(space);
        if (spaceMap != null) {
            // A null key empties the space. Otherwise returns only the previous plain value; a
            // cancelled future's value is never returned.
            if (key == null) {
                spaceMap.clear();
            } else if (spaceMap.containsKey(key)) {
                return spaceMap.remove(key);
            } else {
                return null;
            }

        }
        return null;
    }

    /**
     * 移除所有缓存
     */
    @Override
    public synchronized void removeAll() {
        // Cancels every pending future, then clears all values and their deadlines.
        Iterator<Entry<Object, Map<Object, Future<?>>>> iterator =
                this.cacheDataFetures.entrySet().iterator();
        // ConcurrentHashMap iterators support removal, so each space's future map is emptied and
        // dropped in the same pass.
        while (iterator.hasNext()) {
            Entry<Object, Map<Object, Future<?>>> entry = iterator.next();
            Map<Object, Future<?>> spaceFutureMap = entry.getValue();
            Iterator<Entry<Object, Future<?>>> spaceIterator =
                    spaceFutureMap.entrySet().iterator();
            while (spaceIterator.hasNext()) {
                Entry<Object, Future<?>> spaceEntry = spaceIterator.next();
                try {
                    spaceEntry.getValue().cancel(true);
                } catch (final Exception ignored) {
                }
                spaceIterator.remove();
            }
            iterator.remove();
        }
        this.cacheData.clear();
        this.expireKeys.clear();
    }

}
