/*
 * Builds the designer's object registry in ObjectContainer, one shared instance per interface
 * type. The framework's own registration runs first. Then come the design-time layered GOT
 * bindings, then the designer services, then a Database built from the data area configuration
 * under the container directory. The solution, solution plugin and solution extension components
 * are registered last. DesignerServer.start calls registerObjects before loading the GOT model,
 * and any exception thrown here makes that start stop and rethrow.
 */
package dravedor.designer.core;

import dravedor.designer.core.extension.SolutionExtensionAuthorizationManager;
import dravedor.designer.core.extension.SolutionExtensionDefiner;
import dravedor.designer.core.extension.SolutionExtensionDefinerV1Impl;
import dravedor.designer.core.extension.SolutionExtensionFactory;
import dravedor.designer.core.extension.SolutionExtensionFactoryImpl;
import dravedor.designer.core.extension.SolutionExtensionGOTIdGenerator;
import dravedor.designer.core.extension.SolutionExtensionGOTIdGeneratorImpl;
import dravedor.designer.core.extension.SolutionExtensionSerializer;
import dravedor.designer.core.extension.SolutionExtensionSerializerImpl;
import dravedor.designer.core.extension.SolutionExtensionSourcePacker;
import dravedor.designer.core.extension.SolutionExtensionSourcePackerImpl;
import dravedor.designer.core.extension.SourceBasedSolutionExtensionAuthorizationManagerImpl;
import dravedor.designer.core.plugin.SolutionPluginAuthorizationManager;
import dravedor.designer.core.plugin.SolutionPluginDefiner;
import dravedor.designer.core.plugin.SolutionPluginDefinerImpl;
import dravedor.designer.core.plugin.SolutionPluginFactory;
import dravedor.designer.core.plugin.SolutionPluginFactoryImpl;
import dravedor.designer.core.plugin.SolutionPluginGOTIdGenerator;
import dravedor.designer.core.plugin.SolutionPluginGOTIdGeneratorImpl;
import dravedor.designer.core.plugin.SourceBasedSolutionPluginAuthorizationManagerImpl;
import dravedor.designer.core.solution.SolutionAuthorizationManager;
import dravedor.designer.core.solution.SolutionDefiner;
import dravedor.designer.core.solution.SolutionDefinerV1Impl;
import dravedor.designer.core.solution.SolutionFactory;
import dravedor.designer.core.solution.SolutionFactoryImpl;
import dravedor.designer.core.solution.SolutionGOTIdGenerator;
import dravedor.designer.core.solution.SolutionGOTIdGeneratorImpl;
import dravedor.designer.core.solution.SolutionSerializer;
import dravedor.designer.core.solution.SolutionSerializerImpl;
import dravedor.designer.core.solution.SolutionSourcePacker;
import dravedor.designer.core.solution.SolutionSourcePackerImpl;
import dravedor.designer.core.solution.SourceBasedSolutionAuthorizationManagerImpl;
import dravedor.designer.got.EntityManager;
import dravedor.designer.got.EntityManagerImpl;
import dravedor.designer.got.GOTManager;
import dravedor.designer.got.GOTManagerImpl;
import dravedor.designer.services.CodeService;
import dravedor.designer.services.ComponentDataTypeService;
import dravedor.designer.services.DatabaseService;
import dravedor.designer.services.GOTService;
import dravedor.designer.services.KettleService;
import dravedor.designer.services.LayerService;
import dravedor.designer.services.ModuleService;
import dravedor.designer.services.ResolverService;
import dravedor.designer.services.SVNService;
import dravedor.designer.services.SolutionService;
import dravedor.designer.services.impl.CodeServiceImpl;
import dravedor.designer.services.impl.ComponentDataTypeServiceImpl;
import dravedor.designer.services.impl.DatabaseServiceImpl;
import dravedor.designer.services.impl.GOTServiceImpl;
import dravedor.designer.services.impl.KettleServiceImpl;
import dravedor.designer.services.impl.LayerServiceImpl;
import dravedor.designer.services.impl.ModuleServiceImpl;
import dravedor.designer.services.impl.ResolverServiceImpl;
import dravedor.designer.services.impl.SVNServiceImpl;
import dravedor.designer.services.impl.SolutionServiceImpl;
import dravedor.designer.utils.DesignerDatadictionaryImpl;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.GOTLocator;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManager;
import dravedor.erp.gotmodel.core.LayeredGOTEntityManagerForSolutionsImpl;
import dravedor.erp.gotmodel.core.LayeredGOTLocatorImpl;

