// Stand-in for the maker's library info.dravedor.got, which no registry serves.
package info.dravedor.got.merge;

/**
 * Hands out the one {@link MergeDatabase}.
 */
public class MergeDatabaseFactory {

	private static final MergeDatabase instance = new MergeDatabase();

	public static MergeDatabase getInstance() {
		return instance;
	}
}
