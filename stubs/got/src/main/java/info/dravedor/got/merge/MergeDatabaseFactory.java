package info.dravedor.got.merge;

/**
 * Stand-in for the maker's info.dravedor.got library (not served by any registry): hands out the
 * one {@link MergeDatabase}.
 */
public class MergeDatabaseFactory {

	private static final MergeDatabase instance = new MergeDatabase();

	public static MergeDatabase getInstance() {
		return instance;
	}
}
