/*
 * Ties the designer's lifetime to the bundle. The server is started before the project manager is
 * registered, so a start that throws leaves no manager in ObjectContainer. stop shuts down only
 * the server, and the registration stays.
 */
package dravedor.gdt;

import dravedor.designer.core.DesignerServer;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.gdt.core.IDEProjectManager;
import dravedor.gdt.core.IDEProjectManagerImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * 插件启动时在Dravedor目录（Eclipse安装目录的上级）启动设计器并注册IDEProjectManager，停止时关闭设计器
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		DesignerServer.start(ProjectConstants.getBasePath());
		ObjectContainer.registerInstance(IDEProjectManager.class, new IDEProjectManagerImpl());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		DesignerServer.stop();
	}

}
