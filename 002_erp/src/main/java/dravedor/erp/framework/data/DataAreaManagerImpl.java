/*
 * Reads the default data area name and every dataArea.<name>.xml configuration once, at
 * construction. On each call it resolves the current data area by checking the thread-local
 * property first, then the HTTP session attribute, then the default. All three lookups use the
 * DATA_AREA key, which UserSessionService writes both to the thread and to the session.
 */
package dravedor.erp.framework.data;

import dravedor.erp.framework.core.Configuration;
import dravedor.erp.framework.core.FrameworkEnvironment;
import dravedor.erp.framework.core.HttpContext;
import dravedor.erp.framework.core.ThreadLocalManager;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 账套由WEB-INF/config/dataArea/dataArea.&lt;名称&gt;.xml定义，默认账套见WEB-INF/config/DataArea.xml
 */
public class DataAreaManagerImpl implements DataAreaManager {

    /** 线程变量、HttpSession属性及UserSession属性中的账套名称 */
    public static final String DATA_AREA = "Dravedor_ERP_Data_Area";

    private Map<String, DataArea> dataAreas = new LinkedHashMap<String, DataArea>();

    private String defaultDataArea;

    public DataAreaManagerImpl() {
        File configDir = new File(FrameworkEnvironment.getBaseDir(), "config");
        defaultDataArea = new Configuration(new File(configDir, "DataArea.xml")).getSection("general-configuration")
                .getProperty("dravedor.framework.data.dev_data_area");
        // listFiles returns null when the directory is missing or cannot be read. The loop then
        // runs over an empty array and no data areas are registered.
        File[] files = new File(configDir, "dataArea").listFiles();
        for (File file : files == null ? new File[0] : files) {
            String fileName = file.getName();
            if (fileName.startsWith("dataArea.") && fileName.endsWith(".xml")) {
                // Strips the fixed prefix and suffix. For example, dataArea.main.xml gives
                // substring(9, 13), which is main.
                String name = fileName.substring("dataArea.".length(), fileName.length() - ".xml".length());
                dataAreas.put(name, new DataArea(name, new Configuration(file)));
            }
        }
    }

    @Override
    public String getCurrentDataArea() {
        String dataArea = (String) ThreadLocalManager.getProperty(DATA_AREA);
        if (dataArea != null) {
            return dataArea;
        }
        HttpSession httpSession = HttpContext.current().getSession();
        // A missing session, or a session without the attribute, falls through to the default
        // name.
        if (httpSession != null && httpSession.getAttribute(DATA_AREA) != null) {
            return (String) httpSession.getAttribute(DATA_AREA);
        }
        return defaultDataArea;
    }

    @Override
    public Collection<DataArea> getDataAreas() {
        // Returns the map's live values view, not a copy. Its order follows the order in which
        // listFiles returned the files.
        return dataAreas.values();
    }
}
