/*
 * Maps ERP entities (forms, form data sources, reports and data types) to classes found through
 * the layered class locator, creates instances through ObjectContainer.newLayeredInstance, and
 * derives entity type, simple and full names, hosting layer and hosting solution from class
 * packages, entity ids and entity names. Forms are the only instances kept: getFormById stores
 * them in a map that clearFormsCache and clearFormCache empty. A name or id containing a dot is
 * treated as a solution entity, and the text before its last dot names the solution. The layer
 * names "app", "plg" and "ext" decide how package paths are built. When a data source class
 * created in "plg" is not found, getFormDataSource generates a CGLIB subclass of the plugin's own
 * data source class under the expected name.
 */
package dravedor.erp.gotmodel.core;

import dravedor.erp.framework.core.ClassLoaderManager;
import dravedor.erp.framework.core.LayerAppClassLoader;
import dravedor.erp.framework.core.LayerClassLoader;
import dravedor.erp.framework.core.LayerClassLocator;
import dravedor.erp.framework.core.LayerClassType;
import dravedor.erp.framework.core.LayerDefination;
import dravedor.erp.framework.core.LayerDefinationManager;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.core.plugin.SolutionPluginConstants;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.datatype.DravedorComponent;
import dravedor.erp.gotmodel.datatype.DravedorDecimal;
import dravedor.erp.gotmodel.datatype.DravedorString;
import dravedor.erp.gotmodel.form.DravedorForm;
import dravedor.erp.gotmodel.form.datasource.FormDataSource;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_Entity;
import dravedor.erp.gotmodel.gotnode.GOT_Form;
import dravedor.erp.gotmodel.report.DravedorReport;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.cglib.beans.BeanGenerator;
import net.sf.cglib.core.NamingPolicy;
import net.sf.cglib.core.Predicate;

import org.dom4j.Element;

public class LayeredGOTEntityManagerForSolutionsImpl implements LayeredGOTEntityManager {
    /**
     * Initialized forms keyed by form id. An entry stays until one of the clear methods removes
     * it, so repeated lookups return the same form instance.
     */
    private Map<String, DravedorForm> mapForms = new HashMap<String, DravedorForm>();

    @Override
    public EntityType getEntityType(Class<?> entityClass) {
        // Works out the type from the package segment that names the entity kind, and returns null
        // for a null class.
        if (entityClass == null) return null;

        String entityName = entityClass.getSimpleName();
        String packageName = entityClass.getPackage().getName();
        // 去掉包名末尾的".实体简称"部分
        if (entityName.startsWith("Form_")) {
            // Form and report classes sit one package deeper, in a package named after the form.
            // For class Form_Sales in package x.forms.Sales the cut is length minus 10 plus 5
            // minus 1, which removes the 6 characters ".Sales" and leaves x.forms.
            packageName = packageName.substring(0, packageName.length() - entityName.length() + "Form_".length() - 1);
        } else if (entityName.startsWith("Report_")) {
            packageName = packageName.substring(0, packageName.length() - entityName.length() + "Report_".length() - 1);
        }
        // Takes the last package segment. If there is no dot, lastIndexOf gives -1 and the whole
        // package name is used.
        String entityTypeSection = packageName.substring(packageName.lastIndexOf(".") + 1,
                packageName.length());
        if ("tables".equals(entityTypeSection)) {
            return EntityType.Table;
        } else if ("classes".equals(entityTypeSection)) {
            return EntityType.Class;
        } else if ("forms".equals(entityTypeSection)) {
            return EntityType.Form;
        } else if ("reports".equals(entityTypeSection)) {
            return EntityType.Report;
        } else if ("datatypes".equals(entityTypeSection)) {
            return EntityType.DataType;
        } else if ("enums".equals(entityTypeSection)) {
            return EntityType.Enum;
        } else if ("menuitems".equals(entityTypeSection)) {
            return EntityType.MenuItem;
        }
        // An unrecognized segment gives null here, whereas the id-based overload throws.
        return null;
    }

