/*
 * Stores User sessions as an attribute of the matching Spring Session, so any server reading the
 * same repository sees them. Service sessions and null ids go to H5SessionManagerImpl. Each access
 * uses the current request's HttpSession when its id equals the one requested, and otherwise loads
 * the session from the SessionRepository bean. Changes made through a loaded session are saved
 * explicitly.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.HttpContext;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.ServletContextManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.session.ExpiringSession;
import org.springframework.session.SessionRepository;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 基于Redis的会话管理：用户会话保存为其HttpSession（Spring Session）的属性，共享同一Redis的各服务器都能取得；
 * 后台服务会话（service_）只在本服务器
 */
public class RedisUserSessionManagerImpl extends H5SessionManagerImpl {

	/**
	 * Attribute name under which the UserSession object is stored.
	 */
	private static final String USER_SESSION = "Dravedor_ERP_User_Session";

	@Override
	public UserSession getSession(String sessionId) {
		// The service_ prefix matches the ids UserSessionService gives Service sessions, so those
		// sessions stay in the parent's store.
		if (sessionId == null || sessionId.startsWith("service_")) {
			return super.getSession(sessionId);
		}
		HttpSession httpSession = getHttpSession(sessionId);
		if (httpSession != null) {
			return (UserSession) httpSession.getAttribute(USER_SESSION);
		}
		// A session not bound to this request is read from the repository. If the repository
		// returns null, the result is null.
		ExpiringSession session = getRepository().getSession(sessionId);
		return session == null ? null : (UserSession) session.getAttribute(USER_SESSION);
	}

	@Override
	public void registerNewSession(UserSession session) {
		if (session == null || session.getSessionType() == SessionType.Service) {
			super.registerNewSession(session);
		} else if (getSession(session.getUserSessionId()) != null) {
			throw new ERPException(ERPExceptionType.WARN, "不允许重复注册session:" + session.getUserSessionId());
		} else {
			setUserSession(session.getUserSessionId(), session);
		}
	}

	@Override
	public boolean removeSession(UserSession session) {
		if (session == null || session.getSessionType() == SessionType.Service) {
			return super.removeSession(session);
		}
		// Returns false when the id has no user session. Otherwise it clears only the attribute
		// and leaves the Spring session itself alive.
		if (getSession(session.getUserSessionId()) == null) {
			return false;
		}
		setUserSession(session.getUserSessionId(), null);
		return true;
	}

	/**
	 * 用户会话分散在Redis中，只能列出本服务器的后台服务会话
	 */
	@Override
	public Map<String, UserSession> getSessions(SessionType type) {
		if (type == SessionType.User) {
			// Throws instead of returning a map that would only hold this server's part.
			throw new ERPException(ERPExceptionType.WARN, "Redis会话不支持列出全部用户会话");
		}
		return super.getSessions(type);
	}

	private void setUserSession(String sessionId, UserSession userSession) {
		HttpSession httpSession = getHttpSession(sessionId);
		if (httpSession != null) {
			httpSession.setAttribute(USER_SESSION, userSession);
			return;
		}
		ExpiringSession session = getRepository().getSession(sessionId);
		// Throws if the session is not in the repository, so registering needs a Spring session
		// that already exists.
		if (session == null) {
			throw new ERPException(ERPExceptionType.WARN, "会话不存在:" + sessionId);
		}
		session.setAttribute(USER_SESSION, userSession);
		// The save is explicit, because a session loaded here is not the request's own session.
		getRepository().save(session);
	}

	/**
	 * 当前请求的HttpSession（其标识为sessionId时），其中的修改在请求结束时写入Redis
	 */
	private HttpSession getHttpSession(String sessionId) {
		HttpSession httpSession = HttpContext.current().getSession();
		// Only the request's own session matches. A missing session or a different id returns
		// null, which makes callers fall back to the repository.
		return httpSession != null && httpSession.getId().equals(sessionId) ? httpSession : null;
	}

	@SuppressWarnings("unchecked")
	private SessionRepository<ExpiringSession> getRepository() {
		// Looked up on every call, so the web application context must be started and must hold a
		// single SessionRepository bean.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(
				ObjectContainer.getInstance(ServletContextManager.class).getServletContext())
				.getBean(SessionRepository.class);
	}
}
