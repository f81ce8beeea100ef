/*
 * Serves as the base for design-time entities. Each instance holds a working XML root and the copy
 * already loaded in GOTManager. save and delete run fixed sequences of checks, file operations and
 * cache updates around abstract hooks that subclasses supply. The path and package helpers map the
 * entity's modifiedLayer to a directory or Java package, branching for app, plg and ext to the
 * owning solution, plugin or extension. Ownership comes from the name: a dotted name marks a
 * solution entity, and a createdLayer of plg marks a plugin entity.
 */
package dravedor.designer.got;

import dravedor.designer.core.DesignerContext;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.LayerLocator;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginLocator;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.tools.io.FileIO;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 设计时实体：save()与delete()按固定顺序调用子类（Enum、Report）覆盖的各环节。
 * 实体XML位于修改层单元目录的model/got下，Java位于修改层的包目录下；app、ext层按实体所属方案，
 * plg层按实体所属方案插件定位。属性Public（缺省true）决定可见，属性Final（缺省false）决定不可编辑。
 */
public abstract class Entity {

	protected EntityOperation operation;
	protected EntityType entityType;
	protected String id;
	protected String name;
	/** 要保存的实体与GOTManager中已保存的实体（新实体为null） */
	protected Element entity, orig;
	/** 改名时需移动的文件，每项为“原路径|新路径” */
	protected List<String> listFilesForSVN = new ArrayList<String>();

	/**
	 * Used for new or edited XML; orig is null when GOTManager holds no entity with this id. The
	 * root element's name must be an EntityType constant, or valueOf throws
	 * IllegalArgumentException.
	 */
	protected Entity(EntityOperation operation, Document document) {
		this.operation = operation;
		this.entity = document.getRootElement();
		this.entityType = EntityType.valueOf(entity.getName());
		this.id = entity.attributeValue("id");
		this.name = entity.attributeValue("name");
		this.orig = ObjectContainer.getInstance(GOTManager.class).getEntity(id);
	}

	/**
	 * Used to load an existing entity by id; a missing id is rejected with WARN. entity is a
	 * detached copy, so edits do not touch GOTManager's element until save replaces it.
	 */
	protected Entity(EntityOperation operation, EntityType entityType, String id) {
		this.operation = operation;
		this.entityType = entityType;
		this.id = id;
		this.orig = ObjectContainer.getInstance(GOTManager.class).getEntity(id);
		if (orig == null) {
			throw new ERPException(ERPExceptionType.WARN, String.format("%s实体不存在：%s", entityType, id));
		}
		this.entity = DocumentHelper.createDocument(orig.createCopy()).getRootElement();
		this.name = entity.attributeValue("name");
	}

	/**
	 * 校验（名称不得被其他实体占用）、移动改名的文件、以编辑层为修改层写入XML、saveOther，再以保存的实体替换GOTManager中的实体；
	 * 被拒绝或失败时抛出ERPException
	 */
	public void save() {
		// Checks run in order: subclass check, relation check, then name uniqueness. Nothing is
		// written until all three pass.
		String message = validateSaveOther();
		if (!"".equals(message)) {
			throw new ERPException(ERPExceptionType.WARN, message);
		}
		message = validateSaveRelation();
		if (!"true".equals(message)) {
			throw new ERPException(ERPExceptionType.WARN, message);
		}
		GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
		Element named = gotManager.getEntityByName(entityType, name);
		// A match carrying the same id is this entity itself, for example an update that keeps its
		// name, and is allowed.
		if (named != null && !id.equals(named.attributeValue("id"))) {
			throw new ERPException(ERPExceptionType.WARN, String.format("%s名称【%s】已被实体%s使用", entityType, name, named.attributeValue("id")));
		}
		// This hook fills listFilesForSVN. Each entry is split on '|' and renamed in list order,
		// stopping at the first failure; files already moved stay moved.
		beforeSaveForSVN();
		for (String files : listFilesForSVN) {
			// An entry without '|' gives a one-element array, and paths[1] then throws
			// ArrayIndexOutOfBoundsException.
			String[] paths = files.split("\\|");
			if (!FileIO.rename(paths[0], paths[1])) {
				throw new ERPException(String.format("移动文件%s错误", files));
			}
		}
		// Must come before getPathXml, which reads modifiedLayer to choose the unit directory, so
		// every save lands in the current edit layer.
		updateModifiedLayer();
		// A copy is wrapped because entity is still attached to its own document, and dom4j will
		// not give one element two parents.
		FileUtils.writeDocumentToFile(new File(getPathXml(name)), DocumentHelper.createDocument(entity.createCopy()));
		if (!saveOther()) {
			throw new ERPException(String.format("保存%s【%s】错误", entityType, name));
		}
		// GOTManager is changed only after the XML and saveOther both succeed, so a failure leaves
		// the cached entity as it was.
		gotManager.removeEntity(id);
		gotManager.addEntity(entity.asXML());
	}

