/*
 * Serves static files through Tomcat's DefaultServlet. A request is served only when its HTTP
 * session matches a user session in the current data area, or when its path matches one of the
 * ignorePaths patterns. The relative path is rewritten so that /resource/ and /tmp/ files are read
 * from a subfolder named after the data area.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.data.DataAreaManager;
import dravedor.erp.framework.data.DataAreaObjectContainer;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.framework.security.UserSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.servlets.DefaultServlet;

public class SysDefaultServlet extends DefaultServlet {
	private static final long serialVersionUID = -1162596178284340597L;

	private static Logger log = Logger.getLogger(SysDefaultServlet.class);
	
	/**
	 * Holds regular expressions that must match the whole relative path; the list is static,
	 * shared by all servlet instances and open to change from outside.
	 */
	public static List<String> ignorePaths = new ArrayList<String>();

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Without a session or a known user session, only paths that match an ignore pattern are
		// served; all others get 403 with the request URL as the message.
		if(HttpContext.current().getSession() == null || !this.isOnline(request)) { // 未登录时访问资源
			String path = this.getRelativePath(request);
			if(ignoreCheckOnline(path)) serveResource(request, response, true); // 忽略拦截
			else response.sendError(HttpServletResponse.SC_FORBIDDEN, request.getRequestURL().toString());
		} else {
			// Each request from an online user puts a fresh random id on the thread under the
			// session id key.
			ThreadLocalManager.setProperty(ThreadConstants.DRAVEDOR_SESSION_ID, UUID.randomUUID().toString());
			serveResource(request, response, true);
		}
	}
	
	@Override
	protected String getRelativePath(HttpServletRequest request, boolean allowEmptyPath) {
		String path = super.getRelativePath(request, allowEmptyPath);
		
		String dataArea = request.getParameter("sysDataArea");
		
		// The same online test as doGet decides whether the data area comes from the login or from
		// the URL parameter.
		if(HttpContext.current().getSession() != null && this.isOnline(request)) { // 已登录时访问资源
			return calcPath(dataArea, path);
		} else { // 未登录时访问资源
			// Logged-out requests without sysDataArea keep the plain path, so ignored paths are
			// served without data area scoping.
			if(dataArea == null) {
				return path;
			} else {
				return calcPathByDataArea(path, dataArea);
			}
		}
	}
	
	private String calcPath(String paramDataArea, String path) {
		String currentDataArea = ObjectContainer.getInstance(DataAreaManager.class).getCurrentDataArea();
		
		// A sysDataArea parameter that differs from the logged-in data area is rejected; leaving
		// it out uses the current data area.
		if(paramDataArea != null && !paramDataArea.equals(currentDataArea)) {
			throw new RuntimeException(String.format("URL参数中传入的账套%s与当前登录用户的账套%s不一致", paramDataArea, currentDataArea));
		}
		
		return calcPathByDataArea(path, currentDataArea);
	}
	
	private String calcPathByDataArea(String path, String dataArea) {
		String dataAreaFileURI = null;

		// For example, /resource/img/a.png in data area D becomes /resource/D/img/a.png; any path
		// that starts with neither /resource/ nor /tmp/ throws.
		if(path.indexOf("/resource/") == 0) {
			path = path.substring("/resource/".length());
			dataAreaFileURI = String.format("/resource/%s/%s", dataArea, path);
		} else if(path.indexOf("/tmp/") == 0) {
			path = path.substring("/tmp/".length());
			dataAreaFileURI = String.format("/tmp/%s/%s", dataArea, path);
		} else {
			throw new RuntimeException("文件路径不符合规范：" + path);
		}

		return dataAreaFileURI;
	}

	protected boolean ignoreCheckOnline(String path) {
		if(ignorePaths == null) return false;
		
		if(path == null) return false;
		
		for(String ignorePath : ignorePaths) {
			// String.matches requires the pattern to cover the entire path, not just part of it.
			if(path.matches(ignorePath)) return true;
		}
			
		return false;
	}

	protected boolean isOnline(HttpServletRequest request) {
		// Online means the HTTP session id is known to the UserSessionManager of the current data
		// area.
		String userSessionId = HttpContext.current().getSession().getId();
		UserSessionManager userSessionManager = DataAreaObjectContainer.getCurrentDataAreaInstance(UserSessionManager.class);
		if(userSessionManager == null) return false; // 未选择账套时访问资源
		
		if(userSessionManager.getSession(userSessionId) == null) {
			return false;
		}
		
		return true;
	}
}
