package zalvolin.android.powersearch;

import android.os.AsyncTask;

/**
 * Waits off the UI thread until the editor's window is shown, then asks for a configuration name
 * if the title is still empty.
 */
final class NameHintDelayTask extends AsyncTask<Void, Void, Void> {

    final ExtraSearchEdit editor;

    NameHintDelayTask(ExtraSearchEdit editor) {
        this.editor = editor;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            if (!isCancelled()) Thread.sleep(500);
        } catch (InterruptedException e) {
            // an interrupted sleep is ignored
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Skipped when the task was cancelled or a name was typed meanwhile.
        if (!isCancelled() && !editor.isFinishing() && ExtraSearchEdit.searchEdit.getText().toString().length() == 0) {
            ExtraSearchEdit.showHintDialog();
        }
    }
}
