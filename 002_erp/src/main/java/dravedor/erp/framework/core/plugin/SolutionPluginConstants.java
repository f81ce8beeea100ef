package dravedor.erp.framework.core.plugin;

/**
 * 方案插件相关常量
 *
 */
public final class SolutionPluginConstants {

	/** GOT模型包的后缀 */
	public static final String GOT_PACKAGE_SUFFIX = ".got";

	/** 方案插件的包后缀 */
	public static final String SOLUTION_PLUGIN_PACKAGE_SUFFIX = ".plugin";

	/** 方案插件中包含模型和资源类文件的目录名称 */
	public static final String SOLUTION_PLUGIN_MODEL_DIR_NAME = "model";

	/** 方案插件中包含二进制文件的目录名称 */
	public static final String SOLUTION_PLUGIN_BINARY_DIR_NAME = "binary";

	/** 方案插件中编译后jar包的后缀 */
	public static final String SOLUTION_PLUGIN_JAR_PACKAGE_SUFFIX = ".plugin.jar";

	/**
	 * 方案插件配置文件名称
	 */
	public static final String SOLUTION_PLUGIN_CONFIG_FILE = "ApplicationPlugin.xml";

	/**
	 * 方案插件实现的Java类文件名
	 */
	public static final String SOLUTION_PLUGIN_JAVA_FILE = "ApplicationPlugin.java";

	/**
	 * 方案插件名称的正则表达式
	 */
	public static final String SOLUTION_PLUGIN_NAME_REGEX = "^[a-z]+$";

	/**
	 * 方案插件默认的版本号
	 */
	public static final String SOLUTION_PLUGIN_DEFAULT_VERSION = "1.0";

	/**
	 * TableClass代理的值对象后缀
	 */
	public static final String TABLE_CLASS_PROXY_SUFFIX = "$SolutionPluginTableProxy";
}