	/**
	 * 删除实体XML、deleteOther，再从GOTManager中移除；被拒绝或失败时抛出ERPException
	 */
	public void delete() {
		if (!validateDeleteOther()) {
			throw new ERPException(ERPExceptionType.WARN, String.format("%s【%s】不允许删除", entityType, name));
		}
		// Prefers the saved name from orig, so an entity renamed in memory is deleted at its
		// stored path. The directory still follows entity's modifiedLayer.
		File xml = new File(getPathXml(orig == null ? name : orig.attributeValue("name")));
		// A missing XML file is not an error. If deleting the file fails, short-circuit evaluation
		// skips deleteOther.
		if ((xml.exists() && !xml.delete()) || !deleteOther()) {
			throw new ERPException(String.format("删除%s【%s】错误", entityType, name));
		}
		ObjectContainer.getInstance(GOTManager.class).removeEntity(id);
	}

	/**
	 * @param name 相对model/got的路径（不含.xml），如datadictionary/enums/实体名
	 */
	protected String getPathXml(String name) {
		// Example: layer app, solution acme, name datadictionary/enums/acme.Color gives <acme
		// solution dir>/model/got/datadictionary/enums/acme.Color.xml.
		String layer = getModifiedLayer();
		File unitDir;
		// app and ext resolve the unit from the solution in the entity name, and plg from the
		// plugin; any other value is looked up as an ordinary layer.
		if ("app".equals(layer)) {
			unitDir = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(getSolutionName()).getSolutionDir();
		} else if ("plg".equals(layer)) {
			unitDir = new File(ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(getSolutionPluginName())
					.getSolutionPluginDir());
		} else if ("ext".equals(layer)) {
			unitDir = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(getSolutionName())
					.getSolutionExtensionDir();
		} else {
			unitDir = ObjectContainer.getInstance(LayerDefinationManager.class).getLayer(layer).getLayerDir();
		}
		return new File(unitDir, "model/got/" + name + ".xml").getAbsolutePath();
	}

	/**
	 * @param name 相对修改层包目录的路径，如enums/简称
	 */
	protected String getPathJava(String name, String suffix) {
		String layer = getModifiedLayer();
		File packageDir;
		if ("app".equals(layer)) {
			packageDir = ObjectContainer.getInstance(SolutionLocator.class).getSolutionSourceDir(getSolutionName());
		} else if ("plg".equals(layer)) {
			// The plugin source directory is found from both the owning solution and the plugin
			// name.
			packageDir = ObjectContainer.getInstance(SolutionPluginLocator.class).getSolutionPluginSourceDir(getSolutionName(),
					getSolutionPluginName());
		} else if ("ext".equals(layer)) {
			packageDir = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionSourceDir(getSolutionName());
		} else {
			packageDir = ObjectContainer.getInstance(LayerLocator.class).getLayerSourceDir(layer);
		}
		// The result is joined with '/' on every platform. Example: package dir D, name
		// enums/Color, suffix java gives D/enums/Color.java.
		return packageDir.getAbsolutePath() + "/" + name + "." + suffix;
	}

