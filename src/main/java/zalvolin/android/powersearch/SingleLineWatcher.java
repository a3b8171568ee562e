package zalvolin.android.powersearch;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the extra text on one line: a line break (from a paste) becomes a space, because the
 * configuration file is read back with its line breaks dropped, which would join two words.
 */
class SingleLineWatcher implements TextWatcher {
    final ExtraSearchEdit activity;

    SingleLineWatcher(ExtraSearchEdit activity) {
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
        // Each replace calls this watcher again; the last call finds no line break.
        int pos = s.toString().indexOf('\n');
        if (pos >= 0) {
            s.replace(pos, pos + 1, " ");
        }
    }
}
