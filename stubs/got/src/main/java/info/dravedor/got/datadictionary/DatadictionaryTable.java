// Stand-in for the maker's library info.dravedor.got, which no registry serves.
package info.dravedor.got.datadictionary;

import java.util.Map;

/**
 * One model table, its id, name and fields (field name to data type, in model order).
 */
public class DatadictionaryTable {

	private final String id;
	private final String name;
	private final Map<String, String> fields;

	public DatadictionaryTable(String id, String name, Map<String, String> fields) {
		this.id = id;
		this.name = name;
		this.fields = fields;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getFields() {
		return fields;
	}
}
