/*
 * Loads every entity kind through the registered GOTLocator, parses each file with dom4j and turns
 * its root element into a GOT_Form, GOT_Table, GOT_DataType or plain GOT_Entity. Entities are
 * indexed twice: by id across all kinds, and by name within each kind. initialize fills both
 * indexes as local maps and assigns the fields only at the end, so a failure part-way leaves the
 * previous model in place.
 */
package dravedor.erp.gotmodel.gotnode;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTLocator;

import java.io.File;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * 通过GOTLocator读取各类实体文件，按编号及各类实体的名称索引
 */
public class GOTManagerImpl implements GOTManager {

    /**
     * Id index over all kinds; when two kinds share an id, the entity read last, in EntityType
     * order, wins.
     */
    private Map<String, GOT_Entity> entitys = new HashMap<String, GOT_Entity>();

    /**
     * Name index per kind; after initialize every kind has a map here, empty when it has no files.
     */
    private Map<EntityType, Map<String, GOT_Entity>> entityNames = new EnumMap<EntityType, Map<String, GOT_Entity>>(EntityType.class);

    @Override
    public void initialize() {
        Map<String, GOT_Entity> newEntitys = new HashMap<String, GOT_Entity>();
        Map<EntityType, Map<String, GOT_Entity>> newEntityNames = new EnumMap<EntityType, Map<String, GOT_Entity>>(EntityType.class);
        GOTLocator gotLocator = ObjectContainer.getInstance(GOTLocator.class);
        for (EntityType entityType : EntityType.values()) {
            Map<String, GOT_Entity> names = new LinkedHashMap<String, GOT_Entity>();
            for (File entityFile : gotLocator.getEntityFiles(entityType).values()) {
                // A read or parse error throws ERPException from readFileToDocument and aborts the
                // whole load.
                GOT_Entity entity = createEntity(entityType, FileUtils.readFileToDocument(entityFile).getRootElement());
                newEntitys.put(entity.getId(), entity);
                names.put(entity.getName(), entity);
            }
            newEntityNames.put(entityType, names);
        }
        entitys = newEntitys;
        entityNames = newEntityNames;
    }

    private GOT_Entity createEntity(EntityType entityType, Element element) {
        switch (entityType) {
            case Form: return new GOT_Form(element);
            case Table: return new GOT_Table(element);
            case DataType: return new GOT_DataType(element);
            default: return new GOT_Entity(element);
        }
    }

    @Override
    public GOT_Entity getEntity(String entityId) {
        return entitys.get(entityId);
    }

    @Override
    public <T extends GOT_Entity> T getEntity(Class<T> entityClass, String entityId) {
        // Class.cast throws ClassCastException when the id belongs to another class, e.g. asking
        // for GOT_Table with a form's id; an unknown id gives null.
        return entityClass.cast(entitys.get(entityId));
    }

    /**
     * 各类实体中名称相同且为entityClass的实体，不存在时返回null
     */
    @Override
    public <T extends GOT_Entity> T getEntityByName(Class<T> entityClass, String entityName) {
        // Kinds are searched in EntityType order and the first same-named entity of the requested
        // class wins, so a table and a form sharing a name are told apart by entityClass.
        for (Map<String, GOT_Entity> names : entityNames.values()) {
            GOT_Entity entity = names.get(entityName);
            if (entityClass.isInstance(entity)) {
                return entityClass.cast(entity);
            }
        }
        return null;
    }

    @Override
    public Collection<GOT_Entity> getEntitys(EntityType entityType) {
        return entityNames.get(entityType).values();
    }

    @Override
    public GOT_Form getForm(String formId) {
        return getEntity(GOT_Form.class, formId);
    }

    @Override
    public GOT_Table getTable(String tableId) {
        return getEntity(GOT_Table.class, tableId);
    }

    @Override
    public GOT_DataType getDataType(String dataTypeId) {
        return getEntity(GOT_DataType.class, dataTypeId);
    }
}
