package dravedor.gdt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Starts Equinox once in the test JVM with Debian's headless workspace bundles (resources, JDT
 * core) and a workspace in a temp directory. Boot delegation makes every bundle load its classes
 * from the test class path, so tests call the plug-in's and Eclipse's classes directly; as a
 * FrameworkUtilHelper it tells which bundle such a class belongs to.
 */
public class TestEclipse implements FrameworkUtilHelper {

	private static BundleContext context;

	private static final String[] BUNDLES = { "org.eclipse.equinox.common", "org.apache.felix.scr", "org.eclipse.equinox.registry",
			"org.eclipse.equinox.preferences", "org.eclipse.core.jobs", "org.eclipse.core.contenttype",
			"org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem",
			"org.eclipse.core.expressions", "org.eclipse.core.resources", "org.eclipse.core.commands",
			"org.eclipse.text", "org.eclipse.jdt.core" };

	/** Starts Eclipse on the first call; returns the workspace root, emptied of projects. */
	public static synchronized IWorkspaceRoot start() throws Exception {
		if (!EclipseStarter.isRunning()) {
			startup();
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (IProject project : root.getProjects()) {
			project.delete(false, true, null);
		}
		return root;
	}

	private static void startup() throws Exception {
		File dir = Files.createTempDirectory("gdt-eclipse").toFile();
		// equinox.preferences requires this bundle, felix.scr its packages; classes come from osgi.cmpn
		FileUtils.writeStringToFile(new File(dir, "prefs/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: org.osgi.service.prefs\nBundle-Version: 1.1.1\n"
				+ "Export-Package: org.osgi.service.prefs;version=\"1.1.1\",org.osgi.util.promise;version=\"1.1.1\",org.osgi.util.function;version=\"1.1.0\"\n", StandardCharsets.UTF_8);
		StringBuilder bundles = new StringBuilder("reference:file:" + dir + "/prefs,reference:file:/usr/share/java/org.apache.felix.scr.jar");
		File[] plugins = new File("/usr/lib/eclipse/plugins").listFiles();
		for (String name : BUNDLES) {
			for (File plugin : plugins) {
				if (plugin.getName().startsWith(name + "_")) {
					bundles.append(",reference:file:").append(plugin);
				}
			}
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.configuration.area", new File(dir, "configuration").toURI().toString());
		properties.put("osgi.instance.area", new File(dir, "workspace").toURI().toString());
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "*");
		EclipseStarter.setInitialProperties(properties);
		context = EclipseStarter.startup(new String[0], null);
		// classes do not come through the bundles, so nothing starts lazily: start them in order
		for (String name : BUNDLES) {
			for (Bundle bundle : context.getBundles()) {
				if (name.equals(bundle.getSymbolicName())) {
					bundle.start();
				}
			}
		}
	}

	@Override
	public Optional<Bundle> getBundle(Class<?> type) {
		String entry = type.getName().replace('.', '/') + ".class";
		for (Bundle bundle : context == null ? new Bundle[0] : context.getBundles()) {
			if (bundle.getBundleId() != 0 && bundle.getEntry(entry) != null) {
				return Optional.of(bundle);
			}
		}
		return Optional.empty();
	}

	/** Runs the action on a display, closing each dialog it opens; returns the message dialogs' messages. */
	public static List<String> run(IActionDelegate action) {
		return run(action, null);
	}

	/**
	 * Runs the action on a display; once its own dialog is open, hands it to the script (which may
	 * set texts and click), then closes it. Message dialogs are closed and their messages returned.
	 */
	public static List<String> run(IActionDelegate action, final Consumer<Shell> script) {
		final Display display = Display.getDefault();
		final List<String> messages = new ArrayList<String>();
		final Set<Shell> seen = new HashSet<Shell>();
		Runnable closer = new Runnable() {
			public void run() {
				display.timerExec(50, this);
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						String message = "";
						for (Label label : find(shell, Label.class)) {
							message += label.getText();
						}
						messages.add(message);
						shell.close();
					} else if (seen.add(shell)) {
						if (script != null) {
							script.accept(shell);
						}
						if (!shell.isDisposed()) {
							shell.close();
						}
					}
				}
			}
		};
		display.timerExec(50, closer);
		try {
			action.run(null);
		} finally {
			display.timerExec(-1, closer);
			for (Shell shell : display.getShells()) {
				shell.dispose();
			}
		}
		return messages;
	}

	/** The controls of the type below the parent, in the order they were made. */
	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

}
