/*
 * Supplies the eight pages of a welcome wizard as full-screen ImageViews. Each picture is chosen
 * by page index, by whether the default locale is exactly it_IT, and by screen orientation. While
 * building pages it also keeps the preference "wizardvalue" as a small state (0 before any run, 1
 * after the first run, 99 for later runs) and can close the wizard's activity from inside page
 * creation. Each page it makes is handed to the pager's onPageCreated, and destroyItem and
 * isViewFromObject look pages up through that same pager, so the pager's record and this adapter
 * must stay in step.
 */
package zalvolin.android.powersearch.wizard;

import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Locale;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

class Wizard2PagerAdapter extends PagerAdapter {

    /**
     * The owning Wizard2, which supplies the context, the resources, the activity to finish and
     * the pager that records created pages.
     */
    final Wizard2 wizard;

    Wizard2PagerAdapter(Wizard2 wizard2) {
        this.wizard = wizard2;
    }

    /**
     * The ViewPager calls this for each position from 0 to 7 that it needs. Because a ViewPager
     * builds pages next to the current one in advance, the preference changes and finish calls
     * below can run before the user swipes to that page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        SharedUtils.log("PSearch-Wizard2", "qui entrato con position" + position);
        // When the stored value is 1 (a first run), creating page 2 closes the activity. finish()
        // only schedules the close, so the method still goes on to build and add the page.
        if (position==2 && (int) Prefs.getInstance(wizard.getApplicationContext()).get("wizardvalue", 0) == 1)
            wizard.activity.finish();

        ImageView contentView;


        // Page 7 is the last one (getCount returns 8) and has no picture. Creating it records the
        // run and closes the wizard: 0 becomes 1, while 1 or 99 become 99.
        if (position == 7) {

            SharedUtils.log("PSearch-Wizard2", "qui entrato");

            if ((int) Prefs.getInstance(wizard.getApplicationContext()).get("wizardvalue", 0) == 0) {
                Prefs.getInstance(wizard.getApplicationContext()).putAndCommit("wizardvalue", 1, true);
            } else
                Prefs.getInstance(wizard.getApplicationContext()).putAndCommit("wizardvalue", 99, true);
            wizard.activity.finish();
        }


        // Page 0 records a run without closing anything: 0 becomes 1, 1 is kept, and any other
        // value becomes 99.
        if (position == 0) {

            SharedUtils.log("PSearch-Wizard2", "qui entrato");

            // A first run (1) stays one when the page is made again.
            if ((int) Prefs.getInstance(wizard.getApplicationContext()).get("wizardvalue", 0) == 0) {
                Prefs.getInstance(wizard.getApplicationContext()).putAndCommit("wizardvalue", 1, true);
            } else if ((int) Prefs.getInstance(wizard.getApplicationContext()).get("wizardvalue", 0) != 1)
                Prefs.getInstance(wizard.getApplicationContext()).putAndCommit("wizardvalue", 99, true);
        }


        // FIT_XY stretches the picture over the whole page without keeping its aspect ratio.
        contentView = new ImageView(wizard);
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Only the exact locale string it_IT selects the Italian pictures. Other Italian locales
        // such as it_CH, and every other locale, get the English set.
        if (Locale.getDefault().toString().equals("it_IT")) {

            // Pages 6 and 7 have no case, so they stay as empty ImageViews. Each case picks
            // portrait unless the orientation is landscape, so an undefined orientation also gets
            // portrait.
            switch (position) {
                case 0:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_welcome_portrait_ita_arc);
                    else
                        contentView.setImageResource(R.drawable.wizard2_welcome_landscape_ita_arc);
                    break;
                case 1:
                    // Page 1 gets a picture only when the stored value is not 1, so during a first
                    // run it stays empty.
                    if ((int) Prefs.getInstance(wizard.getApplicationContext()).get("wizardvalue", 0) != 1) {
                        if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                            contentView.setImageResource(R.drawable.wizard2_main_portrait_ita);
                        else
                            contentView.setImageResource(R.drawable.wizard2_main_landscape_ita);
                    }
                    break;
                case 2:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_main_mic_portrait_ita);
                    else
                        contentView.setImageResource(R.drawable.wizard2_main_mic_landscape_ita);
                    break;
                case 3:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_settings_portrait_ita);
                    else
                        contentView.setImageResource(R.drawable.wizard2_settings_landscape_ita);
                    break;
                case 4:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_down_conf_portrait_ita);
                    else
                        contentView.setImageResource(R.drawable.wizard2_down_conf_landscape_ita);
                    break;
                case 5:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_kindofdata_portrait_ita);
                    else
                        contentView.setImageResource(R.drawable.wizard2_kindofdata_landscape_ita);
                    break;
            }
        } else {
            // The same mapping as the Italian branch, using the English pictures.
            switch (position) {
                case 0:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_welcome_portrait_eng_arc);
                    else
                        contentView.setImageResource(R.drawable.wizard2_welcome_landscape_eng_arc);
                    break;
                case 1:
                    if ((int) Prefs.getInstance(wizard.getApplicationContext()).get("wizardvalue", 0) != 1) {
                        if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                            contentView.setImageResource(R.drawable.wizard2_main_portrait_eng);
                        else
                            contentView.setImageResource(R.drawable.wizard2_main_landscape_eng);
                    }
                    break;
                case 2:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_main_mic_portrait_eng);
                    else
                        contentView.setImageResource(R.drawable.wizard2_main_mic_landscape_eng);
                    break;
                case 3:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_settings_portrait_eng);
                    else
                        contentView.setImageResource(R.drawable.wizard2_settings_landscape_eng);
                    break;
                case 4:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_down_conf_portrait_eng);
                    else
                        contentView.setImageResource(R.drawable.wizard2_down_conf_landscape_eng);
                    break;
                case 5:
                    if (wizard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        contentView.setImageResource(R.drawable.wizard2_kindofdata_portrait_eng);
                    else
                        contentView.setImageResource(R.drawable.wizard2_kindofdata_landscape_eng);
                    break;
            }
        }

        // The page is added to the container at full size before the pager is told about it.
        container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        wizard.pager.onPageCreated(contentView, position);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view the pager has on record for this position rather than the object passed
        // in, so it depends on onPageCreated having recorded that view.
        container.removeView(wizard.pager.getPageView(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean result;
        // A PageLayout counts as the page when its first child is the ImageView returned by
        // instantiateItem. Any other view must be that object itself.
        if (view instanceof PageLayout) {
            result = ((PageLayout) view).getChildAt(0) == object;
        } else {
            result = view == object;
        }
        return result;
    }

    @Override
    public int getCount() {
        // Eight positions, 0 to 7; creating position 7 closes the wizard.
        return 8;
    }

}
