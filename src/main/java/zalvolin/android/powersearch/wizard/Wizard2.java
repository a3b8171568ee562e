package zalvolin.android.powersearch.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * First-run image tutorial: Wizard2PagerAdapter's pages in a WizardPager. The adapter moves
 * wizardvalue on and closes the activity through activity.
 */
public class Wizard2 extends AppCompatActivity {

    Activity activity;
    WizardPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedUtils.log("PSearch-Wizard2", "onCreate");
        activity = this;
        setContentView(R.layout.wizard2);
        pager = (WizardPager) findViewById(R.id.wizardpager);
        pager.setAdapter(new Wizard2PagerAdapter(this));
    }
}
