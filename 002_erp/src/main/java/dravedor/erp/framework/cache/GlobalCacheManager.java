/*
 * Contract for the global cache. Values are kept under a key alone or under a space and key, with
 * an optional expiry in seconds, Future values, and removal of one entry, one space or everything.
 */
package dravedor.erp.framework.cache;

import java.util.concurrent.Future;

/**
 * 全局缓存管理器：按命名空间存放数据，支持过期时间（秒）与Future延迟取值
 */
public interface GlobalCacheManager {

    void put(Object key, Object value);

    void put(Object key, Object value, int expire);

    void put(Object space, Object key, Object value);

    void put(Object space, Object key, Object value, int expire);

    void put(Object space, Object key, Future<?> future);

    void put(Object space, Object key, Future<?> future, int expireSeconds);

    Object get(Object key);

    Object get(Object space, Object key);

    Object remove(Object key);

    Object remove(Object space, Object key);

    /**
     * FrameworkManager.destroy calls this before clearing the container.
     */
    void removeAll();
}