    @Override
    public EntityType getEntityType(String entityId) {
        String simpleEntityId = entityId;
        // Solution ids carry a solution prefix, so only the part after the last dot holds the
        // numeric type code.
        if(this.isSolutionEntityId(entityId)) {
            simpleEntityId = entityId.substring(entityId.lastIndexOf(".") + 1, entityId.length());
        }

        // The first two characters are the type code. An id shorter than two characters makes
        // substring throw.
        String typePrefix = simpleEntityId.substring(0, 2);
        if ("10".equals(typePrefix)) {
            return EntityType.Enum;
        } else if ("20".equals(typePrefix)) {
            return EntityType.DataType;
        } else if ("30".equals(typePrefix)) {
            return EntityType.Table;
        } else if ("40".equals(typePrefix)) {
            return EntityType.Form;
        } else if ("50".equals(typePrefix)) {
            return EntityType.MenuItem;
        } else if ("60".equals(typePrefix)) {
            return EntityType.Menu;
        } else if ("73".equals(typePrefix)) {
            return EntityType.Report;
        } else if ("80".equals(typePrefix)) {
            return EntityType.Class;
        }
        // An unknown code is reported as a WARN-type ERPException rather than returned as null.
        throw new ERPException(ERPExceptionType.WARN, "entityId对应的EntityType不存在：" + entityId);
    }

    @Override
    public String getEntityHostingLayer(EntityType entityType, String entityName) {
        // 从当前层的LayerDefination开始向下遍历
        LayerDefinationManager layerManager = ObjectContainer.getInstance(LayerDefinationManager.class);
        LayerDefination currentLayer = layerManager.getCurrentLayer();
        // Searches from the current layer downward and returns the first layer that has a file for
        // the entity.
        while (currentLayer != null) {
            if (currentLayer.getEntityFile(entityType, entityName) != null) {
                return currentLayer.getLayerName();
            }

            String lowerLayerName = currentLayer.getLowerLayer();
            // The sentinel name ends the walk before it would be looked up as a real layer. The
            // same sentinel is returned whether the chain ends this way or getLayer yields null.
            if (lowerLayerName.equals("Dravedor_ERP_No_More_Layer")) {
                return "Dravedor_ERP_No_More_Layer";
            }
            currentLayer = layerManager.getLayer(lowerLayerName);
        }

        return "Dravedor_ERP_No_More_Layer";
    }

    @Override
    public DravedorForm getFormById(String formId) {
        return getFormById(formId, false);
    }

    @Override
    public DravedorForm getFormById(String formId, boolean ignoreCache) {
        // With ignoreCache set, the lookup still runs and its result replaces any cached entry for
        // the id.
        if (ignoreCache == false && mapForms.containsKey(formId)) {
            return mapForms.get(formId);
        }

        // 1.获取层次最高的对应的Form的类
        String formName = ObjectContainer.getInstance(GOTManager.class)
                .getForm(formId).getName();
        LayerClassLocator classLocator = ObjectContainer.getInstance(LayerClassLocator.class);
        // Resolves the class from the highest layer that defines this form name, so a higher
        // layer's form overrides a lower one.
        Class<?> formClass = classLocator.getLayerClass(LayerClassType.Form, formName);

        // 2.创建Form并返回
        DravedorForm form = (DravedorForm) ObjectContainer.newLayeredInstance(formClass);
        // init runs before the form is cached, so every cached form is already initialized.
        form.init();
        mapForms.put(formId, form);
        return form;
    }

    @Override
    public <T extends DravedorForm> T getFormById(Class<T> cls, String formId) {
        // Goes through the cached lookup. cast throws ClassCastException if the form is not of the
        // requested class.
        return cls.cast(getFormById(formId));
    }

    @Override
    public DravedorForm getFormByName(String formName) {
        // Turns the name into an id so the lookup shares the id-keyed cache.
        String formId = ObjectContainer.getInstance(GOTManager.class)
                .getEntityByName(GOT_Form.class, formName).getId();
        return getFormById(formId);
    }

