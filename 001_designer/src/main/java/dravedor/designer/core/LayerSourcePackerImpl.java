/*
 * Converts source-mode layers into package-mode layers. For each layer, pack moves the model,
 * frontend and binary folders into the deployed layers directory. It then builds class, source and
 * javadoc jars from the layer's package in the shared bin and src trees, writes an updated
 * Layer.xml beside them, and deletes the source unit and the package folders. packLayer checks
 * only the starting layer; in multi-layer mode it then walks down the lowerLayer chain and packs
 * each further eligible layer. jar and javadoc are private static helpers called only from pack.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.Layer;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerDeploymentMode;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.apache.log4j.Logger;
import org.dom4j.Document;

/**
 * 源码层打包：LayerProject的bin与src中层的包打成layer_层名.jar与layer_层名-source.jar，javadoc打成
 * layer_层名-javadoc.jar；model、frontend与binary/lib移到WEB-INF/layers/层名，Layer.xml改为包方式，
 * 再删除层的源码单元与其源码、编译结果
 */
public class LayerSourcePackerImpl implements LayerSourcePacker {

	private static final Logger log = Logger.getLogger(LayerSourcePackerImpl.class);

	@Override
	public void packLayer(String layerName, String version, boolean multiLayer) {
		LayerDefinationManager layerManager = ObjectContainer.getInstance(LayerDefinationManager.class);
		LayerDefination layer = layerManager.getLayer(layerName);
		// Only the named layer is rejected when it is not source-mode; lower layers in multi-layer
		// mode are silently passed over instead.
		if (layer.getDeploymentMode() != LayerDeploymentMode.Source) {
			throw new ERPException(ERPExceptionType.WARN, String.format("%s层不是源码方式，无法打包", layerName));
		}
		pack(layer, version);
		// 多层打包：向下依次打包其余的源码层（虚拟层app、plg、ext除外）
		while (multiLayer && !"Dravedor_ERP_No_More_Layer".equals(layer.getLowerLayer())) {
			// The walk continues past skipped layers down to the end-of-chain marker. Example:
			// with A(source) over B(package) over C(source), packing A with multiLayer packs A,
			// skips B, then packs C.
			layer = layerManager.getLayer(layer.getLowerLayer());
			// app, plg and ext are excluded by name even when their mode is Source.
			if (layer.getDeploymentMode() == LayerDeploymentMode.Source && !Arrays.asList("app", "plg", "ext").contains(layer.getLayerName())) {
				pack(layer, version);
			}
		}
	}

	private void pack(LayerDefination layer, String version) {
		String layerName = layer.getLayerName();
		// The same relative path selects the layer's files inside bin and src and becomes the
		// entry prefix inside the jars, so package structure is kept.
		String packagePath = "dravedor/erp/layers/" + layerName;
		File projectDir = ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot();
		File bin = new File(projectDir, "bin");
		File src = new File(projectDir, "src");
		File sourceDir = layer.getLayerDir();
		File targetDir = new File(FrameworkEnvironment.getBaseDir(), "layers/" + layerName);
		File binaryDir = new File(targetDir, "binary");
		try {
			// Folders that do not exist are skipped. Moving binary first places binary/lib in
			// targetDir/binary, beside the jars written next.
			for (String dir : new String[] { "model", "frontend", "binary" }) {
				if (new File(sourceDir, dir).isDirectory()) {
					FileUtils.moveDirectory(new File(sourceDir, dir), new File(targetDir, dir));
				}
			}
			// Both the class jar and the source jar are limited to packagePath, so other layers'
			// classes and sources in the shared bin and src stay out.
			jar(bin, packagePath, new File(binaryDir, String.format("layer_%s.jar", layerName)));
			jar(src, packagePath, new File(binaryDir, String.format("layer_%s-source.jar", layerName)));
			// When javadoc finds no sources it writes nothing, and the javadoc jar is still
			// created, only empty.
			File javadocDir = FileUtils.mkTempDir();
			javadoc(new File(src, packagePath), bin, javadocDir);
			// An empty path jars the whole temp directory, with entry names relative to it.
			jar(javadocDir, "", new File(binaryDir, String.format("layer_%s-javadoc.jar", layerName)));

			// Layer.xml is read from the source unit before that unit is deleted. Only version and
			// deploymentMode change; lowerLayer and upperLayer carry over into the target copy.
			Document layerDocument = FileUtils.readFileToDocument(new File(sourceDir, "Layer.xml"));
			layerDocument.getRootElement().addAttribute("version", version).addAttribute("deploymentMode", LayerDeploymentMode.Package.name());
			FileUtils.writeDocumentToFile(new File(targetDir, "Layer.xml"), layerDocument);
			// Deletion runs only after the package Layer.xml is written. An IOException earlier
			// leaves the source Layer.xml and Java sources in place, but folders already moved
			// stay moved.
			FileUtils.deleteDirectory(sourceDir);
			FileUtils.deleteDirectory(new File(src, packagePath));
			FileUtils.deleteDirectory(new File(bin, packagePath));
		} catch (IOException e) {
			// Rethrown unchecked, so in multi-layer mode a failure also stops packing of every
			// lower layer.
			throw new ERPException(String.format("%s层打包错误", layerName), e);
		}
		log.info(String.format("%s层打包完成，版本%s", layerName, version));
	}