import info.dravedor.got.database.Database;
import info.dravedor.got.database.DatabaseFactory;
import info.dravedor.got.datadictionary.Datadictionary;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Package-private, so only code in dravedor.designer.core, such as DesignerServer.start, can run
 * the registration; it keeps no state of its own.
 */
class DesignerManager {

	/**
	 * Order matters: these bindings are made after FrameworkManager.registerObjects on the same
	 * container. The database block reads DravedorEnvironment from the container, which this
	 * method does not register, so it must already be there when that block runs. Exceptions
	 * propagate unchanged.
	 */
	public static void registerObjects() {
		FrameworkManager.registerObjects();

		// implements this two classes
		DynamicDesignerContext dynamicDesignerContext = new DynamicDesignerContext();
		// One DynamicDesignerContext object serves both lookups. A context switched through
		// DesignerContextSwitcher is therefore what DesignerContext readers see next, such as the
		// entity authorization check reading the edit layer and edit solution.
		ObjectContainer.registerInstance(DesignerContext.class, dynamicDesignerContext);
		ObjectContainer.registerInstance(DesignerContextSwitcher.class, dynamicDesignerContext);

		// 设计时的实现代替运行时的实现
		ObjectContainer.registerInstance(GOTManager.class, new GOTManagerImpl());
		ObjectContainer.registerInstance(EntityManager.class, new EntityManagerImpl());
		ObjectContainer.registerInstance(GOTIdGenerator.class, new GOTLayeredIdGeneratorImpl());
		ObjectContainer.registerInstance(GOTEntityLocator.class, new GOTEntityLocatorImpl());
		ObjectContainer.registerInstance(GOTEntityManager.class, new GOTEntityManagerForSolutionsImpl());
		// This is the solution-aware authorization whose canEdit decides per edit layer (app, plg,
		// ext) and applies the layer-level rule through the LayerLevelManager bound just below.
		ObjectContainer.registerInstance(GOTEntityAuthorizationManager.class,
				new GOTEntityAuthorizationManagerForSolutionsImpl());
		ObjectContainer.registerInstance(GOTLocator.class, new LayeredGOTLocatorImpl());
		ObjectContainer.registerInstance(LayerLevelManager.class, new LayerLevelManagerImpl());
		ObjectContainer.registerInstance(LayeredEntityManager.class, new LayeredEntityManagerImpl());
		ObjectContainer.registerInstance(LayeredGOTEntityManager.class, new LayeredGOTEntityManagerForSolutionsImpl());
		ObjectContainer.registerInstance(LayerAuthorizationManager.class, new SourceBasedLayerAuthorizationManagerImpl());
		ObjectContainer.registerInstance(LayerFactory.class, new LayerFactoryImpl());
		ObjectContainer.registerInstance(LayerService.class, new LayerServiceImpl());
		ObjectContainer.registerInstance(LayerSerializer.class, new LayerSerializerImpl());
		ObjectContainer.registerInstance(LayerSourcePacker.class, new LayerSourcePackerImpl());

		// designer中用到的
		ObjectContainer.registerInstance(ComponentDataTypeService.class, new ComponentDataTypeServiceImpl());
		// These services are constructed with no arguments before the database block, so their
		// constructors run before any Database is registered.
		ObjectContainer.registerInstance(CodeService.class, new CodeServiceImpl());
		ObjectContainer.registerInstance(DatabaseService.class, new DatabaseServiceImpl());
		ObjectContainer.registerInstance(ResolverService.class, new ResolverServiceImpl());
		ObjectContainer.registerInstance(SVNService.class, new SVNServiceImpl());
		ObjectContainer.registerInstance(GOTService.class, new GOTServiceImpl());
		ObjectContainer.registerInstance(ModuleService.class, new ModuleServiceImpl());
		ObjectContainer.registerInstance(KettleService.class, new KettleServiceImpl());

		// database
		File containerDir = ObjectContainer.getInstance(DravedorEnvironment.class).getContainerDir();
		// java.io.File joins a child path with a leading slash under the parent, so this reads
		// WEB-INF/config/DataArea.xml inside the container directory.
		Document dataAreaDocument = FileUtils.readFileToDocument(new File(containerDir, "/WEB-INF/config/DataArea.xml"));
		// XPath relative to the root element: the property named
		// dravedor.framework.data.dev_data_area under general-configuration, whose text is the
		// data area name.
		String dataAreaxPath = "./general-configuration/property[@name='dravedor.framework.data.dev_data_area']";
		// dom4j's selectSingleNode returns null when nothing matches, so a missing property fails
		// here with a NullPointerException rather than a configuration message.
		String dataAreaName = dataAreaDocument.getRootElement().selectSingleNode(dataAreaxPath).getText();
		// The name selects the per-area file; a name of dev, for example, loads
		// WEB-INF/config/dataArea/dataArea.dev.xml under the container directory.
		Document dataAreaConfDocument = FileUtils.readFileToDocument(
				new File(containerDir, String.format("/WEB-INF/config/dataArea/dataArea.%s.xml", dataAreaName)));
		Element rootEle = dataAreaConfDocument.getRootElement();
		Element hibernateConfElement = (Element) rootEle.selectSingleNode("./hibernate-configuration/session-factory");
		// The url, username and password come from the Hibernate session-factory block; each uses
		// the pattern ./property[@name='...'] with String.format filling in the property name. A
		// missing one fails the same way as above.
		String jdbcUrl = hibernateConfElement.selectSingleNode(String.format("./property[@name='%s']", "hibernate.connection.url")).getText();
		String jdbcUsername = hibernateConfElement.selectSingleNode(String.format("./property[@name='%s']", "hibernate.connection.username"))
				.getText();
		String jdbcPassword = hibernateConfElement.selectSingleNode(String.format("./property[@name='%s']", "hibernate.connection.password"))
				.getText();
		// DesignerServer.db_ignoreRegexs is read at this moment, so its value must be set before
		// start runs this method.
		ObjectContainer.registerInstance(Database.class, DatabaseFactory.createDatabase(jdbcUrl, jdbcUsername, jdbcPassword, DesignerServer.db_ignoreRegexs));
		// DesignerServer.stop later fetches this Database from the container and closes it.
		ObjectContainer.registerInstance(Datadictionary.class, new DesignerDatadictionaryImpl());

		// others
		ObjectContainer.registerInstance(SolutionGOTIdGenerator.class, new SolutionGOTIdGeneratorImpl());
		// Solutions, plugins and extensions each get their own id generator, definer, factory and
		// source-based authorization manager under separate interface types, so the three kinds
		// never share an instance.
		ObjectContainer.registerInstance(SolutionDefiner.class, new SolutionDefinerV1Impl());
		ObjectContainer.registerInstance(SolutionSerializer.class, new SolutionSerializerImpl());
		ObjectContainer.registerInstance(SolutionSourcePacker.class, new SolutionSourcePackerImpl());
		ObjectContainer.registerInstance(SolutionFactory.class, new SolutionFactoryImpl());
		ObjectContainer.registerInstance(SolutionAuthorizationManager.class, new SourceBasedSolutionAuthorizationManagerImpl());
		ObjectContainer.registerInstance(SolutionService.class, new SolutionServiceImpl());

		ObjectContainer.registerInstance(SolutionPluginGOTIdGenerator.class, new SolutionPluginGOTIdGeneratorImpl());
		ObjectContainer.registerInstance(SolutionPluginDefiner.class, new SolutionPluginDefinerImpl());
		ObjectContainer.registerInstance(SolutionPluginFactory.class, new SolutionPluginFactoryImpl());
		ObjectContainer.registerInstance(SolutionPluginAuthorizationManager.class, new SourceBasedSolutionPluginAuthorizationManagerImpl());

		ObjectContainer.registerInstance(SolutionExtensionGOTIdGenerator.class, new SolutionExtensionGOTIdGeneratorImpl());
		ObjectContainer.registerInstance(SolutionExtensionDefiner.class, new SolutionExtensionDefinerV1Impl());
		ObjectContainer.registerInstance(SolutionExtensionSerializer.class, new SolutionExtensionSerializerImpl());
		ObjectContainer.registerInstance(SolutionExtensionSourcePacker.class, new SolutionExtensionSourcePackerImpl());
		ObjectContainer.registerInstance(SolutionExtensionFactory.class, new SolutionExtensionFactoryImpl());
		ObjectContainer.registerInstance(SolutionExtensionAuthorizationManager.class,
				new SourceBasedSolutionExtensionAuthorizationManagerImpl());

	}

	public static void init() {

	}

}
