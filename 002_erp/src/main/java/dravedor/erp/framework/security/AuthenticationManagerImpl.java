// Stand-in for a sign-in service, which is not rebuilt here (README, "Stand-ins").
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.data.DataAreaHelper;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 替身（stand-in）：代替认证服务的简单实现。用户及密码取自Dravedor.xml的security-configuration，
 * 配置项dravedor.framework.security.user.&lt;用户id&gt;为密码的SHA-256（十六进制）；
 * token为当前账套中有效用户会话的标识；注销时无需通知认证服务。
 */
public class AuthenticationManagerImpl implements AuthenticationManager {

	/**
	 * Returns normally when the password's SHA-256 hex digest matches the configured value for
	 * userId. A missing entry, a null password or a mismatch throws a WARN ERPException.
	 */
	@Override
	public void login(String userId, String password) {
		String expected = ObjectContainer.getInstance(DravedorEnvironment.class).getConfiguration()
				.getSection("security-configuration").getProperty("dravedor.framework.security.user." + userId);
		// equalsIgnoreCase lets the configured digest be written in upper- or lower-case hex.
		if (expected == null || password == null || !expected.equalsIgnoreCase(sha256(password))) {
			throw new ERPException(ERPExceptionType.WARN, "用户名或密码错误：" + userId);
		}
	}

	@Override
	public String loginByToken(String token) {
		// The token is looked up as a session id in the current data area's UserSessionManager. It
		// therefore only works in the data area where that session was registered.
		UserSession userSession = DataAreaHelper.getInstance(UserSessionManager.class).getSession(token);
		if (userSession == null) {
			throw new ERPException(ERPExceptionType.WARN, "无效的token：" + token);
		}
		return userSession.getUserId();
	}

	/**
	 * Nothing is released here; UserSessionService removes the session itself.
	 */
	@Override
	public void logout(UserSession userSession) {
	}

	private static String sha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			// %064x left-pads with zeros to 64 hex digits, so a digest with leading zero bytes
			// keeps its full length.
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new ERPException(e);
		}
	}
}
