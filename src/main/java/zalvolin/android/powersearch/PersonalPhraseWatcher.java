/*
 * Text watcher for the personal phrase field: only afterTextChanged acts, writing the whole
 * current text to the preference preffrasepersonale, so each edit replaces the stored phrase.
 */
package zalvolin.android.powersearch;

import android.text.Editable;
import android.text.TextWatcher;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Stores the personal phrase of the voice greeting as it is typed.
 */
final class PersonalPhraseWatcher implements TextWatcher {
	final OptionActivity activity;

	PersonalPhraseWatcher(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Called after each change, so clearing the field stores an empty string.
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("preffrasepersonale", s.toString(), true);
	}
}
