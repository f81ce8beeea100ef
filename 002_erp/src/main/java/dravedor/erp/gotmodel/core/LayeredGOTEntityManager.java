/*
 * Contract for finding entities across layers and solutions and for producing form, report and
 * data-type instances. GOTModelManager registers LayeredGOTEntityManagerForSolutionsImpl under
 * this interface and calls clearFormsCache on it before removing it.
 */
package dravedor.erp.gotmodel.core;

import dravedor.erp.gotmodel.datatype.DravedorComponent;
import dravedor.erp.gotmodel.datatype.DravedorDecimal;
import dravedor.erp.gotmodel.datatype.DravedorString;
import dravedor.erp.gotmodel.form.DravedorForm;
import dravedor.erp.gotmodel.form.datasource.FormDataSource;
import dravedor.erp.gotmodel.report.DravedorReport;

/**
 * 分层的实体管理：实体类型、名称、所在层与方案，以及表单、报表、数据类型实例的获取
 */
public interface LayeredGOTEntityManager {

    /**
     * GOTHelper.getEntityId pairs this with getEntityName(Class) to pick the kind and name of the
     * loaded entity behind a layer class.
     */
    EntityType getEntityType(Class<?> entityClass);

    EntityType getEntityType(String entityId);

    String getEntityHostingLayer(EntityType entityType, String entityName);

    DravedorForm getFormById(String formId);

    DravedorForm getFormById(String formId, boolean ignoreCache);

    <T extends DravedorForm> T getFormById(Class<T> cls, String formId);

    DravedorForm getFormByName(String formName);

    /**
     * GOTModelManager.destroyModel calls this while tearing down the model.
     */
    void clearFormsCache();

    void clearFormCache(String formId);

    FormDataSource getFormDataSource(String formName, String datasourceName);

    DravedorReport getReport(String reportName);

    DravedorString getStringDataType(String dataTypeName);

    DravedorDecimal getDecimalDataType(String dataTypeName);

    DravedorComponent getComponentDataType(String dataTypeName);

    boolean isSolutionEntityId(String entityId);

    boolean isSolutionEntityName(String entityName);

    String getEntitySimpleName(EntityType entityType, String entityId);

    String getEntitySimpleName(String entityName);

    String getEntityHostingSolution(String entityId);

    String getEntityHostingSolutionByName(String entityName);

    String getEntityName(Class<?> entityClass);
}
