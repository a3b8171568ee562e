package zalvolin.android.powersearch;

/**
 * Chooses main screen style 1, as StyleRadio1ClickListener does for style 0.
 */
final class StyleRadio2ClickListener extends StyleRadio1ClickListener {

	StyleRadio2ClickListener(OptionActivity activity) {
		super(activity, 1);
	}
}
