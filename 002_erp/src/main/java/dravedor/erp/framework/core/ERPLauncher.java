/*
 * Runs the ERP web app in an embedded Tomcat. start points g3.dir at the home directory, sets up
 * the server and context, and starts it. main then blocks in await until the server stops, and a
 * shutdown hook stops Tomcat when the JVM exits.
 */
package dravedor.erp.framework.core;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * 在嵌入式Tomcat中运行ERP Web应用：参数为Dravedor目录与端口，Web应用目录为&lt;Dravedor目录&gt;/Project/Server/DravedorERP
 */
public class ERPLauncher {

    public static void main(String[] args) throws Exception {
        // args[0] is the Dravedor home and args[1] the HTTP port. A missing argument throws
        // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        final Tomcat tomcat = start(new File(args[0]), Integer.parseInt(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    tomcat.stop();
                } catch (LifecycleException e) {
                    e.printStackTrace();
                }
            }
        });
        tomcat.getServer().await();
    }

    public static Tomcat start(File home, int port) throws Exception {
        // This must be set before tomcat.start. Starting the context runs ERPServerListener, and
        // code under it reads the home through FrameworkEnvironment.getDravedorDir.
        System.setProperty("g3.dir", home.getAbsolutePath());
        Tomcat tomcat = new Tomcat();
        // Each start gets a new temporary base directory, so runs do not share Tomcat work files.
        tomcat.setBaseDir(Files.createTempDirectory("dravedor-tomcat").toString());
        tomcat.setPort(port);
        // Port -1 opens no shutdown socket, so await waits until the server is stopped, for
        // example by the shutdown hook.
        tomcat.getServer().setPort(-1);
        // Web应用的类加载器以启动器的类加载器为父（如在mvn exec:java中运行时）
        tomcat.getServer().setParentClassLoader(ERPLauncher.class.getClassLoader());
        // The empty context path serves the app at the root URL.
        final Context context = tomcat.addWebapp("", new File(home, "Project/Server/DravedorERP").getAbsolutePath());
        StandardJarScanner jarScanner = new StandardJarScanner();
        // ERP的类在类路径上，由ERPServer注册，无需扫描
        jarScanner.setScanClassPath(false);
        context.setJarScanner(jarScanner);
        // Tomcat 7在Java 9以上无法访问ObjectStreamClass的缓存，停止时不清理
        ((StandardContext) context).setClearReferencesObjectStreamClassCaches(false);
        // 默认Servlet由web.xml中的SysDefaultServlet替换，不使用JSP
        context.addLifecycleListener(new LifecycleListener() {
            @Override
            public void lifecycleEvent(LifecycleEvent event) {
                if (Lifecycle.BEFORE_START_EVENT.equals(event.getType())) {
                    context.removeChild(context.findChild("jsp"));
                }
            }
        });
        // Starting the context is where the web.xml listener starts the ERP server.
        tomcat.start();
        return tomcat;
    }
}