	/**
	 * root下path目录中的全部文件，以相对root的路径打入jar
	 */
	private static void jar(File root, String path, File jarFile) throws IOException {
		// The parent is created here in case no moved binary folder supplied it.
		jarFile.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
			File dir = new File(root, path);
			// A missing directory produces an empty jar rather than an error.
			if (dir.isDirectory()) {
				for (File file : FileUtils.listFiles(dir, null, true)) {
					// Names are relativized against root, not dir, so they keep the path prefix.
					// Example: root bin and file bin/dravedor/erp/layers/x/A.class give the entry
					// dravedor/erp/layers/x/A.class.
					out.putNextEntry(new JarEntry(root.toURI().relativize(file.toURI()).getPath()));
					FileUtils.copyFile(file, out);
					out.closeEntry();
				}
			}
		}
	}

	/**
	 * 以JDK的javadoc工具生成文档；类路径为LayerProject的bin与ERP框架（设计器在Eclipse插件中运行时
	 * 框架不在java.class.path上）
	 */
	private static void javadoc(File sourceDir, File bin, File outputDir) {
		// With no directory or no .java file under it, javadoc is not run and the output directory
		// stays empty.
		if (!sourceDir.isDirectory() || FileUtils.listFiles(sourceDir, new String[] { "java" }, true).isEmpty()) {
			return;
		}
		// bin is added so that javadoc can resolve the compiled layer classes the sources refer
		// to.
		String classPath = System.getProperty("java.class.path") + File.pathSeparator + bin.getAbsolutePath();
		CodeSource erp = Layer.class.getProtectionDomain().getCodeSource();
		// The location is appended only when it maps to a local file; otherwise the class path is
		// left as built.
		if (erp != null && FileUtils.toFile(erp.getLocation()) != null) {
			classPath += File.pathSeparator + FileUtils.toFile(erp.getLocation()).getAbsolutePath();
		}
		// -Xdoclint:none stops strict doc-comment checks from failing the run. Each source file is
		// passed by path, not by package name.
		List<String> args = new ArrayList<String>(Arrays.asList("-quiet", "-Xdoclint:none", "-encoding", "UTF-8", "-d",
				outputDir.getAbsolutePath(), "-cp", classPath));
		for (File source : FileUtils.listFiles(sourceDir, new String[] { "java" }, true)) {
			args.add(source.getAbsolutePath());
		}
		// Null streams mean the tool uses the standard system streams. A nonzero result is only
		// logged, so packing goes on with whatever javadoc was produced.
		if (ToolProvider.getSystemDocumentationTool().run(null, null, null, args.toArray(new String[args.size()])) != 0) {
			log.warn(String.format("生成%s的javadoc出现错误", sourceDir.getAbsolutePath()));
		}
	}
}
