/*
 * Read side of the loaded entity model, looked up by id, by name or by kind; lookups need
 * initialize to have loaded the files first.
 */
package dravedor.erp.gotmodel.gotnode;

import dravedor.erp.gotmodel.core.EntityType;

import java.util.Collection;

/**
 * 运行时的实体模型：启动时读取当前层可见的全部实体xml文件
 */
public interface GOTManager {

    void initialize();

    GOT_Entity getEntity(String entityId);

    <T extends GOT_Entity> T getEntity(Class<T> entityClass, String entityId);

    <T extends GOT_Entity> T getEntityByName(Class<T> entityClass, String entityName);

    Collection<GOT_Entity> getEntitys(EntityType entityType);

    GOT_Form getForm(String formId);

    GOT_Table getTable(String tableId);

    GOT_DataType getDataType(String dataTypeId);
}
