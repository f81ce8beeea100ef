package info.dravedor.got.datadictionary;

import java.util.Collection;

/**
 * Stand-in for the maker's info.dravedor.got library (not served by any registry): the tables of
 * the model, as the structure check reads them.
 */
public interface Datadictionary {

	Collection<DatadictionaryTable> getTables();
}
