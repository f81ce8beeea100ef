/*
 * Sets up the server-side objects in three steps. registerObjects registers per-data-area session
 * and WebSocket managers through DataAreaObjectContainer, and single instances for authentication,
 * binary loading and frontend deployment. init initializes the layers through LayerManager and
 * starts Redis sessions only when configured. destroy shuts Redis sessions down.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.data.DataAreaObjectContainer;
import dravedor.erp.framework.security.AuthenticationManager;
import dravedor.erp.framework.security.AuthenticationManagerImpl;
import dravedor.erp.framework.security.H5SessionManagerImpl;
import dravedor.erp.framework.security.RedisSessionManager;
import dravedor.erp.framework.security.UserSessionManager;

/**
 * 注册服务器的托管对象：每个账套的会话管理与WebSocket管理、认证、层二进制加载、前端部署
 */
public class ERPServerManager {

    public static void registerObjects() {
        DataAreaObjectContainer.registerMultiDataAreaObjects(UserSessionManager.class, H5SessionManagerImpl.class);
        DataAreaObjectContainer.registerMultiDataAreaObjects(WebSocketManager.class, WebSocketManagerImpl.class);
        ObjectContainer.registerInstance(AuthenticationManager.class, new AuthenticationManagerImpl());
        ObjectContainer.registerInstance(DravedorBinaryLoader.class, new DravedorBinaryLoaderImpl());
        ObjectContainer.registerInstance(FrontendDeployer.class, new FrontendDeployerImpl());
    }

    /**
     * 初始化各层；session-configuration的会话类型为redis时启用Redis会话
     */
    public static void init() {
        ObjectContainer.getInstance(LayerManager.class).initializeLayers();
        // The property is compared with the literal "redis". A missing section or property gives
        // null, which means no Redis.
        if (isRedisSession()) {
            RedisSessionManager.initialize();
        }
    }

    public static void destroy() {
        // This is called on every destroy, whether or not initialize ran in init.
        RedisSessionManager.destroy();
    }

    private static boolean isRedisSession() {
        // Example: a session-configuration element holding a property named
        // dravedor.framework.security.session.type with the text " redis " is trimmed to "redis"
        // and turns Redis on.
        return "redis".equals(ObjectContainer.getInstance(DravedorEnvironment.class).getConfiguration()
                .getSection("session-configuration").getProperty("dravedor.framework.security.session.type"));
    }
}
