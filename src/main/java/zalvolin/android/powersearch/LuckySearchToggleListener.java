package zalvolin.android.powersearch;

/**
 * Turns "I'm feeling lucky" on or off: when on, a search opens its first result at once. Stored as
 * SearchShareToggleListener stores its own.
 */
final class LuckySearchToggleListener extends SearchShareToggleListener {

	LuckySearchToggleListener(OptionActivity activity) {
		super(activity, "misentofortunato");
	}
}
