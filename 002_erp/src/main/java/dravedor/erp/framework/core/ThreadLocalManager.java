package dravedor.erp.framework.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a per-thread map of named values that is created lazily on first access, with typed
 * helpers for the session id and trace id keys.
 */
public class ThreadLocalManager {
	//创建一个保存当前线程中的会话对象
	private static final ThreadLocal<Map<String, Object>> threadLocal =
			new ThreadLocal<Map<String, Object>>();

	
	private static Map<String, Object> getData(){
		Map<String, Object> map = threadLocal.get();
		
		if(map == null){
			// Because the map is created on the first get or set, reading an unknown key on a
			// fresh thread returns null instead of failing.
			map = Collections.synchronizedMap(new HashMap<String, Object>());
			threadLocal.set(map);
		}
		return map;
	}
	//取得线程中的对应的属性的值
	public static Object getProperty(String key){
		return getData().get(key);
	}
	
	//设置线程中的属性的值
	public static void setProperty(String key,Object value){
		getData().put(key, value);
	}
	
	//移除线程中的属性的值
	public static void removeProperty(String key) {
		getData().remove(key);
	}
	
	//清除线程值
	public static void clear() {
		// Replaces the map rather than removing the thread-local, so the thread keeps an empty map
		// with none of its earlier values.
		threadLocal.set(new HashMap<String, Object>());
	}

	public static void setDravedorSessionId(String dravedorSessionId) {
		setProperty(ThreadConstants.DRAVEDOR_SESSION_ID, dravedorSessionId);
	}
	
	public static String getDravedorSessionId() {
		return (String)getProperty(ThreadConstants.DRAVEDOR_SESSION_ID);
	}
	
	public static void setTraceId(String traceId) {
	    // The trace id uses a literal key, unlike the session id, which uses ThreadConstants.
	    setProperty("Dravedor_Trace_Id", traceId);
	}
	
	public static String getTraceId() {
	    return (String)getProperty("Dravedor_Trace_Id");
	}
}
