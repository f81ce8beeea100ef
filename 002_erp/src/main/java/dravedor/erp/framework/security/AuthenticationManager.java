package dravedor.erp.framework.security;

/**
 * gongqi框架定义的认证管理器接口
 */
public interface AuthenticationManager {
	/**
	 * 使用指定信息进行登录
	 * 
	 * @param userId
	 *            用户id
	 * @param password
	 *            用户密码
	 */
	void login(String userId, String password);
	/**
	 * 使用token进行登录
	 * @param token
	 */
	String loginByToken(String token);
	/**
	 * 注销用户
	 * 
	 * @param userSession
	 *            当前用户会话
	 */
	void logout(UserSession userSession);
}
