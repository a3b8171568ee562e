package zalvolin.android.powersearch;

/**
 * Turns the search box suggestions on or off, stored as SearchShareToggleListener stores its own.
 */
final class SuggestSearchToggleListener extends SearchShareToggleListener {

	SuggestSearchToggleListener(OptionActivity activity) {
		super(activity, "suggestsearch");
	}
}
