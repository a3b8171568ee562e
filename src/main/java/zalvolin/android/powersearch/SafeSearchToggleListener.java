package zalvolin.android.powersearch;

/**
 * Turns safe search on or off for the trending and downloads requests; stored as 1 or 0 by
 * ExtraSearchToggleListener.
 */
final class SafeSearchToggleListener extends ExtraSearchToggleListener {

	SafeSearchToggleListener(OptionActivity activity) {
		super(activity, "safesearchenable");
	}
}
