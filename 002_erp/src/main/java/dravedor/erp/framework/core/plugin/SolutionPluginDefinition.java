/*
 * Holds the parsed description of one solution plugin: its identity and version, the solution and
 * layer versions it depends on, its deployment mode, and its unpacked, model and binary
 * directories. Package-private setters let code in this package fill the object, and the layer
 * dependency list is exposed read-only. Every entity lookup starts from listEntityXmlFiles, which
 * scans model/got plus the entity type's relative path. getEntityFiles narrows those files to the
 * ones named with the plugin-name prefix, and getEntityDocumentMap reads them into id-to-XML maps.
 * Those maps are cached per entity type only for Package deployment.
 */
package dravedor.erp.framework.core.plugin;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTHelper;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.dom4j.Document;

/**
 * 方案插件定义
 *
 */
public class SolutionPluginDefinition {

	private String id;

	private String name;

	private String description;

	private String version;

	private String solutionName;

	private String solutionVersion;

	private List<SolutionPluginLayerDependency> solutionPluginLayerDependencies;

	private SolutionPluginDeploymentMode deploymentMode;

	/** 方案插件包解压后的目录 */
	private String pluginDir;

	/** 插件中model目录的路径 */
	private String pluginModelDir;

	/** 插件中binary目录的路径 */
	private String pluginBinaryDir;

	/** 插件中的实体映射表，key: 实体类型，value: 实体ID-实体xml文本 */
	private Map<EntityType, Map<String, String>> entityTypeDocumentMap = new ConcurrentHashMap<EntityType, Map<String, String>>();

	public SolutionPluginDefinition() {
		this.solutionPluginLayerDependencies = new ArrayList<SolutionPluginLayerDependency>();
	}

	public String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	void setVersion(String version) {
		this.version = version;
	}

	public String getSolutionName() {
		return solutionName;
	}

	public SolutionDefinition getSolutionDefinition() {
		// The definition is resolved through SolutionDefinitionManager on every call rather than
		// stored. It therefore reflects whatever definition is registered under solutionName at
		// that moment.
		return ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
	}