	/** ""为通过，否则为拒绝的原因 */
	protected abstract String validateSaveOther();

	/** "true"为通过，否则为拒绝的原因 */
	protected String validateSaveRelation() {
		return "true";
	}

	protected abstract boolean validateDeleteOther();

	protected abstract boolean validateSyncOther();

	protected abstract boolean saveOther();

	protected boolean deleteOther() {
		return true;
	}

	/**
	 * Runs after every validation passes and before any file is touched; subclasses record the
	 * renames it needs here.
	 */
	protected abstract void beforeSaveForSVN();

	/** 随设计器发布的实体类型样式表，如Enum.xsl */
	protected URL getPathXslt() {
		// Resolved relative to Entity's package on the class path; returns null when no stylesheet
		// exists for the type.
		return Entity.class.getResource(entityType.name() + ".xsl");
	}

	/** 修改层的包：dravedor.erp.layers.层名，方案.layers.app，方案插件.layers.plg，方案.layers.ext */
	protected String getLayerPackage() {
		String layer = getModifiedLayer();
		String prefix = "dravedor.erp";
		// Example: modifiedLayer ext on entity acme.Color gives acme.layers.ext, while
		// modifiedLayer sys gives dravedor.erp.layers.sys.
		if ("app".equals(layer) || "ext".equals(layer)) {
			prefix = getSolutionName();
		} else if ("plg".equals(layer)) {
			prefix = getSolutionPluginName();
		}
		return prefix + ".layers." + layer;
	}

	/** 层的包加实体类型的部分，如enums、tables、forms.简称、reports.简称 */
	protected String getEntityPackage(String simpleName) {
		String folder = GOTXmlUtils.getEntityTypeRelativePath(entityType);
		// Keeps only the text after the last '/'. When the path has no '/', lastIndexOf returns -1
		// and the whole folder name is kept.
		String section = folder.substring(folder.lastIndexOf('/') + 1);
		if (entityType == EntityType.Form || entityType == EntityType.Report) {
			section += "." + simpleName;
		}
		return getLayerPackage() + "." + section;
	}

	protected String getModifiedLayer() {
		return entity.attributeValue("modifiedLayer");
	}

	/** 修改层设为设计上下文的编辑层 */
	protected void updateModifiedLayer() {
		// The edit layer is read at each save, so switching the designer context redirects later
		// saves.
		entity.addAttribute("modifiedLayer", ObjectContainer.getInstance(DesignerContext.class).getEditLayer());
	}

	public String getCreatedLayer() {
		return entity.attributeValue("createdLayer");
	}

	/** 方案实体名称“方案.简称”的方案；方案插件实体为插件所属的方案；其他实体为null */
	public String getSolutionName() {
		// Checked first because plugin entities also pass isSolutionEntity; their name namespace
		// is the plugin, so the solution must come from the plugin definition.
		if (isSolutionPluginEntity()) {
			return ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(getSolutionPluginName())
					.getSolutionName();
		}
		return isSolutionEntity() ? GOTXmlUtils.getNamespaceById(name) : null;
	}

	/** 方案插件实体名称“插件.简称”的插件，其他实体为null */
	public String getSolutionPluginName() {
		return isSolutionPluginEntity() ? GOTXmlUtils.getNamespaceById(name) : null;
	}

	public boolean isPublic() {
		// An absent property counts as public; only the exact string false hides the entity.
		return !"false".equals(GOTXmlUtils.getPropertyValue(entity, "Public"));
	}

	public boolean isFinal() {
		// Only the exact string true makes the entity final; absent or any other value is
		// editable.
		return "true".equals(GOTXmlUtils.getPropertyValue(entity, "Final"));
	}

	/** 名称带命名空间的实体（方案与方案插件的实体） */
	public boolean isSolutionEntity() {
		// Any dot anywhere in the name counts. A null name throws NullPointerException here.
		return name.contains(".");
	}

	/** 在plg层创建的方案实体 */
	public boolean isSolutionPluginEntity() {
		return isSolutionEntity() && "plg".equals(getCreatedLayer());
	}
}
