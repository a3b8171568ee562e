/*
 * Accepts the offered hint in place of the typed address: the pending entry takes the hint as its
 * label, joins the shared list, and the add popup closes.
 */
package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.model.RegexCheckBox;

class AddHintListener implements View.OnClickListener {
    final AddSearchListener popupsearch;
    final RegexCheckBox rd;
    final String presugg;

    AddHintListener(AddSearchListener ps, RegexCheckBox rd, String presugg) {
        this.popupsearch = ps;
        this.rd = rd;
        this.presugg = presugg;
    }

    @Override
    public void onClick(View v) {
        rd.setText(presugg);
        // rd was already created and checked by AddSearchListener, which kept it out of the list
        // while the hint was offered.
        ExtraSearchEdit.adapter.add(rd);
        popupsearch.pw.dismiss();
    }

}
