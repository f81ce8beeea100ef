/*
 * Serializable session record. The id, user id and type are fixed at construction, and a mutable
 * property map holds values such as the data area and client info set by UserSessionService.
 * Property values must also be serializable for the object to serialize.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.data.DataAreaHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户会话
 */
public class UserSession implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userSessionId;

	private String userId;

	private SessionType sessionType;

	/**
	 * A plain HashMap: it is not synchronized and allows null keys and values.
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();

	public UserSession(String userSessionId, String userId, SessionType sessionType) {
		this.userSessionId = userSessionId;
		this.userId = userId;
		this.sessionType = sessionType;
	}

	/**
	 * 当前账套的当前会话，未登录时为null
	 */
	public static UserSession current() {
		UserSessionManager userSessionManager = DataAreaHelper.getInstance(UserSessionManager.class);
		// If the current data area has no registered manager, this also returns null.
		return userSessionManager == null ? null : userSessionManager.getCurrentSession();
	}

	public String getUserSessionId() {
		return userSessionId;
	}

	public String getUserId() {
		return userId;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