    @Override
    public void clearFormsCache() {
        mapForms.clear();
    }

    @Override
    public FormDataSource getFormDataSource(String formName, String datasourceName) {
        GOT_Form formEntity =
                ObjectContainer.getInstance(GOTManager.class).getEntityByName(GOT_Form.class, formName);
        GOT_Form.FormDataSource formDataSourceNode = formEntity
                .getFormDataSourceByName(datasourceName);

        // 1.获取全称类名
        //1.1获取Form的类名
        String formSimpleName = getEntitySimpleName(formName);
        String datasourceSimpleName = getEntitySimpleName(datasourceName);
        // The hosting layer becomes a package segment of the data source class name.
        String formHostingLayer = this.getEntityHostingLayer(EntityType.Form, formName);
        String formDataSourceFullClassName = null;
        // Qualified form names use the owning solution as the base package instead of
        // dravedor.erp.
        if (isSolutionEntityName(formName)) {
            String basePackage;
            // A form created in the plugin layer takes its plugin name from the id. If an
            // extension layer modified it, those classes live under the plugin's owning solution,
            // not under the plugin package.
            if ("plg".equals(formEntity.getCreatedLayer())) {
                String solutionPluginName = this.getEntityHostingSolution(formEntity.getId());
                if ("ext".equals(formEntity.getModifiedLayer())) {
                    SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class)
                            .getSolutionPlugin(solutionPluginName);
                    basePackage = solutionPluginDefinition.getSolutionName();
                } else {
                    basePackage = solutionPluginName;
                }
            } else {
                basePackage = getEntityHostingSolution(formEntity.getId());
            }
            // For example, base package s, layer app, form s.Sales and data source Lines give
            // s.layers.app.forms.Sales.datasource.Form_Sales_DataSource_Lines, because
            // getEntitySimpleName strips the "s." prefix.
            formDataSourceFullClassName =
                    String.format("%s.layers.%s.forms.%s.datasource.Form_%s_DataSource_%s",
                            basePackage, formHostingLayer,
                            formSimpleName, formSimpleName, datasourceSimpleName);
        } else {
            // For example, form "Form_Sales", data source "Lines" and hosting layer L give
            // "dravedor.erp.layers.L.forms.Sales.datasource.Form_Sales_DataSource_Lines".
            formDataSourceFullClassName =
                    String.format("dravedor.erp.layers.%s.forms.%s.datasource.Form_%s_DataSource_%s",
                            formHostingLayer,
                            formSimpleName, formSimpleName, datasourceSimpleName);
        }
        Class<?> datasourceClass;

