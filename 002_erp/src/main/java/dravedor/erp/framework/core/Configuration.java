/*
 * Reads the XML file once, in the constructor, into sections keyed by element name. Each section
 * maps a property's name attribute to its trimmed text. A missing section comes back as an empty
 * Section, so getSection(x).getProperty(y) never needs a null check and yields null when absent.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * 配置文件：根节点下的每个子节点为一个配置节，节中的property节点为配置项。
 * 不存在的配置节或配置项返回空值，文件不存在时所有配置节为空。
 */
public class Configuration {

    private Map<String, Section> sections = new HashMap<String, Section>();

    public Configuration(File file) {
        if (!file.exists()) {
            return;
        }
        for (Element sectionElement : FileUtils.readFileToDocument(file).getRootElement().elements()) {
            Section section = new Section();
            for (Element property : sectionElement.elements("property")) {
                // If two properties in a section share a name, the later one overwrites the
                // earlier one. A property without a name attribute is stored under the null key.
                section.properties.put(property.attributeValue("name"), property.getTextTrim());
            }
            // If two sections have the same element name, the later one replaces the earlier one.
            sections.put(sectionElement.getName(), section);
        }
    }

    public Section getSection(String name) {
        Section section = sections.get(name);
        // A miss returns a new empty Section each time, and it is not stored.
        return section == null ? new Section() : section;
    }

    /**
     * 配置节
     */
    public static class Section {
        private Map<String, String> properties = new HashMap<String, String>();

        public String getProperty(String name) {
            return properties.get(name);
        }
    }
}
