/*
 * Settings screen that loads stored options through Prefs, shows them in its buttons, check boxes,
 * radio buttons and labels, and attaches a listener object, given this activity, to each control.
 * All setup happens in onCreate, which also fills the static fields currentActivity, imageCount
 * and refreshIndex, so other code in the package can reach them. onActivityResult finishes a
 * configuration import by passing the returned Uri to SharedUtils. The two static popup helpers
 * inflate a layout into a PopupWindow that drops down under an anchor view.
 */
package zalvolin.android.powersearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import zalvolin.android.powersearch.helpers.PopupFactory;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SearchFiles;

public class OptionActivity extends AppCompatActivity{

	/**
	 * Starts at 8, but onCreate replaces it with the stored "prefs_num_img" value and then halves
	 * it. For example, a stored 12 is shown as 12 and kept here as 6.
	 */
	static int imageCount = 8;
	/**
	 * Used as an index into R.array.tempo_refresh to pick the label text, so the stored value must
	 * be within that array's bounds. onCreate overwrites it, with a default of 1.
	 */
	static int refreshIndex = 30;

	public SearchFiles searchSettings;

	/**
	 * Static, so it holds whichever instance ran onCreate last. onCreate's later view lookups and
	 * the import helpers in onActivityResult go through it.
	 */
	static Activity currentActivity;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return false;
	}

	/**
	 * Shows R.layout.popup under the given view. It is inflated with no parent and uses the
	 * grow-from-top animation.
	 */
	public static void showPopup(Activity activity, View view){
		PopupWindow mPopup = PopupFactory.create(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopup.setContentView(inflater.inflate(R.layout.popup, null, false));
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mPopup.setAnimationStyle(R.style.Animations_GrowFromTop);
		mPopup.showAsDropDown(view);
	}

	/**
	 * Works the same way as showPopup, but shows the voice command info layout.
	 */
	public static void showVoiceCommandsPopup(Activity activity, View view){
		PopupWindow mPopup = PopupFactory.create(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopup.setContentView(inflater.inflate(R.layout.dialog_info_vocal_command, null, false));
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mPopup.setAnimationStyle(R.style.Animations_GrowFromTop);
		mPopup.showAsDropDown(view);
	}

	/**
	 * Restarts the app from its own launch intent with FLAG_ACTIVITY_CLEAR_TOP. The new start is
	 * queued before this screen finishes.
	 */
	public void restartApp() {
		Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(mStartActivity);
		finish();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so that every later currentActivity.findViewById call in this method finds
		// this instance's views.
		currentActivity = this;
		SharedUtils.log("PSearch-Option", "onCreate");
		// The theme must be set before setContentView, or the layout would be inflated without it.
		setTheme(R.style.Activity);
		setContentView(R.layout.newoptionlayout);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		// Any failure while setting up the action bar is swallowed, so the screen still opens
		// without the up arrow or the custom background.
		try{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			getSupportActionBar().setBackgroundDrawable(SharedUtils.getActionBarBackground());
		} catch (Exception e) {}

		SharedUtils.setToolbarTitle(getString(R.string.opzionigenerali), toolbar, getAssets());

		// Keeps the soft keyboard hidden when the screen opens, even though the layout contains an
		// EditText.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((Button) findViewById(R.id.Button01)).setTextColor(SharedUtils.textColor);
		((Button) findViewById(R.id.button1)).setTextColor(SharedUtils.textColor);
		((Button) findViewById(R.id.Button02)).setTextColor(SharedUtils.textColor);
		((Button) findViewById(R.id.scaricaConfBtn)).setTextColor(SharedUtils.textColor);
		
		((TextView) findViewById(R.id.textView2)).setTextColor(SharedUtils.textColor);
		((TextView) findViewById(R.id.textView3)).setTextColor(SharedUtils.textColor);

		((RadioButton) findViewById(R.id.radioButton1)).setTextColor(SharedUtils.textColor);
		((RadioButton) findViewById(R.id.radioButton2)).setTextColor(SharedUtils.textColor);
		((RadioButton) findViewById(R.id.radioButton3)).setTextColor(SharedUtils.textColor);
		
		((TextView) findViewById(R.id.textViewris)).setTextColor(SharedUtils.textColor);
		((TextView) findViewById(R.id.textViewris2)).setTextColor(SharedUtils.textColor);
		
		((RadioButton) findViewById(R.id.radiobuttonsoloscritte)).setTextColor(SharedUtils.textColor);
		((RadioButton) findViewById(R.id.radiobuttonscritteeconf)).setTextColor(SharedUtils.textColor);

		findViewById(R.id.imageView1).setOnClickListener(new OptionBackClickListener(this));
		findViewById(R.id.imageView1vocal).setOnClickListener(new VoiceInfoClickListener(this));
		findViewById(R.id.scaricaConfBtn).setOnClickListener(new DownloadConfOpenListener(this));

		findViewById(R.id.Button02).setOnClickListener(new OptionInfoClickListener(this));

		// The watcher is attached before setText, so loading the saved phrase into the field also
		// fires the watcher.
		PersonalPhraseWatcher phraseWatcher = new PersonalPhraseWatcher(this);
		String frasepers = (String) Prefs.getInstance(getApplicationContext()).get("preffrasepersonale", "");
		((EditText) findViewById(R.id.editTexthintvocal)).addTextChangedListener(phraseWatcher);
		((EditText) findViewById(R.id.editTexthintvocal)).setText(frasepers);

		// "prefsharedsearch" has three states. 0 disables the whole group, 1 checks the text-only
		// option, and any other non-zero value checks the text-and-configuration option.
		int sharedsearchflag = (Integer) Prefs.getInstance(getApplicationContext()).get("prefsharedsearch", 0);
		if (sharedsearchflag == 0) {
			findViewById(R.id.linearsceglisharedsearch).setEnabled(false);
			findViewById(R.id.radiobuttonsoloscritte).setEnabled(false);
			findViewById(R.id.radiobuttonscritteeconf).setEnabled(false);
		} else {
			findViewById(R.id.linearsceglisharedsearch).setEnabled(true);
			findViewById(R.id.radiobuttonsoloscritte).setEnabled(true);
			findViewById(R.id.radiobuttonscritteeconf).setEnabled(true);
			if (sharedsearchflag == 1) {
				((RadioButton) findViewById(R.id.radiobuttonsoloscritte)).setChecked(true);
			} else {
				((RadioButton) findViewById(R.id.radiobuttonscritteeconf)).setChecked(true);
			}
		}

		findViewById(R.id.radiobuttonscritteeconf).setOnClickListener(new SharedSearchBothClickListener(this));
		findViewById(R.id.radiobuttonsoloscritte).setOnClickListener(new SharedSearchTextOnlyClickListener(this));

		// Each check box gets its saved state before its listener is attached, so restoring the
		// state doesn't trigger a change handler.
		boolean searchshared = (Boolean) Prefs.getInstance(getApplicationContext()).get("prefssearchshare", false);
		((CheckBox) currentActivity.findViewById(R.id.checkBoxSearchC)).setChecked(searchshared);
		((CheckBox) currentActivity.findViewById(R.id.checkBoxSearchC)).setOnCheckedChangeListener(new SearchShareToggleListener(this));

		((CheckBox) currentActivity.findViewById(R.id.checkBoxsceglisharedsearch)).setChecked(sharedsearchflag != 0);
		((CheckBox) currentActivity.findViewById(R.id.checkBoxsceglisharedsearch)).setOnCheckedChangeListener(new SharedSearchToggleListener(this));

		// "prefsstile" defaults to 2. A value of 0 selects radioButton1, 1 selects radioButton2,
		// and any other value selects radioButton3.
		int stile = (Integer) Prefs.getInstance(getApplicationContext()).get("prefsstile", 2);
		switch (stile) {
			case 0:
				((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
				((RadioButton) findViewById(R.id.radioButton2)).setChecked(false);
				((RadioButton) findViewById(R.id.radioButton3)).setChecked(false);

				break;
			case 1:
				((RadioButton) findViewById(R.id.radioButton1)).setChecked(false);
				((RadioButton) findViewById(R.id.radioButton2)).setChecked(true);
				((RadioButton) findViewById(R.id.radioButton3)).setChecked(false);
				break;
			default:
				((RadioButton) findViewById(R.id.radioButton1)).setChecked(false);
				((RadioButton) findViewById(R.id.radioButton2)).setChecked(false);
				((RadioButton) findViewById(R.id.radioButton3)).setChecked(true);
				break;
		}

		findViewById(R.id.radioButton1).setOnClickListener(new StyleRadio1ClickListener(this));
		findViewById(R.id.radioButton2).setOnClickListener(new StyleRadio2ClickListener(this));
		findViewById(R.id.radioButton3).setOnClickListener(new StyleRadio3ClickListener(this));

		findViewById(R.id.Button01).setOnClickListener(new FileChooserClickListener(this));

		findViewById(R.id.button1).setOnClickListener(new ExtraSearchOpenListener(this));

		// Reads the saved refresh choice, with a default of 1, and the next line uses it to show
		// the matching entry of tempo_refresh.
		OptionActivity.refreshIndex = (Integer) Prefs.getInstance(getApplicationContext()).get("tempo_prefs_num_img", 1);
		((TextView) currentActivity.findViewById(R.id.textViewris2)).setText(getResources().getStringArray(R.array.tempo_refresh)[OptionActivity.refreshIndex]);
		findViewById(R.id.linearlayoutrefresh).setOnClickListener(new TempoRefreshDialogListener(this));

		// Defaults to 12 images when nothing is stored.
		OptionActivity.imageCount = (Integer) Prefs.getInstance(getApplicationContext()).get("prefs_num_img", 12);
		((CheckBox) currentActivity.findViewById(R.id.checkBox1)).setChecked((Integer) Prefs.getInstance(getApplicationContext()).get("extrasearchenable", 0) != 0);
		((CheckBox) currentActivity.findViewById(R.id.checkBox1)).setOnCheckedChangeListener(new ExtraSearchToggleListener(this));

		((CheckBox) currentActivity.findViewById(R.id.checkBox2)).setChecked((Integer) Prefs.getInstance(getApplicationContext()).get("safesearchenable", 1) != 0);
		((CheckBox) currentActivity.findViewById(R.id.checkBox2)).setOnCheckedChangeListener(new SafeSearchToggleListener(this));

		((CheckBox) currentActivity.findViewById(R.id.checkBoxSuggest)).setChecked((Boolean) Prefs.getInstance(getApplicationContext()).get("suggestsearch", true));
		((CheckBox) currentActivity.findViewById(R.id.checkBoxSuggest)).setOnCheckedChangeListener(new SuggestSearchToggleListener(this));

		((CheckBox) currentActivity.findViewById(R.id.checkBoxMisentofortunato)).setChecked((Boolean) Prefs.getInstance(getApplicationContext()).get("misentofortunato", true));
		((CheckBox) currentActivity.findViewById(R.id.checkBoxMisentofortunato)).setOnCheckedChangeListener(new LuckySearchToggleListener(this));

		((TextView) currentActivity.findViewById(R.id.textViewris)).setText("" + OptionActivity.imageCount);
		// Halved only after the label has shown the full value. Integer division rounds odd values
		// down, so 9 becomes 4.
		OptionActivity.imageCount = OptionActivity.imageCount / 2;
		findViewById(R.id.linearlayoutnumeroimg).setOnClickListener(new ImageCountDialogListener(this));

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Only request code 69 is handled. On RESULT_OK, a "content" Uri is imported by its string
		// form and any other scheme by its file path. A missing Uri shows an error toast, and a
		// cancelled result does nothing.
		switch (requestCode) {
			case 69:
				if (resultCode == Activity.RESULT_OK) {
					if (intent.getData() != null) {
						final Uri uri = intent.getData();
						if (uri.getScheme().equals("content")) {
							SharedUtils.importFromUri(uri.toString(), currentActivity);
						} else {
							SharedUtils.importFromFile(uri.getPath(), currentActivity);
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.confimportataerrore), Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

}
