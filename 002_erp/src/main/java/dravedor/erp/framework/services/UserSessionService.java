/*
 * Each login first fixes the data area on the thread, then authenticates, then builds and
 * registers the session, so every step runs against the same data area. The callback overloads
 * call the plain ones and return whatever the callback returns. logout calls the authentication
 * manager, removes the session from the store, clears the thread binding and finally invalidates
 * the HttpSession.
 */
package dravedor.erp.framework.services;

import dravedor.erp.framework.core.HttpContext;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.ThreadConstants;
import dravedor.erp.framework.core.ThreadLocalManager;
import dravedor.erp.framework.data.DataArea;
import dravedor.erp.framework.data.DataAreaHelper;
import dravedor.erp.framework.data.DataAreaManager;
import dravedor.erp.framework.data.DataAreaManagerImpl;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.security.AuthenticationManager;
import dravedor.erp.framework.security.LoginCallback;
import dravedor.erp.framework.security.SessionType;
import dravedor.erp.framework.security.UserSession;
import dravedor.erp.framework.security.UserSessionManager;

import java.util.UUID;

import javax.servlet.http.HttpSession;

/**
 * 登录服务（经ServiceDispatcher调用）：通过AuthenticationManager认证后，在账套的UserSessionManager中
 * 以HttpSession的标识注册用户会话；没有HttpSession时（如后台调用）注册以service_开头的服务会话并绑定到当前线程
 */
public class UserSessionService {

	public UserSession login(String userId, String password, Object clientInfo, String dataArea) {
		// An unknown data area throws a WARN ERPException before any credential is checked.
		useDataArea(dataArea);
		ObjectContainer.getInstance(AuthenticationManager.class).login(userId, password);
		return newSession(userId, clientInfo);
	}

	public Object login(String userId, String password, Object clientInfo, LoginCallback<?> loginCallback, String dataArea) {
		// The session is already registered when the callback runs, so it stays registered if the
		// callback throws.
		return loginCallback.onLogin(login(userId, password, clientInfo, dataArea));
	}

	public UserSession loginByToken(String token, Object clientInfo, String dataArea) {
		// Must come first, because AuthenticationManagerImpl.loginByToken looks up the token in
		// the current data area's session store.
		useDataArea(dataArea);
		return newSession(ObjectContainer.getInstance(AuthenticationManager.class).loginByToken(token), clientInfo);
	}

	public Object loginByToken(String token, Object clientInfo, LoginCallback<?> loginCallback, String dataArea) {
		return loginCallback.onLogin(loginByToken(token, clientInfo, dataArea));
	}

	public void logout() {
		UserSession userSession = UserSession.current();
		// Does nothing without a current session, so calling logout again has no effect.
		if (userSession == null) {
			return;
		}
		ObjectContainer.getInstance(AuthenticationManager.class).logout(userSession);
		DataAreaHelper.getInstance(UserSessionManager.class).removeSession(userSession);
		// Clears the id bound to the thread for Service sessions, so later calls on this thread no
		// longer find the session.
		ThreadLocalManager.removeProperty(ThreadConstants.USER_SESSION_ID);
		HttpSession httpSession = HttpContext.current().getSession();
		if (httpSession != null) {
			// Invalidating also drops the stored data area attribute, so the next request falls
			// back to the thread value or the default.
			httpSession.invalidate();
		}
	}

	/**
	 * 指定账套（为空时为当前账套）作为当前线程的账套
	 */
	private void useDataArea(String dataArea) {
		// An explicit name wins. A null name resolves through the thread, then the session, then
		// the default.
		String name = dataArea == null ? DataAreaHelper.getCurrentDataArea() : dataArea;
		// Scans the configured data areas in order. For example, the name main with areas main and
		// test sets main on the thread and returns.
		for (DataArea area : ObjectContainer.getInstance(DataAreaManager.class).getDataAreas()) {
			if (area.getName().equals(name)) {
				// Stored on the thread, so later DataAreaHelper calls in this request resolve to
				// it ahead of the session attribute.
				ThreadLocalManager.setProperty(DataAreaManagerImpl.DATA_AREA, name);
				return;
			}
		}
		throw new ERPException(ERPExceptionType.WARN, "账套不存在：" + name);
	}

	/**
	 * 同一HttpSession再次登录时替换原有的用户会话
	 */
	private UserSession newSession(String userId, Object clientInfo) {
		// Read after useDataArea, so this is the name that was just validated.
		String dataArea = DataAreaHelper.getCurrentDataArea();
		UserSessionManager userSessionManager = DataAreaHelper.getInstance(UserSessionManager.class);
		HttpSession httpSession = HttpContext.current().getSession();
		UserSession userSession;
		if (httpSession != null) {
			userSession = new UserSession(httpSession.getId(), userId, SessionType.User);
			// Saved in the HttpSession, so later requests of the same session resolve this data
			// area without a thread value.
			httpSession.setAttribute(DataAreaManagerImpl.DATA_AREA, dataArea);
			UserSession oldSession = userSessionManager.getSession(httpSession.getId());
			if (oldSession != null) {
				// Removal comes first, because RedisUserSessionManagerImpl.registerNewSession
				// throws for an id that already has a session.
				userSessionManager.removeSession(oldSession);
			}
		} else {
			// Without an HttpSession a random service_ id is used, and RedisUserSessionManagerImpl
			// routes such ids to its parent store.
			userSession = new UserSession("service_" + UUID.randomUUID(), userId, SessionType.Service);
			// Bound to the thread because no HttpSession carries the id; logout clears it.
			ThreadLocalManager.setProperty(ThreadConstants.USER_SESSION_ID, userSession.getUserSessionId());
		}
		userSession.setProperty(DataAreaManagerImpl.DATA_AREA, dataArea);
		userSession.setProperty("Dravedor_ERP_Client_Info", clientInfo);
		// Properties are set before registration, so the registered object already carries them.
		userSessionManager.registerNewSession(userSession);
		return userSession;
	}
}
