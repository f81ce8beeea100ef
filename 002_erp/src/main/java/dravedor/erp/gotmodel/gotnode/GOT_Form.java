/*
 * Form entity that also collects its data source nodes from FormDataSources/FormDataSource, each
 * read with the same attributes as an entity. Sources are found by id through the map or by name
 * through a scan.
 */
package dravedor.erp.gotmodel.gotnode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 表单实体及其数据源（FormDataSources/FormDataSource）
 */
public class GOT_Form extends GOT_Entity {

    /**
     * 表单数据源节点，与实体一样有编号、名称、创建层与修改层
     */
    public static class FormDataSource extends GOT_Entity {

        FormDataSource(Element element) {
            super(element);
        }
    }

    /**
     * Keyed by id in document order; a repeated id keeps the last node's data at the first node's
     * position.
     */
    private final Map<String, FormDataSource> formDataSources = new LinkedHashMap<String, FormDataSource>();

    GOT_Form(Element element) {
        super(element);
        for (Node node : element.selectNodes("FormDataSources/FormDataSource")) {
            FormDataSource formDataSource = new FormDataSource((Element) node);
            formDataSources.put(formDataSource.getId(), formDataSource);
        }
    }

    public FormDataSource getFormDataSource(String formDataSourceId) {
        return formDataSources.get(formDataSourceId);
    }

    public FormDataSource getFormDataSourceByName(String formDataSourceName) {
        for (FormDataSource formDataSource : formDataSources.values()) {
            // When names repeat, the first match in document order is returned.
            if (formDataSource.getName().equals(formDataSourceName)) {
                return formDataSource;
            }
        }
        return null;
    }
}
