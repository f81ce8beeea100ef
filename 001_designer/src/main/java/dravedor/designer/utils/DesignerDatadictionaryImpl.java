/*
 * Builds the data dictionary by asking GOTLocator for every Table entity file, parsing each one
 * and reading its id, its name and each field's DravedorDataType property. Every call reads the
 * files from disk again, and nothing is kept between calls.
 */
package dravedor.designer.utils;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.util.FileUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.core.GOTLocator;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import info.dravedor.got.datadictionary.Datadictionary;
import info.dravedor.got.datadictionary.DatadictionaryTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 模型的数据字典：当前层可见的全部Table实体XML，每个字段及其DravedorDataType
 */
public class DesignerDatadictionaryImpl implements Datadictionary {

	@Override
	public Collection<DatadictionaryTable> getTables() {
		List<DatadictionaryTable> tables = new ArrayList<DatadictionaryTable>();
		// Each located file yields one DatadictionaryTable. With no Table files the result is an
		// empty list.
		for (File tableFile : ObjectContainer.getInstance(GOTLocator.class).getEntityFiles(EntityType.Table).values()) {
			Element table = FileUtils.readFileToDocument(tableFile).getRootElement();
			// LinkedHashMap keeps fields in document order. If a field name appears twice, the
			// later data type replaces the earlier one but keeps its first position.
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (Node field : table.selectNodes("Fields/Field")) {
				fields.put(((Element) field).attributeValue("name"), GOTXmlUtils.getPropertyValue((Element) field, "DravedorDataType"));
			}
			// The id and name come from the root element's attributes as they stand.
			tables.add(new DatadictionaryTable(table.attributeValue("id"), table.attributeValue("name"), fields));
		}
		return tables;
	}
}
