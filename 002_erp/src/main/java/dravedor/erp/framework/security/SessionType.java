/*
 * Service ids start with service_, and RedisUserSessionManagerImpl routes on that prefix.
 */
package dravedor.erp.framework.security;

/**
 * 会话类型：用户会话（HttpSession）与后台服务会话（标识以service_开头）
 */
public enum SessionType {
	User, Service
}
