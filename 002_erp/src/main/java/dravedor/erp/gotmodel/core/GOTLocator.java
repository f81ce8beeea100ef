package dravedor.erp.gotmodel.core;

import java.io.File;
import java.util.Map;

/**
 * 实体xml文件定位
 */
public interface GOTLocator {

    /**
     * 当前层可见的某类实体的xml文件，key为实体名称
     */
    Map<String, File> getEntityFiles(EntityType entityType);
}
