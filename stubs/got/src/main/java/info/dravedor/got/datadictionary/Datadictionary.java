// Stand-in for the maker's library info.dravedor.got, which no registry serves.
package info.dravedor.got.datadictionary;

import java.util.Collection;

/**
 * The tables of the model, as the structure check reads them.
 */
public interface Datadictionary {

	Collection<DatadictionaryTable> getTables();
}
