/*
 * Cycles to the next stored search result and shows its site in the owning popup's status text as
 * the suggestion the next confirm will accept.
 */
package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.helpers.SharedUtils;

class NextResultListener implements View.OnClickListener {
    final SearchTask task;

    NextResultListener(SearchTask task) {
        this.task = task;

    }

    @Override
    public void onClick(View v) {

        ExtraSearchEdit.resultIndex++;

        // With three results, index 2 becomes 3 and wraps to 0.
        if (ExtraSearchEdit.resultIndex >= ExtraSearchEdit.results.size()) {
            ExtraSearchEdit.resultIndex = 0;
        }


        ExtraSearchEdit.currentResult = SharedUtils.extractSite(ExtraSearchEdit.results.get(ExtraSearchEdit.resultIndex)
                .url.toLowerCase());
        task.owner.statusResult.setText(ExtraSearchEdit.activity.getString(R.string.trovatoquestosito)
                + "\n" + ExtraSearchEdit.currentResult + "\n" + ExtraSearchEdit.activity.getString(R.string.inseriscosito));


    }
}
