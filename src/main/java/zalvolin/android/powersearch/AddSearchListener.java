package zalvolin.android.powersearch;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.RegexCheckBox;

final class AddSearchListener implements View.OnClickListener {
    final View myView;

    final RelativeLayout validAddress;
    final PopupWindow pw;

    AddSearchListener(View myView, RelativeLayout validAddress, PopupWindow pw) {
        this.myView = myView;

        this.validAddress = validAddress;
        this.pw = pw;
    }

    @Override
    public void onClick(View v) {
        // chiudo decides whether the popup is dismissed at the end, and each branch that needs the
        // user to act again clears it.
        boolean chiudo = true;
        String nomeelemento = ((EditText) myView.findViewById(R.id.editText1)).getText().toString();
        // Empty input does nothing: no entry is added, no toast appears, and the popup stays open.
        if (nomeelemento != null && nomeelemento instanceof String && nomeelemento.length() > 0) {
            RegexCheckBox rd = new RegexCheckBox(ExtraSearchEdit.activity);

            rd.setText(nomeelemento);
            rd.setChecked(true);
            if (((RadioButton) myView.findViewById(R.id.radioButton1)).isChecked()) {
                if ((nomeelemento.indexOf("http:") == 0 || nomeelemento.indexOf("www.") == 0) && validAddress.getVisibility() == View.GONE) {
                    String presugg = ExtraSearchEdit.findHint(nomeelemento);
                    if (presugg != null && presugg.length() > 0) {
                        validAddress.setVisibility(View.VISIBLE);
                        ((TextView) myView.findViewById(R.id.textViewhint)).setText(ExtraSearchEdit.activity.getString(R.string.domandaedit) + ": \n\n" + presugg + "\n\n" + ExtraSearchEdit.activity.getString(R.string.domandaedit2));
                        myView.findViewById(R.id.buttonaddhint).setOnClickListener(new AddHintListener(this, rd, presugg));
                        // Keeps the popup open so the user can take the hint through buttonaddhint
                        // or press add again.
                        chiudo = false;
                    } else {
                        ExtraSearchEdit.adapter.add(rd);
                    }
                } else {
                    ExtraSearchEdit.adapter.add(rd);
                }
            } else {
                try {
                    // Compiling only validates the text; the Pattern is discarded and the entry
                    // keeps the raw string.
                    java.util.regex.Pattern.compile(nomeelemento);
                    SharedUtils.log("PSearch-ExtraSearchEdit", "PATTERN VALIDATO");
                    rd.regex = true;
                    ExtraSearchEdit.adapter.add(rd);
                } catch (Exception e) {
                    Toast.makeText(ExtraSearchEdit.activity.getApplicationContext(),
                            ExtraSearchEdit.activity.getString(R.string.erroreregularexpression), Toast.LENGTH_LONG).show();
                    // An invalid pattern is not added, and the popup stays open for correction.
                    chiudo = false;
                }


            }
            SharedUtils.log("PSearch-ExtraSearchEdit", "CHIUDO ? " + chiudo);
            if (chiudo) {
                SharedUtils.log("PSearch-ExtraSearchEdit", "CHIUDO");
                pw.dismiss();
            }
        }
    }
}