	void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}

	public String getSolutionVersion() {
		return solutionVersion;
	}

	void setSolutionVersion(String solutionVersion) {
		this.solutionVersion = solutionVersion;
	}

	public List<SolutionPluginLayerDependency> getSolutionPluginLayerDependencies() {
		// Callers get an unmodifiable view. Additions go only through addLayerDependency, and they
		// also show up in views obtained earlier.
		return Collections.unmodifiableList(this.solutionPluginLayerDependencies);
	}

	void addLayerDependency(SolutionPluginLayerDependency layerDependency) {
		this.solutionPluginLayerDependencies.add(layerDependency);
	}

	/**
	 * 获取方案插件实现的类
	 */
	public String getSolutionPluginClass() {
		// For a plugin named sales this yields sales.layers.plg.core.ApplicationPlugin, using the
		// Java file constant's base name with its extension stripped.
		return String.format("%s.layers.%s.core.%s", this.name,
				"plg",
				FilenameUtils.getBaseName(SolutionPluginConstants.SOLUTION_PLUGIN_JAVA_FILE));
	}

	/**
	 * 获取方案插件包解压后的目录
	 */
	public String getSolutionPluginDir() {
		return this.pluginDir;
	}

	void setSolutionPluginDir(String dir) {
		this.pluginDir = dir;
	}

	/**
	 * 获取插件中model目录的路径
	 */
	public String getPluginModelDir() {
		return this.pluginModelDir;
	}

	/**
	 * 获取插件model目录中resource子目录的路径
	 */
	public File getPluginResourceDir() {
		return new File(this.getPluginModelDir(), "resource");
	}

	void setPluginModelDir(String pluginModelDir) {
		this.pluginModelDir = pluginModelDir;
	}

	/**
	 * 插件中binary目录的路径
	 */
	public String getPluginBinaryDir() {
		return this.pluginBinaryDir;
	}

	void setPluginBinaryDir(String pluginBinaryDir) {
		this.pluginBinaryDir = pluginBinaryDir;
	}

	public SolutionPluginDeploymentMode getDeploymentMode() {
		return deploymentMode;
	}

	void setDeploymentMode(SolutionPluginDeploymentMode deploymentMode) {
		this.deploymentMode = deploymentMode;
	}

	/**
	 * 根据实体类型和实体名称（不含扩展名）获取实体xml文件
	 *
	 * @param entityType 实体类型
	 * @param entityName 实体名称（不包括扩展名）
	 * @return 实体对应的xml文件
	 */
	public File getEntityFile(EntityType entityType, String entityName) {
		// Looks up the prefix-filtered map. A file whose name does not start with the plugin name
		// is not found here, and an unknown name gives null.
		return this.getEntityFiles(entityType).get(entityName);
	}

	/**
	 * 根据实体ID获取xml文件
	 */
	public File getEntityFile(String entityId) {
		// Unlike the name-based lookup, this parses every XML file of the type regardless of file
		// name and matches the root element's id attribute.
		EntityType entityType = GOTHelper.getEntityType(entityId);
		if (entityType == null) {
			return null;
		}
		List<File> entityFiles = this.listEntityXmlFiles(entityType).stream().filter(entityFile -> {
			// Files that fail to read or parse count as non-matching instead of aborting the
			// search.
			try {
				Document document = FileUtils.readFileToDocument(entityFile);
				return entityId.equals(document.getRootElement().attributeValue("id"));
			}
			catch (Exception e) {
				return false;
			}
		}).collect(Collectors.toList());
		// If several files carry the same id, the first one in listing order is returned.
		return entityFiles.isEmpty() ? null : entityFiles.get(0);
	}

	/**
	 * 根据实体类型获取实体对应的实体xml文件映射表
	 *
	 * @param entityType 实体类型
	 * @return 实体xml文件映射表
	 */
	public Map<String, File> getEntityFiles(EntityType entityType) {
		Map<String, File> entityFileMap = new LinkedHashMap<String, File>();
		// Keeps only files whose names start with the plugin name and keys them by the name
		// without its last extension. For example, salesOrder.v2.xml becomes salesOrder.v2. The
		// LinkedHashMap keeps the listing order.
		this.listEntityXmlFiles(entityType).stream()
				.filter(entityXmlFile -> entityXmlFile.getName().startsWith(this.name)).forEach(entityFile -> {
					String entityName = entityFile.getName().substring(0, entityFile.getName().lastIndexOf("."));
					entityFileMap.put(entityName, entityFile);
				});
		return Collections.unmodifiableMap(entityFileMap);
	}

	/**
	 * 根据实体类型获取实体的XML文档映射表
	 *
	 * @param entityType 实体类型
	 * @return 实体XML文档映射表
	 */
	public Map<String, String> getEntityDocumentMap(EntityType entityType) {
		// Package deployment caches one id-to-XML map per entity type for the life of this object.
		// The check is repeated inside the lock so that concurrent first callers build the map
		// only once.
		if (this.deploymentMode == SolutionPluginDeploymentMode.Package) {
			// 包方式部署时，实体类型信息缓存到内存中
			if (this.entityTypeDocumentMap.get(entityType) == null) {
				synchronized (this.entityTypeDocumentMap) {
					if (this.entityTypeDocumentMap.get(entityType) == null) {
						Map<String, String> documentMap = new LinkedHashMap<String, String>();
						this.getEntityFiles(entityType).values().forEach(entityFile -> {
							Document document = FileUtils.readFileToDocument(entityFile);
							// Keyed by the root id attribute, so when two files share an id only
							// the later file's XML remains.
							documentMap.put(document.getRootElement().attributeValue("id"), document.asXML());
						});
						this.entityTypeDocumentMap.put(entityType, documentMap);
					}
				}
			}
			return Collections.unmodifiableMap(this.entityTypeDocumentMap.get(entityType));
		}

		// 其他部署方式：每次都从实体文件中重新读取
		Map<String, String> entityDocumentMap = new HashMap<String, String>();
		// Other modes re-read the files on each call, so edits on disk are seen at once.
		this.getEntityFiles(entityType).values().forEach(entityFile -> {
			Document document = FileUtils.readFileToDocument(entityFile);
			entityDocumentMap.put(document.getRootElement().attributeValue("id"), document.asXML());
		});
		return Collections.unmodifiableMap(entityDocumentMap);
	}

	/**
	 * 列举出对应实体类型的所有实体xml文件
	 *
	 * @param entityType 实体类型
	 * @return 实体类型对应的xml文件列表
	 */
	public List<File> listEntityXmlFiles(EntityType entityType) {
		File gotDir = new File(this.getPluginModelDir(), "got");
		String relativePath = GOTXmlUtils.getEntityTypeRelativePath(entityType);
		List<File> entityFiles = new ArrayList<File>();
		// Only the type's own directory is scanned. FalseFileFilter stops descent into
		// subdirectories, and SuffixFileFilter matches any name ending in xml.
		entityFiles.addAll(
				org.apache.commons.io.FileUtils.listFiles(new File(gotDir, relativePath), new SuffixFileFilter("xml"), FalseFileFilter.FALSE));
		return entityFiles;
	}

}
