/*
 * Resolves entity kinds two ways: from an id's leading digits, and from a layer class to the id of
 * the loaded entity with the same name. The second path needs LayeredGOTEntityManager and an
 * initialized GOTManager in ObjectContainer.
 */
package dravedor.erp.gotmodel.core;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_Entity;

/**
 * 实体编号与实体类型
 */
public class GOTHelper {

    /**
     * 实体编号（方案实体为“方案名.编号”）的前两位数字决定实体类型，无法识别时返回null
     */
    public static EntityType getEntityType(String entityId) {
        // Only the part after the last dot counts; with no dot lastIndexOf gives -1 and the whole
        // id is kept, e.g. "sales.3001" gives "3001", prefix "30", Table.
        String simpleEntityId = entityId.substring(entityId.lastIndexOf(".") + 1);
        // Ids shorter than two characters switch on the empty string, which falls to default and
        // returns null instead of throwing.
        switch (simpleEntityId.length() < 2 ? "" : simpleEntityId.substring(0, 2)) {
            case "10": return EntityType.Enum;
            case "20": return EntityType.DataType;
            case "30": return EntityType.Table;
            case "40": return EntityType.Form;
            case "50": return EntityType.MenuItem;
            case "60": return EntityType.Menu;
            case "73": return EntityType.Report;
            case "80": return EntityType.Class;
            default: return null;
        }
    }

    /**
     * 层控制类（表、表单、数据类型等）对应实体的编号，不存在时返回null
     */
    public static String getEntityId(Class<?> entityClass) {
        LayeredGOTEntityManager entityManager = ObjectContainer.getInstance(LayeredGOTEntityManager.class);
        String entityName = entityManager.getEntityName(entityClass);
        // Linear scan of that kind's entities, returning the first whose name equals the class's
        // entity name.
        for (GOT_Entity entity : ObjectContainer.getInstance(GOTManager.class).getEntitys(entityManager.getEntityType(entityClass))) {
            if (entity.getName().equals(entityName)) {
                return entity.getId();
            }
        }
        return null;
    }
}
