/*
 * Performs login, token login and logout by building a Command that names a method on the
 * user-session service and passing it to ServiceDispatcher.callWithCommand, whose result is
 * returned. Each method fills argType and argValue as parallel lists: the type at each position
 * describes the value at the same position, so both lists must keep the same order. The callback
 * variants add a LoginCallback argument and declare an Object return type, and the result is cast
 * to the caller's type parameter.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.Command;
import dravedor.erp.framework.core.ServiceDispatcher;

import java.util.ArrayList;

/**
 * 登录辅助类
 */
public class LoginHelper {
	/**
	 * 进行登录
	 * 
	 * @param userId
	 *            用户ID
	 * @param password
	 *            用户密码
	 * @param dataArea
	 *            数据区域
	 * @return 用户信息
	 */
	public static UserSession login(String userId, String password,
			Object clientInfo, String dataArea) {

		// 构造command对象，进行登录
		Command command = new Command();
		// Every method in this class targets the same service class and differs only in methodName
		// and arguments.
		command.classType = "service";
		command.className = "dravedor.erp.framework.services.UserSessionService";
		command.methodName = "login";

		// 构造参数
		// 参数类型定义
		ArrayList<String> argType = new ArrayList<>();
		// Four arguments, in the order userId, password, clientInfo, dataArea; the values added
		// below must follow the same order.
		argType.add("String");
		argType.add("String");
		argType.add("Object");
		argType.add("String");
		command.argType = argType;

		// 要传入的参数，按照定义依次顺序
		ArrayList<Object> argValue = new ArrayList<>();
		argValue.add(userId);
		argValue.add(password);
		argValue.add(clientInfo);
		argValue.add(dataArea);
		command.argValue = argValue;

		// 期望返回的类型
		command.returnType = "UserSession";

		// 进行服务分发调用
		return (UserSession) ServiceDispatcher.callWithCommand(command);
	}

	/**
	 * 进行登录（延迟回调函数）
	 *
	 * @param userId
	 *            用户ID
	 * @param password
	 *            用户密码
	 * @param dataArea
	 *            数据区域
	 * @return 回调结果
	 */
	public static <T> T login(String userId, String password,
			Object clientInfo, String dataArea, LoginCallback<T> loginCallback) {

		// 构造command对象，进行登录
		Command command = new Command();
		command.classType = "service";
		command.className = "dravedor.erp.framework.services.UserSessionService";
		command.methodName = "login";

		// 构造参数
		// 参数类型定义
		ArrayList<String> argType = new ArrayList<>();
		argType.add("String");
		argType.add("String");
		argType.add("Object");
		// The callback type is given by its fully qualified class name and sits before dataArea,
		// unlike the plain login where dataArea is fourth. The service therefore sees five
		// arguments: String, String, Object, callback, String.
		argType.add(LoginCallback.class.getName());
		argType.add("String");
		command.argType = argType;

		// 要传入的参数，按照定义依次顺序
		ArrayList<Object> argValue = new ArrayList<>();
		argValue.add(userId);
		argValue.add(password);
		argValue.add(clientInfo);
		argValue.add(loginCallback);
		argValue.add(dataArea);
		command.argValue = argValue;

		// 期望返回的类型
		command.returnType = "Object";

		// 进行服务分发调用
		return (T) ServiceDispatcher.callWithCommand(command);
	}

	/**
	 * 根据token进行登录
	 * @param token token
	 * @param clientInfo 客户端信息
	 * @param dataArea 数据区域
	 * @return 用户信息
	 */
	public static UserSession loginByToken(String token,
			Object clientInfo, String dataArea) {

		// 构造command对象，进行登录
		Command command = new Command();
		command.classType = "service";
		command.className = "dravedor.erp.framework.services.UserSessionService";
		command.methodName = "loginByToken";

		// 构造参数
		// 参数类型定义
		ArrayList<String> argType = new ArrayList<>();
		// Token login takes three arguments, token, clientInfo and dataArea, with no userId or
		// password.
		argType.add("String");
		argType.add("Object");
		argType.add("String");
		command.argType = argType;

		// 要传入的参数，按照定义依次顺序
		ArrayList<Object> argValue = new ArrayList<>();
		argValue.add(token);
		argValue.add(clientInfo);
		argValue.add(dataArea);
		command.argValue = argValue;

		// 期望返回的类型
		command.returnType = "UserSession";

		// 进行服务分发调用
		return (UserSession) ServiceDispatcher.callWithCommand(command);
	}

	/**
	 * 根据token进行登录（延迟回调函数）
	 *
	 * @param dataArea
	 *            数据区域
	 * @return 回调结果
	 */
	public static <T> T loginByToken(String token,
			Object clientInfo, String dataArea, LoginCallback<T> loginCallback) {

		// 构造command对象，进行登录
		Command command = new Command();
		command.classType = "service";
		command.className = "dravedor.erp.framework.services.UserSessionService";
		command.methodName = "loginByToken";

		// 构造参数
		// 参数类型定义
		ArrayList<String> argType = new ArrayList<>();
		argType.add("String");
		argType.add("Object");
		// As in the callback login, the callback goes third, just before dataArea.
		argType.add(LoginCallback.class.getName());
		argType.add("String");
		command.argType = argType;

		// 要传入的参数，按照定义依次顺序
		ArrayList<Object> argValue = new ArrayList<>();
		argValue.add(token);
		argValue.add(clientInfo);
		argValue.add(loginCallback);
		argValue.add(dataArea);
		command.argValue = argValue;

		// 期望返回的类型
		command.returnType = "Object";

		// 进行服务分发调用
		return (T) ServiceDispatcher.callWithCommand(command);
	}

	/**
	 * 注销用户登录
	 */
	public static void logout() {
		// 构造command对象，进行注销
		Command command = new Command();
		// Logout sets no argType or argValue and declares a void return, so no user or session is
		// passed explicitly.
		command.classType = "service";
		command.className = "dravedor.erp.framework.services.UserSessionService";
		command.methodName = "logout";

		// 期望返回的类型
		command.returnType = "void";

		// 进行服务分发调用
		ServiceDispatcher.callWithCommand(command);
	}

}
