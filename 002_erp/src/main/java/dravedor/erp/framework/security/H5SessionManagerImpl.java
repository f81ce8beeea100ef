/*
 * Keeps user sessions in memory, split into two maps by session type. It resolves the current
 * session from the HTTP session id or, for background service calls without an HTTP session, from
 * a thread-local session id. Ids starting with service_ are looked up in the Service map and all
 * others in the User map, so registration and lookup agree only if service sessions carry that
 * prefix. A session can be found by getSession or getCurrentSession only after it is registered,
 * and it stays until removeSession is called.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.HttpContext;
import dravedor.erp.framework.core.ThreadConstants;
import dravedor.erp.framework.core.ThreadLocalManager;
import dravedor.erp.framework.data.DataAreaHelper;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 适用H5的登录模式：session形式，和JEE规范一致
 *
 */
public class H5SessionManagerImpl implements UserSessionManager {

	private static Logger log = Logger.getLogger(H5SessionManagerImpl.class);

	// sessionType -> (sessionId -> UserSession)
	private Map<SessionType, Map<String, UserSession>> sessionMap = new HashMap<SessionType, Map<String, UserSession>>();

	/**
	 * 构造器
	 */
	public H5SessionManagerImpl() {
		// The outer map gets exactly two synchronized inner maps here and is only read afterwards;
		// a session type other than User or Service has no map.
		sessionMap.put(SessionType.User,
				Collections.synchronizedMap(new HashMap<String, UserSession>()));
		sessionMap
				.put(SessionType.Service,
						Collections.synchronizedMap(new HashMap<String, UserSession>()));
	}

	@Override
	public UserSession getSession(String sessionId) {
		if (sessionId == null)
			return null;
		
		if (sessionId.startsWith("service_")) {
			return getSession(SessionType.Service, sessionId);
		} else {
			return getSession(SessionType.User, sessionId);
		}
		
	}

	@Override
	public UserSession getCurrentSession() {
		String sessionId = null;
		
		//尝试从HttpSession获取
		HttpSession httpSession = HttpContext.current().getSession();
		// An HTTP session takes precedence, so the thread-local id is consulted only when the
		// request has no session.
		if (httpSession != null) {//获取UserSessionID
			sessionId = httpSession.getId();
		} else {
			//尝试从ThreadLocalProperty中获取：一般从消息服务启动的会话会这样做，
			//因为消息服务会话暂时保存在ThreadLocal中
			sessionId = (String) ThreadLocalManager
					.getProperty(ThreadConstants.USER_SESSION_ID);
			//校验sessionId是否是标准的服务sessionId
			if(sessionId != null && !sessionId.startsWith("service_")){
				throw new ERPException(
						ERPExceptionType.WARN,
						String.format(
								"当前sessionId为%s，不是标准的后台服务Session，但却没有对应的HttpSession对象！",
								sessionId));
			}
		}
		// A null id from either source means the user is not logged in, and the method returns
		// null rather than throwing.
		if (sessionId == null) {
			log.debug("无法获取当前Session，sessionId为空，表明用户尚未登录！");
			return null;
		} else {
			return getSession(sessionId);
		}
	}

	@Override
	public void registerNewSession(UserSession session) {
		if (session == null) {
			return;
		}

		log.debug(String.format(
				"注册新的UserSession：dataArea=%s, sessionType=%s，sessionId=%s，userId=%s",
				session.getProperty("Dravedor_ERP_Data_Area"),
				session.getSessionType(), session.getUserSessionId(),
				session.getUserId()));

		/**
		 * 检查是否存在重复的Session
		 */
		// 获取sessionType所对应的map
		Map<String, UserSession> map = sessionMap.get(session.getSessionType());
		// Registering an id that is already in the map for its type throws instead of replacing
		// the stored session; the same id under the other type is allowed.
		if (map.containsKey(session.getUserSessionId())) {
			throw new ERPException(ERPExceptionType.WARN,
					"不允许重复注册session:" + session.getUserSessionId());
		} else {
			map.put(session.getUserSessionId(), session);
		}

	}

	@Override
	public boolean removeSession(UserSession session) {
		if (session == null) {
			log.warn(String.format(
					"注销UserSession：dataArea=%s, 但session为null",
					DataAreaHelper.getCurrentDataArea()));
			return false;
		}

		log.debug(String.format(
				"注销UserSession：dataArea=%s, sessionType=%s，sessionId=%s，userId=%s",
				DataAreaHelper.getCurrentDataArea(), session.getSessionType(),
				session.getUserSessionId(), session.getUserId()));

		Map<String, UserSession> map = sessionMap.get(session.getSessionType());
		// True only when a session with this id was present and removed, so removing the same
		// session a second time returns false.
		return map.remove(session.getUserSessionId()) != null;
	}

	/**
	 * 返回指定类型的所有会话记录
	 * 
	 * @return 获取所有sessionID记录
	 */
	@Override
	public Map<String, UserSession> getSessions(SessionType type) {
		return sessionMap.get(type);
	}

	private UserSession getSession(SessionType sessionType, String sessionId) {
		return sessionMap.get(sessionType).get(sessionId);
	}

}