        try {
            // 2.加载Form数据源的类
            datasourceClass = ObjectContainer.getInstance(LayerClassLocator.class)
                    .getLayerClass(formDataSourceFullClassName);
        } catch (ERPException e) {
            // Recovery is attempted only when the class was missing and the data source was
            // created in the plugin layer. Every other failure propagates unchanged.
            if (e.getCause() instanceof ClassNotFoundException == false || "plg".equals(formDataSourceNode.getCreatedLayer()) == false) {
                throw e;
            }

            // A plugin-created data source id must hold the plugin name before a dot, because the
            // plugin name is taken from that prefix.
            if (formDataSourceNode.getId().contains(".") == false) {
                throw new ERPException(String.format("Form【%s】数据源【%s】编号【%s】格式错误，数据源为插件层创建，但编号不存在插件编号信息",
                        formEntity.getId(),
                        datasourceName,
                        formDataSourceNode.getId()), e);
            }
            // Only data sources last modified in the plugin layer are rebuilt. Other
            // plugin-created ones reach the not-implemented error.
            if ("plg".equals(formDataSourceNode.getModifiedLayer())) {
                String solutionPluginName = formDataSourceNode.getId().substring(0, formDataSourceNode.getId().lastIndexOf("."));
                SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class)
                        .getSolutionPlugin(solutionPluginName);
                // The plugin's own form file is read so the class name uses the names the plugin
                // declared, which need not match the current model's names.
                File solutionPluginFormEntityFile = solutionPluginDefinition.getEntityFile(formEntity.getId());
                if (solutionPluginFormEntityFile == null) {
                    throw new ERPException(String.format("方案插件【%s】不存在Form【%s】",
                            solutionPluginName,
                            formEntity.getName()), e);
                }
                Element solutionPluginFormElement = FileUtils.readFileToDocument(solutionPluginFormEntityFile).getRootElement();
                // Finds the data source element by id among the form's FormDataSources children.
                Element solutionPluginFormDataSourceElement = (Element) solutionPluginFormElement.selectSingleNode(String.format("./FormDataSources/FormDataSource[@id='%s']",
                        formDataSourceNode.getId()));
                if (solutionPluginFormDataSourceElement == null) {
                    throw new ERPException(String.format("方案插件【%s】Form【%s】数据源【%s】不存在",
                            solutionPluginName,
                            formEntity.getName(),
                            formDataSourceNode.getId(),
                            formDataSourceNode.getName()), e);
                }
                try {
                    String solutionPluginFormName = solutionPluginFormElement.attributeValue("name");
                    String solutionPluginFormDataSourceName = solutionPluginFormDataSourceElement.attributeValue("name");
                    // The plugin compiles its data source under the plg layer package of the
                    // plugin itself.
                    String solutionPluginFormDataSourceClassName =
                            String.format("%s.layers.plg.forms.%s.datasource.Form_%s_DataSource_%s",
                                    solutionPluginName,
                                    getEntitySimpleName(solutionPluginFormName),
                                    getEntitySimpleName(solutionPluginFormName),
                                    getEntitySimpleName(solutionPluginFormDataSourceName));
                    // Loads through the plugin's app class loader in the plg layer, where the
                    // plugin's classes are visible.
                    LayerClassLoader solutionPluginLayerClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class)
                            .getLayerClassLoader("plg");
                    LayerAppClassLoader solutionPluginClassLoader = solutionPluginLayerClassLoader.getAppClassLoader(solutionPluginName);
                    Class<?> solutionPluginFormDataSourceClass = solutionPluginClassLoader.loadClass(solutionPluginFormDataSourceClassName);
                    LayerClassLoader solutionLayerClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class)
                            .getLayerClassLoader("app");
                    solutionLayerClassLoader.getAppClassLoader(solutionPluginDefinition.getSolutionName());
                    // The subclass is defined in the plugin's loader so that it can see its
                    // superclass.
                    final BeanGenerator generator = new BeanGenerator();
                    generator.setClassLoader(solutionPluginClassLoader);
                    generator.setSuperclass(solutionPluginFormDataSourceClass);
                    // 生成的代理类使用原数据源的全称类名
                    NamingPolicy predefinedPolicy = new NamingPolicy() {
                        private String proxyClassName;

                        // Ignores every argument and returns the fixed name, so the generated
                        // class takes the class name that the first lookup expected.
                        public String getClassName(String prefix, String source, Object key, Predicate names) {
                            return proxyClassName;
                        }

                        // Returns this so the anonymous class can be configured inline, since it
                        // cannot declare a constructor that takes arguments.
                        private NamingPolicy setProxyClassName(String proxyClassName) {
                            this.proxyClassName = proxyClassName;
                            return this;
                        }
                    }.setProxyClassName(formDataSourceFullClassName);
                    generator.setNamingPolicy(predefinedPolicy);
                    // createClass defines the subclass without instantiating it. The shared
                    // newLayeredInstance call below creates the instance.
                    datasourceClass = (Class<?>) generator.createClass();
                } catch (ClassNotFoundException ex) {
                    // Wraps a missing plugin class so callers see only ERPException.
                    throw new ERPException(ex);
                }
            } else {
                throw new ERPException("功能暂未实现");
            }
        }


        // 3.创建FormDataSource并返回
        return (FormDataSource) ObjectContainer.newLayeredInstance(datasourceClass);
    }

    @Override
    public DravedorReport getReport(String reportName) {
        LayerClassLocator classLocator = ObjectContainer.getInstance(LayerClassLocator.class);
        // Reports are not cached, so each call builds a new instance from the highest layer's
        // class.
        Class<?> reportClass = classLocator.getLayerClass(LayerClassType.Report, reportName);

        // 创建Report并返回
        return (DravedorReport) ObjectContainer.newLayeredInstance(reportClass);
    }


    @Override
    public DravedorString getStringDataType(String dataTypeName) {
        // All three data type getters share this lookup and differ only in the cast, which throws
        // if the named type has another base class.
        Class<?> clsDataType = getDataTypeClass(dataTypeName);

        return (DravedorString) ObjectContainer.newLayeredInstance(clsDataType);
    }


    @Override
    public DravedorDecimal getDecimalDataType(String dataTypeName) {
        Class<?> clsDataType = getDataTypeClass(dataTypeName);

        return (DravedorDecimal) ObjectContainer.newLayeredInstance(clsDataType);
    }


    @Override
    public DravedorComponent getComponentDataType(String dataTypeName) {
        Class<?> clsDataType = getDataTypeClass(dataTypeName);

        return (DravedorComponent) ObjectContainer.newLayeredInstance(clsDataType);
    }


    private Class<?> getDataTypeClass(String dataTypeName) {
        // 获取DataType的类并返回
        LayerClassLocator classLocator = ObjectContainer.getInstance(LayerClassLocator.class);
        // Layer resolution picks the highest layer that defines the data type.
        return classLocator.getLayerClass(LayerClassType.DataType, dataTypeName);
    }

    @Override
    public void clearFormCache(String formId) {
        // Drops one form so that the next getFormById rebuilds it. Other cached forms are kept.
        mapForms.remove(formId);
    }

    @Override
    public boolean isSolutionEntityId(String entityId) {
        // Both conditions are needed. "sol.30001234" (12 characters, with a dot) counts as a
        // solution id, while a 7-character id with a dot does not.
        if (entityId.length() > 8
                && entityId.contains(".")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSolutionEntityName(String entityName) {
        // Unlike ids, names have no length rule, so any dot marks a solution name.
        if (entityName.contains(".")) {
            return true;
        }
        return false;
    }

    @Override
    public String getEntitySimpleName(EntityType entityType, String entityId) {
        // 1.通过抽象Solution层的编号获取名称
        GOTManager gotManager = ObjectContainer.getInstance(GOTManager.class);
        // The name comes from the model entity, so the id must exist in GOTManager.
        GOT_Entity entity = gotManager.getEntity(entityId);
        String entityName = entity.getName();

        // Whether the name is qualified is judged from the id's form, not from the name itself.
        if (isSolutionEntityId(entityId)) {
            return entityName.substring(entityName.lastIndexOf(".") + 1, entityName.length());
        } else {
            return entityName;
        }
    }

    @Override
    public String getEntitySimpleName(String entityName) {
        // Because the test is > 0, a name with a leading dot is not treated as qualified. A
        // qualified name returns what follows its last dot without prefix stripping, so "s.Sales"
        // gives "Sales" and "Form_Sales" also gives "Sales".
        if (entityName.indexOf(".") > 0) {
            return entityName.substring(entityName.lastIndexOf(".") + 1, entityName.length());
        }
        if (entityName.startsWith("DataType_")) {
            entityName = entityName.substring("DataType_".length());
        } else if (entityName.startsWith("Form_")) {
            entityName = entityName.substring("Form_".length());
        } else if (entityName.startsWith("Report_")) {
            entityName = entityName.substring("Report_".length());
        }
        return entityName;
    }

    @Override
    public String getEntityHostingSolution(String entityId) {
        // An id without a dot makes lastIndexOf return -1, and substring then throws.
        return entityId.substring(0, entityId.lastIndexOf("."));
    }


    @Override
    public String getEntityHostingSolutionByName(String entityName) {
        // Same rule as the id version, applied to the name's prefix.
        return entityName.substring(0, entityName.lastIndexOf("."));
    }

    private String getEntityHostingLayer(Class<?> entityClass) {
        // Reads the segment after the last ".layers."; for example, package
        // s.layers.ext.forms.Sales gives ext.
        String packageName = entityClass.getPackage().getName();
        int layerStart = packageName.lastIndexOf(".layers.") + ".layers.".length();
        return packageName.substring(layerStart, packageName.indexOf(".", layerStart));
    }

    /**
     * 获取实体完整名称
     *
     * @param entityClass 实体对象类
     */
    @Override
    public String getEntityName(Class<?> entityClass) {
        String entitySimpleName = null;
        String entityClassName = entityClass.getSimpleName();

        // Strips the class-name prefix so that what remains matches the entity's own name.
        if (entityClassName.startsWith("DataType_")) {
            entitySimpleName = entityClassName.substring("DataType_".length());
        } else if (entityClassName.startsWith("Form_")) {
            entitySimpleName = entityClassName.substring("Form_".length());
        } else if (entityClassName.startsWith("Report_")) {
            entitySimpleName = entityClassName.substring("Report_".length());
        } else if (entityClassName.startsWith("MenuItem_")) {
            entitySimpleName = entityClassName.substring("MenuItem_".length());
        } else {
            entitySimpleName = entityClassName;
        }

        //处理由CGLIB加入后缀名的情况
        if (entitySimpleName.endsWith(SolutionPluginConstants.TABLE_CLASS_PROXY_SUFFIX)) {
            // A CGLIB proxy class carries an extra suffix, which is removed so the proxy maps to
            // the same entity as its superclass.
            entitySimpleName = entitySimpleName.substring(0, entitySimpleName.length() - SolutionPluginConstants.TABLE_CLASS_PROXY_SUFFIX.length());
        }

        EntityType entityType = getEntityType(entityClass);
        String hostingLayer = this.getEntityHostingLayer(entityClass);
        // Solution and plugin layer classes are named by the package before ".layers." plus the
        // simple name, so package s.layers.app.tables with class Cust gives "s.Cust".
        if (("app".equals(hostingLayer)) || "plg".equals(hostingLayer)) {
            String packageName = entityClass.getPackage().getName();
            String solutionEntityPrefix = packageName.substring(0, packageName.indexOf(".layers."));
            return solutionEntityPrefix + "." + entitySimpleName;
        } else if ("ext".equals(hostingLayer)) {
            String packageName = entityClass.getPackage().getName();
            String solutionEntityPrefix = packageName.substring(0, packageName.indexOf(".layers."));
            // An extension class's package names only the extending solution, so the entity is
            // found by scanning every entity of this type that ends with the simple name and was
            // last modified in ext.
            Collection<GOT_Entity> entitys = ObjectContainer.getInstance(GOTManager.class).getEntitys(entityType);
            for (GOT_Entity entity : entitys) {
                if (entity.getName().endsWith("." + entitySimpleName)
                        && "ext".equals(entity.getModifiedLayer())) {
                    String solutionName = null;
                    // A plugin-created entity belongs to the solution that owns the plugin, so
                    // that solution is compared against the package prefix.
                    if ("plg".equals(entity.getCreatedLayer())) {
                        String solutionPluginName = entity.getName().substring(0, entity.getName().lastIndexOf("."));
                        SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class)
                                .getSolutionPlugin(solutionPluginName);
                        solutionName = solutionPluginDefinition.getSolutionName();
                    } else if ("app".equals(entity.getCreatedLayer())
                            || "ext".equals(entity.getCreatedLayer())) {
                        solutionName = entity.getName().substring(0, entity.getName().lastIndexOf("."));
                    }
                    if (solutionEntityPrefix.equals(solutionName)) {
                        return entity.getName();
                    }

                }
            }
            // Returns null when no ext-modified entity matches the package's solution.
            return null;
        }
        // Classes from other layers are named by their bare simple name.
        return entitySimpleName;
    }
}
