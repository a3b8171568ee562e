/*
 * Shows a list of shared configurations loaded in the background and lets the user pick a search
 * language and a configuration type. onCreate sets the theme and toolbar, reads the language and
 * safe-search preferences, then calls loadData, which keeps only the newest DownloadConfTask in
 * loadTask and cancels the previous one. Options menu items with ids 0 and 1 open PopupMenu
 * choices handled by LanguageSelectListener and ConfTypeSelectListener. A wizard popup, kept in
 * static fields together with the latest activity in instance, is shown on resume when the
 * wizardvalue preference is 1, and is rescheduled through SleepTask if showing it fails.
 */
package zalvolin.android.powersearch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Locale;

import crash.reporting.remote.client.ErrorReporter;
import com.elbetro.MenuItemData;
import com.elbetro.PopupMenu;
import zalvolin.android.powersearch.helpers.PopupFactory;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SharedConf;

public class DownloadConf extends AppCompatActivity {


/**
 * Default only; onCreate replaces it from the stored language preference, and setupMenuItems
 * replaces it again with setFlagIcon's result.
 */
String language ="it_IT"  ;
/**
 * Overwritten in onCreate: a stored safesearchenable of 0 gives false, and any other value,
 * including the default 1, gives true.
 */
public boolean safeSearchEnabled = true ;

ListView mListView ;
ConfAdapter confAdapter ;
Context mContext ;

AsyncTask<Void,Void,List<SharedConf>> loadTask ;

List<SharedConf> searchResults ;

/**
 * Static so showWizardLater and showWizard work without an instance. Each call replaces the previous
 * task or popup, so at most one of each is kept.
 */
static AsyncTask<Integer,Void,Void> wizardTask ;
/**
 * Set to null when showWizard fails, so the next call has nothing to dismiss.
 */
static PopupWindow wizardPopup ;




/**
 * Holds the last activity whose onCreate ran; showWizard and the popup menus use it as their
 * context and to find views.
 */
static AppCompatActivity instance ;
Menu optionsMenu ;


/**
 * Index in the conftype_esterno array whose entry gets the checked icon in showConfTypeDialog; it
 * starts at the first type.
 */
int selectedConfType = 0;

AdapterView.OnItemClickListener itemClickListener = new DownloadConfItemClickListener(this);


@Override
protected void onCreate(Bundle savedInstanceState){

    // Window features must be requested before any content is added, so this call precedes
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    // The theme is set before super.onCreate so the first inflated views use it.
    setTheme(R.style.Activity);

    super.onCreate(savedInstanceState);

    SharedUtils.log("PSearch-downloadConf", "onCreate");


    //inizializzo il contesto
    mContext = this.getApplicationContext();
    // Assigned before loadData and before onResume can call showWizard, both of which rely on a
    // non-null instance.
    instance= this ;
    setContentView(R.layout.download_conf);
    //imposto il toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
    setSupportActionBar(toolbar);

    // A failure while setting up the action bar is logged and reported, not rethrown, so the
    // title, preferences and data loading still run.
    try{


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(	SharedUtils.getActionBarBackground());
    }catch(Exception ex){
        SharedUtils.logError("PSearch-downloadConf", ex);
        ErrorReporter.report(ex);
    }

    SharedUtils.setToolbarTitle(this.getString(R.string.download_conf_caption), toolbar, this.getAssets());

    // The stored value is an index into the language list; with no stored value, the index of the
    // device's default locale is used instead.
    language=SharedUtils.languageName(getResources(),(Integer)Prefs.getInstance(getApplicationContext()).get("linguaggioutentericerche",SharedUtils.localeIndex(getResources(),Locale.getDefault().toString())));
    safeSearchEnabled=((Integer)Prefs.getInstance(getApplicationContext()).get("safesearchenable",1))!= 0 ;


    // Starts the background load only after the preferences above are read.
    loadData();

}

@Override
protected void onResume(){

    SharedUtils.log("PSearch-downloadConf", "onResume " );
    super.onResume();

    // Runs each time the activity returns to the foreground; any stored value other than 1,
    // including the default 0, skips the wizard.
    if(((Integer)Prefs.getInstance(getApplicationContext()).get("wizardvalue",0))==1)showWizard();

}

/**
 * delay, in ms, is passed to SleepTask. Failures while cancelling are swallowed, so a new task always
 * starts.
 */
public static void showWizardLater(int delay){

    try{
        if(wizardTask!=null)wizardTask.cancel(true);
    }catch(Exception ex){
        // un errore nell'annullamento viene ignorato
    }

    // The delay is passed as SleepTask's only Integer argument; for example, showWizard's error
    // path passes 1000.
    wizardTask=new SleepTask();
    wizardTask.execute(delay);
}

/**
 * Works only on static state: instance supplies the inflater and the downloadConfList anchor, so
 * onCreate must have run first.
 */
public static void showWizard(){



    //Lancio il wizard
    try{
        SharedUtils.log("PSearch-downloadConf", "1**** " + wizardPopup );



        SharedUtils.log("PSearch-downloadConf", "**** ENTRATO");

        try{
            // An earlier wizard is dismissed first; any error while doing so is ignored.
            // Replaced, not closed by the user, so its listener must not start another re-show.
            if(wizardPopup!=null){wizardPopup.setOnDismissListener(null);wizardPopup.dismiss();}
        }catch(Exception e){

        }
        // A new popup is built on every call, so the replaced one can be dismissed and forgotten.
        wizardPopup = PopupFactory.create(instance);
        LayoutInflater layoutInflater
                = (LayoutInflater)instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and without attaching, because the popup window becomes the
        // view's container.
        View popupView = layoutInflater.inflate(R.layout.dialog_wizard_due, null, false);
        wizardPopup.setContentView(popupView);
        wizardPopup.setOutsideTouchable(true);
        wizardPopup.setAnimationStyle(R.style.Animations_GrowFromTop);
        // Centered on the screen within the window that holds downloadConfList.
        wizardPopup.showAtLocation((View) instance.findViewById(R.id.downloadConfList),Gravity.CENTER,0,0);
        // Registered only after showing succeeds, so a popup whose showAtLocation throws never
        // gets this listener.
        wizardPopup.setOnDismissListener(new DownloadWizardDismissListener());
    }catch(Exception ex){

        SharedUtils.logError("PSearch-downloadConf", ex);
        ErrorReporter.report(ex);
        //se qui crasha devo cmq far partire il download
        wizardPopup = null ;
        SharedUtils.log("PSearch-downloadConf", "1**** RIATTIVO X ERRORE");
        // Each failure schedules another attempt one second later through showWizardLater.
        showWizardLater(1000);

    }


}

@Override
public void onDestroy(){
    super.onDestroy();
    // Cancels the load task and the pending wizard reshow; the static wizardPopup outlives the activity.
    cancelLoadTask();
    if(wizardTask!=null)wizardTask.cancel(true);
}

/**
 * Errors while cancelling are logged and reported rather than thrown, so loadData and onDestroy
 * can continue.
 */
private void cancelLoadTask(){

    try{
        if(loadTask!=null)loadTask.cancel(true);
    }catch(Exception ex){
        SharedUtils.logError("PSearch-downloadConf", ex);
        ErrorReporter.report(ex);
    }
}

/**
 * Shows the indeterminate progress requested in onCreate, then replaces any running task with a
 * fresh DownloadConfTask.
 */
final void loadData(){
    setSupportProgressBarIndeterminateVisibility(true);
    cancelLoadTask();
    loadTask = new DownloadConfTask(this);
    loadTask.execute();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    SharedUtils.log("PSearch-downloadConf","onCrateOptionMenu!");

    // Stored so setupMenuItems can add items to this menu.
    optionsMenu=menu;
    setupMenuItems();

    // Returning true lets the menu be displayed.
    return true;

}

private void setupMenuItems(){

    if(optionsMenu!=null){

        // Item ids 1 and 0 match the cases in onOptionsItemSelected; the order values place the
        // language item before the configuration-type item.
        MenuItem confTypeItem = optionsMenu.add(0, 1, 1, R.string.scegliconftype);
        confTypeItem.setIcon(R.drawable.ic_action_settings_new);
        MenuItem languageItem = optionsMenu.add(0, 0, 0, R.string.sceglilingua_menu);
        languageItem.setIcon(R.drawable.ic_flag_it);


        // setShowAsAction exists only from Honeycomb on, so older devices keep these items in the
        // overflow menu.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            confTypeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            languageItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        }

        // getItem(0) takes the item at position 0, meant to be the language item added with order
        // 0; its icon is set to the flag of the stored language index.
        language=SharedUtils.setFlagIcon(optionsMenu.getItem(0), (Integer)Prefs.getInstance(getApplicationContext()).get("linguaggioutentericerche",SharedUtils.localeIndex(getResources(),Locale.getDefault().toString())), getResources());



    }
}
public void showLanguageDialog(){

    // Popup item ids below are indexes into this array, so a selected item's id identifies a
    // language by position.
    String[] listaLingue= this.getResources().getStringArray(R.array.Lang_esterno);
    SharedUtils.log("PSearch-downloadConf",""+listaLingue.length);

    try{
        PopupMenu popupMenu = new PopupMenu(instance);
        popupMenu.setHeaderTitle( 	instance.getString(R.string.sceglilinguaricerca));
        popupMenu.setOnMenuItemSelectedListener(new LanguageSelectListener(this));
        int selectedLang=0 ;

        //scelgo l'indice iniziale
        try{
            // If the preference can't be read, selectedLang stays 0 and the first language gets
            // the checked icon.
            selectedLang=(Integer)Prefs.getInstance(getApplicationContext()).get("linguaggioutentericerche",SharedUtils.localeIndex(getResources(),language));
        }catch(Exception ex){
            SharedUtils.logError("PSearch-downloadConf",ex);
            ErrorReporter.report(ex);
        }
        // addItem needs a string resource, so R.string.add is a title that setTitle replaces at
        // once. For example, with three languages and selectedLang 1, item 1 gets the true check
        // and items 0 and 2 get the false one.
        for(int i=0;i<listaLingue.length;i++){

            if(selectedLang == i){
                MenuItemData item = popupMenu.addItem(i, R.string.add);
                item.setTitle(listaLingue[i]);
                item.setIcon(ContextCompat.getDrawable(instance,R.drawable.ic_action_check_mini_true));

            }else{
                MenuItemData item = popupMenu.addItem(i, R.string.add);
                item.setTitle(listaLingue[i]);
                item.setIcon(ContextCompat.getDrawable(instance,R.drawable.ic_action_check_mini_false));

            }


        }




        // Anchored on relativelayoutmain; an empty language array makes showAt throw
        // IllegalStateException, which the catch below logs and reports.
        popupMenu.showAt(findViewById(R.id.relativelayoutmain));
    }catch(Exception ex){
        SharedUtils.logError("PSearch-downloadConf",ex);
        ErrorReporter.report(ex);
    }
}
/**
 * Same pattern as showLanguageDialog, but the checked entry follows the selectedConfType field
 * instead of a preference.
 */
public void showConfTypeDialog(){

    String[] listaTipi= this.getResources().getStringArray(R.array.conftype_esterno);

    try{
        PopupMenu popupMenu = new PopupMenu(instance);
        popupMenu.setHeaderTitle( 	instance.getString(R.string.scegliconftype));
        popupMenu.setOnMenuItemSelectedListener(new ConfTypeSelectListener(this));


        for(int i=0;i<listaTipi.length;i++){

            if(selectedConfType == i){
                MenuItemData item = popupMenu.addItem(i, R.string.add);
                item.setTitle(listaTipi[i]);
                item.setIcon(ContextCompat.getDrawable(instance,R.drawable.ic_action_check_mini_true));

            }else{
                MenuItemData item = popupMenu.addItem(i, R.string.add);
                item.setTitle(listaTipi[i]);
                item.setIcon(ContextCompat.getDrawable(instance,R.drawable.ic_action_check_mini_false));

            }

        }

        popupMenu.showAt(findViewById(R.id.relativelayoutmain));
    }catch(Exception ex){
        SharedUtils.logError("PSearch-downloadConf",ex);
        ErrorReporter.report(ex);
    }
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {

    SharedUtils.log("PSearch-downloadConf", "STu CAZZ QUI CI SN "+item.getItemId());

    // Cases 0 and 1 are the item ids added in setupMenuItems; home is the up button enabled in
    // onCreate.
    switch(item.getItemId()){
        case 0:
            showLanguageDialog();
            break;
        case 1:
            showConfTypeDialog();
            break;
        case android.R.id.home:
            //app icon in action bar clicked; go home
            finish();
            break;

    }
    // The superclass is called for every item, including those handled above.
    return super.onOptionsItemSelected(item);
}
}
