/*
 * Switches the platform to Redis-backed HTTP sessions. It starts a Spring web context with
 * RedisSessionConfiguration, adds the Spring Session filter for all paths and registers
 * RedisUserSessionManagerImpl as the UserSessionManager implementation. initialize and destroy are
 * synchronized and share the static context loader. Whether that loader is null decides whether
 * each call does anything, so each runs at most once until the other one runs.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.ServletContextManager;
import dravedor.erp.framework.data.DataAreaObjectContainer;

import javax.servlet.ServletContext;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * Redis实现的Session机制的管理器
 */
public class RedisSessionManager {

	// spring容器
	private static ContextLoader springContextLoader = null;

	/**
	 * gongqi平台初始化事件，完成和spring-session的融合
	 */
	public synchronized static void initialize() {

		if (springContextLoader == null) {

			AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
			context.register(RedisSessionConfiguration.class);

			// 此处需要启用spring的context
			ServletContextManager serverletContextManager = ObjectContainer
					.getInstance(ServletContextManager.class);
			springContextLoader = new ContextLoader(context);
			// The context must be attached to the servlet context before the filter is added,
			// because DelegatingFilterProxy finds the springSessionRepositoryFilter bean by its
			// filter name in that web application context.
			springContextLoader.initWebApplicationContext(serverletContextManager.getServletContext());

			// 注入session过滤器
			serverletContextManager.addFilter(
					"springSessionRepositoryFilter", DelegatingFilterProxy.class,
					null, new String[] { "/*" }, false);

			// 替换UserSessionManager接口的具体实现，
			// 使用基于Redis的Session共享机制
			DataAreaObjectContainer.registerMultiDataAreaObjects(
					UserSessionManager.class,
					RedisUserSessionManagerImpl.class);
		}
	}

	/**
	 * gongqi平台销毁事件
	 */
	public synchronized static void destroy() {

		if (springContextLoader != null) {
			ServletContext serverletContext = ObjectContainer
					.getInstance(ServletContextManager.class)
					.getServletContext();
			springContextLoader.closeWebApplicationContext(serverletContext);
			// Clearing the loader lets a later initialize build a new context.
			springContextLoader = null;
		}

	}

}
