/*
 * Per-data-area session store: look up a session by id or for the current request, register,
 * remove, and list sessions by type.
 */
package dravedor.erp.framework.security;

import java.util.Map;

/**
 * 账套的用户会话管理
 */
public interface UserSessionManager {

	UserSession getSession(String sessionId);

	UserSession getCurrentSession();

	void registerNewSession(UserSession session);

	boolean removeSession(UserSession session);

	Map<String, UserSession> getSessions(SessionType type);
}
