// Stand-in for the maker's library info.dravedor.got, which no registry serves.
package info.dravedor.got.merge;

/**
 * Receives the structure check's differences, its error and its end; every method does nothing by
 * default.
 */
public class ProgressMonitorAdapter {

	public void onWorked(String tableId, String tableName, String message) {
	}

	public void onException(Throwable e) {
	}

	public void onComplete() {
	}
}
