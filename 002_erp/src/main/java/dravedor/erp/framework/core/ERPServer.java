/*
 * Starts and stops the whole server. start prepares a fresh temporary working directory and
 * registers base objects in ObjectContainer. It then loads the GOT model and binaries and runs the
 * frontend deployer. Next it switches the thread's context class loader to the current layer's
 * loader, registers layer objects and initialises the managers and web layer, then records the
 * start and publishes a ServerStartedEvent. Any exception is wrapped in one ERPException, so start
 * either returns true or throws.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.event.ApplicationEventHelper;
import dravedor.erp.framework.event.ServerStartedEvent;
import dravedor.erp.framework.event.ServerStoppedEvent;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.framework.logging.utils.DateTimeUtils;
import dravedor.erp.framework.spring.WebManager;
import dravedor.erp.framework.spring.WebManagerImpl;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.GOTModelManager;
import dravedor.erp.gotmodel.gotnode.GOTManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.UUID;

import javax.servlet.ServletContext;

/**
 * Dravedor.ERP 服务器
 * {@link ERPServer#start(ServletContext)} 启动服务器
 * {@link ERPServer#stop()} 停止服务器
 */
public class ERPServer {

    /**
     * 服务器日志记录器
     */
    private static Logger log = Logger.getLogger(ERPServer.class);
    
    public static boolean start(ServletContext servletContext){
        log.info("DravedorERP开始启动...");
        // Set before anything is registered, so it is already in place for code that reads it
        // later during start.
        System.setProperty("druid.mysql.usePingMethod", "false");

        try {
            File tempDir = new File(System.getProperty("java.io.tmpdir"), "DravedorERP");

            try {
                // An existing DravedorERP directory under java.io.tmpdir is deleted so each start
                // begins empty. If deletion throws IOException, a directory named by a random UUID
                // is used instead.
                if (tempDir.exists()) {
                    FileUtils.deleteDirectory(tempDir);
                }
            } catch (IOException e) {
                File newTempDir = new File(System.getProperty("java.io.tmpdir"),UUID.randomUUID().toString());
                log.warn(String.format("创建工作目录%s出现错误，临时重定向工作目录位置%s",tempDir.getAbsolutePath(),newTempDir.getAbsolutePath()),e);
                tempDir = newTempDir;
            }

            tempDir.mkdirs();
            FileUtils.setTempDirectory(tempDir);

            // 注册基础对象
            ObjectContainer.registerInstance(ServletContextManager.class,new ServletContextManagerImpl(servletContext));
            ObjectContainer.registerInstance(WebManager.class,new WebManagerImpl());

            // All three managers register their objects before any of them is initialised below,
            // so objects registered by one are present when another initialises.
            FrameworkManager.registerObjects();
            ERPServerManager.registerObjects();
            GOTModelManager.registerObjects();

            log.info("GOT loading...");
            ObjectContainer.getInstance(GOTManager.class).initialize();
            ObjectContainer.getInstance(DravedorBinaryLoader.class).loadBinarys();
            ObjectContainer.getInstance(FrontendDeployer.class).deployers();

            //准备注册层次对象，加载当前层对应的类加载器
            ObjectContainer.registerInstance(LayerManager.class, new LayerManagerImpl());
            Layer currentLayer = ObjectContainer.getInstance(LayerManager.class).getCurrentLayer();

            // Fails with an ERPException if the current layer has no loader, which the outer catch
            // wraps again.
            LayerClassLoader currentLayerClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader(currentLayer.getLayerName());
            // Classes loaded during registerObjects and init resolve through the current layer's
            // loader. This must come before the layer objects are registered below.
            Thread.currentThread().setContextClassLoader(currentLayerClassLoader);

            ObjectContainer.getInstance(LayerManager.class).registerObjects();


            FrameworkManager.init();
            ERPServerManager.init();
            GOTModelManager.init();
            ObjectContainer.getInstance(WebManager.class).initialize();


            // Marked started only after every init step succeeded; an earlier exception leaves the
            // flag unset.
            ServerStat.getStat().setStarted(true);
            ServerStat.getStat().setServerStartedTime(new Date(System.currentTimeMillis()));

            logServerStartup();
            ApplicationEventHelper.publishApplicationEvent(new ServerStartedEvent());

            log.info("DravedorERP启动成功!");
            System.gc();

        } catch (Exception e) {
            throw new ERPException("启动过程出现异常",e);
        }
        return true;
    }

    /**
     * Writes one pipe-separated line: stat id, start time to the millisecond, framework version,
     * debug flag, IP address, host name, then OS name and version joined by a space. An unknown
     * host puts "unknown host" in both address fields.
     */
    private static void logServerStartup() {
        String iPAddress,hostName;
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            iPAddress = inetAddress.getHostAddress();
            hostName = inetAddress.getHostName();
        } catch (UnknownHostException e) {
            iPAddress = "unknown host";
            hostName = "unknown host";
        }

        String separator = "|";
        StringBuilder logMessageBuilder = new StringBuilder();
        logMessageBuilder
                .append(ServerStat.getStat().getServerStatId())
                .append(separator)
                .append(DateTimeUtils.formatToMillisecond(ServerStat.getStat().getServerStartedTime()))
                .append(separator)
                .append(FrameworkVersion.getInstance().getVersion())
                .append(separator)
                .append(FrameworkEnvironment.isDebug())
                .append(separator)
                .append(iPAddress)
                .append(separator)
                .append(hostName)
                .append(separator)
                .append(System.getProperty("os.name"))
                .append(" ")
                .append(System.getProperty("os.version"));

        Logger.getLogger("dravedor.erp.framework.Startup").info(logMessageBuilder.toString());
    }

    /**
     * Tears down in reverse of the init order in start: web first, then layers, GOT model, server
     * manager and framework. ServerStoppedEvent is published after the web layer is destroyed but
     * before the layers are.
     */
    public static void stop() {
        ObjectContainer.getInstance(WebManager.class).destroy();
        ApplicationEventHelper.publishApplicationEvent(new ServerStoppedEvent());
        ObjectContainer.getInstance(LayerManager.class).destroyLayers();
        GOTModelManager.destroyModel();
        ERPServerManager.destroy();
        FrameworkManager.destroy();
        log.info("DravedorERP关闭");
    }

}
