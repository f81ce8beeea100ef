/*
 * Pairs a data area's name with its parsed configuration. Both are fixed at construction, and
 * DataAreaManagerImpl takes the name from the file name.
 */
package dravedor.erp.framework.data;

import dravedor.erp.framework.core.Configuration;

/**
 * 账套：名称及其配置文件dataArea.&lt;名称&gt;.xml
 */
public class DataArea {

    private String name;

    private Configuration configuration;

    public DataArea(String name, Configuration configuration) {
        this.name = name;
        this.configuration = configuration;
    }

    public String getName() {
        return name;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
