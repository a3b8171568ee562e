package zalvolin.android.powersearch;

/**
 * Chooses main screen style 2, as StyleRadio1ClickListener does for style 0.
 */
final class StyleRadio3ClickListener extends StyleRadio1ClickListener {

	StyleRadio3ClickListener(OptionActivity activity) {
		super(activity, 2);
	}
}
