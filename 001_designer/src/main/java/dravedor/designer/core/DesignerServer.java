/*
 * Drives the designer's lifecycle through one static State value, changed only inside
 * class-synchronized methods. start prepares the working directories and system properties,
 * registers objects through DesignerManager and loads the GOT model, while stop closes the
 * database, destroys the GOT manager and clears the container. reloadGOT re-initializes the model
 * in place. A failed start or reload ends in stop, leaving STOPPED so start may run again.
 * getErrors and isError need STARTED.
 */
package dravedor.designer.core;

import dravedor.designer.got.GOTManager;
import dravedor.designer.got.ref.RefErrorNode;
import dravedor.designer.got.ref.RefGOT;
import dravedor.designer.reference.RefEntityReferenceUniformityHelp;
import dravedor.designer.services.GOTService;
import dravedor.erp.framework.cache.CacheHelper;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.util.FileUtils;

import info.dravedor.got.database.Database;
import info.dravedor.got.merge.MergeDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DesignerServer {

	public enum State {
		UNSTART, STARTING, STARTED, STOPPING, STOPPED
	}

	private static final Logger log = Logger.getLogger(DesignerServer.class);
	private static State state = State.UNSTART;
	/**
	 * 忽略的Regex - 在实体外。
	 */
	public static Collection<String> db_ignoreRegexs = Arrays.asList("act_.*", "ACT_.*");

	/**
	 * The state stays UNSTART or STOPPED through setup and registration and only becomes STARTING
	 * inside loadGOT. A second caller waits for the lock and then finds STARTED or STOPPED.
	 */
	public static synchronized void start(File dravedorDir) {
		if (state != State.UNSTART && state != State.STOPPED) {
			throw new ERPException(ERPExceptionType.WARN, "GognqiDesigner状态错误，无法启动：" + state.name());
		}

		if (!(dravedorDir.isDirectory() && dravedorDir.exists())) {
			throw new ERPException("无效的GongqiDir目录：" + dravedorDir.getAbsolutePath());
		}
		System.setProperty("g3.dir", dravedorDir.getAbsolutePath());

		// tmp目录设置，将工作目录建立在 系统tmp目录下的 DravedorDesigner目录下
		File tmpdir = new File(System.getProperty("java.io.tmpdir"), "DravedorDesigner");
		// The previous DravedorDesigner working directory is removed so each run starts empty. If
		// the recursive delete throws IOException, a fresh directory named by a random UUID under
		// java.io.tmpdir is used instead.
		try {
			if (tmpdir.exists()) {
				if (tmpdir.isDirectory()) {
					FileUtils.deleteDirectory(tmpdir);
				} else {
					tmpdir.delete();
				}
			}
		} catch (IOException e) {
			log.warn(String.format("删除临时目录出现错误：%s", tmpdir.getAbsolutePath()), e);
			tmpdir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
			log.warn("临时目录由于删除错误，本次运行临时工作目录设置为：" + tmpdir.getAbsolutePath());
		}
		tmpdir.mkdirs();
		FileUtils.setTempDirectory(tmpdir);

		System.setProperty("druid.mysql.usePingMethod", "false");

		// Whether registration or loading fails, stop releases what was registered and sets
		// STOPPED before the original Throwable is rethrown.
		try {
			DesignerManager.registerObjects();
			loadGOT();
		} catch (Throwable e) {
			// 启动失败，数据库连接并关闭
			stop();
			throw e;
		}
	}

	/**
	 * Reached only from start. A failure leaves STARTING and is rethrown wrapped in ERPException,
	 * and start's catch then calls stop. Resolver.load runs before GOTManager.initialize.
	 */
	private static synchronized void loadGOT() {
		if (state == State.STARTED) {
			return;
		} else if (state == State.STARTING) {
			throw new ERPException(ERPExceptionType.WARN, "GOT正在加载中，不能重复加载");
		}

		state = State.STARTING;

		try {
			log.info("Resolver loading...");
			Resolver.load();
			log.info("GOTModel initialize...");
			GOTManager gotMgr = ObjectContainer.getInstance(GOTManager.class);
			gotMgr.initialize();
			state = State.STARTED;
		} catch (Throwable e) {
			log.error("DravedorDesigner启动出错", e);
			throw new ERPException("Designer启动错误", e);
		} finally {
			System.gc();
		}
	}

	/**
	 * Runs from every state but STOPPED, including STARTING during recovery. The finally block
	 * sets STOPPED even when close or destroy throws, and that exception still propagates.
	 */
	public static synchronized void stop() {
		if (state == State.STOPPED) {
			return;
		}
		state = State.STOPPING;
		try {
			// A start that failed in registerObjects may have registered neither of these yet.
			Database database = ObjectContainer.getInstance(Database.class);
			if (database != null) {
				database.close();
			}
			GOTManager gotMgr = ObjectContainer.getInstance(GOTManager.class);
			if (gotMgr != null) {
				gotMgr.destroy();
			}
			ObjectContainer.clear(ObjectContainer.class.getName());
		} finally {
			state = State.STOPPED; // 无论如何都要设置为STOPPED
		}
		log.info("DravedorDesigner关闭");
	}

	/**
	 * This method checks only for STARTING, not for STARTED. Any failure calls stop, so a broken
	 * reload shuts the whole designer down and it must be started again.
	 */
	public static synchronized void reloadGOT() {
		if (state == State.STARTING) {
			throw new ERPException(ERPExceptionType.WARN, "GOT正在加载中，不能重复加载");
		}

		state = State.STARTING;
		try {
			log.info("GOT重新加载loading...");
			GOTManager gotMgr = ObjectContainer.getInstance(GOTManager.class);
			gotMgr.initialize();
			// Safe mode is queried again after the reference check, so the log line reports its
			// value after checkAll.
			if (!ObjectContainer.getInstance(GOTService.class).isSafeMode()) {
				RefEntityReferenceUniformityHelp.checkAll();
			}
			if (ObjectContainer.getInstance(GOTService.class).isSafeMode()) {
				log.info("G0T重新加载完成，但存在问题，以[安全模式]启动!!!");
			} else {
				log.info("GOT重新加载完成!!!");
			}

			state = State.STARTED;
		} catch (Throwable e) {
			log.error("GOT重新加载出错", e);
			stop();
			throw new ERPException(ERPExceptionType.WARN, e);
		}
	}

	public static State getState() {
		return state;
	}

	public static Map<String, Object> getErrors() {
		if (state != State.STARTED) {
			throw new ERPException(String.format("Designer未启动完成，无法获取错误信息：%s", state.name()));
		}

		Map<String, Object> errors = new HashMap<String, Object>();
		errors.put("ref", RefGOT.refErrorNodes);
		errors.put("db", CacheHelper.getGlobalCache(MergeDatabase.class, MergeDatabase.class.getName()));
		return errors;
	}

	/**
	 * Returns true when either error list is non-empty. Like getErrors, it throws unless the state
	 * is STARTED.
	 */
	public static boolean isError() {
		Map<String, Object> errors = getErrors();
		@SuppressWarnings("unchecked")
		List<RefErrorNode> refErrNodes = (List<RefErrorNode>) errors.get("ref");
		@SuppressWarnings("unchecked")
		List<Map<String, String>> dbErrors = (List<Map<String, String>>) errors.get("db");
		return !(refErrNodes.isEmpty() && dbErrors.isEmpty());
	}
}
