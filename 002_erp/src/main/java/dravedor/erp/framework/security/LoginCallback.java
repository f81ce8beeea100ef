/*
 * Callback whose return value is passed back as the login result.
 */
package dravedor.erp.framework.security;

/**
 * 登录成功后的回调，其结果作为登录的返回值
 */
public interface LoginCallback<T> {

	T onLogin(UserSession userSession);
}
