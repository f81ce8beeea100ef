/*
 * Static shortcuts onto the GlobalCacheManager in ObjectContainer. Each call looks the manager up
 * again, so calls always reach whatever instance is registered at that moment.
 */
package dravedor.erp.framework.cache;

import dravedor.erp.framework.core.ObjectContainer;

import java.util.concurrent.Future;

/**
 * 全局缓存的静态访问入口，操作容器中注册的GlobalCacheManager
 */
public class CacheHelper {

    private static GlobalCacheManager manager() {
        return ObjectContainer.getInstance(GlobalCacheManager.class);
    }

    /**
     * 存放数据；值为Future时按Future存放，首次获取时才取得真实值
     */
    public static void putGlobalCache(Object space, Object key, Object value) {
        // The value is typed Object, so without this check a Future would go to the plain put
        // overload and be stored as the Future itself. The cast selects the overload that resolves
        // it on first get.
        if (value instanceof Future) {
            manager().put(space, key, (Future<?>) value);
        } else {
            manager().put(space, key, value);
        }
    }

    public static void putGlobalCache(Object space, Object key, Object value, int expire) {
        manager().put(space, key, value, expire);
    }

    public static Object getGlobalCache(Object key) {
        return manager().get(key);
    }

    public static Object getGlobalCache(Object space, Object key) {
        return manager().get(space, key);
    }

    /**
     * 移除数据；key为null时取消该命名空间下全部未取值的Future并移除该命名空间下全部值
     */
    public static void removeGlobalCache(Object space, Object key) {
        // A null key clears the whole space, including cancelling Futures that have not yet been
        // read.
        manager().remove(space, key);
    }
}
