package zalvolin.android.powersearch;

/**
 * A shared search only fills the search box (prefsharedsearch 1).
 */
final class SharedSearchTextOnlyClickListener extends SharedSearchBothClickListener {

	SharedSearchTextOnlyClickListener(OptionActivity activity) {
		super(activity, 1);
	}
}
