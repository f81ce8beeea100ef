package info.dravedor.got.merge;

/**
 * Stand-in for the maker's info.dravedor.got library (not served by any registry): receives the
 * structure check's differences, its error and its end; every method does nothing by default.
 */
public class ProgressMonitorAdapter {

	public void onWorked(String tableId, String tableName, String message) {
	}

	public void onException(Throwable e) {
	}

	public void onComplete() {
	}
}
