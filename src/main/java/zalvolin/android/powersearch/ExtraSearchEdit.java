/*
 * Edits a saved search configuration made of three parts: an ordered list of entries, a free-text
 * query field and a title kept in the action bar's custom edit field. onCreate wires the views,
 * imports an XML configuration passed by a text/plain view intent if there is one, and then
 * restores the last state from preferences. onPause writes the state back and also exports it as
 * an XML text file. Most helpers are static and reach the UI through the static activity,
 * searchEdit and adapter fields, so they work only after onCreate has assigned them. Popups
 * anchored under the title field add plain words, a site filter or extra text, and the menu
 * actions toggle edit mode, export and share a file, or open the share dialog.
 */
package zalvolin.android.powersearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.PopupFactory;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.RegexCheckBox;
import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import com.mobeta.android.dslv.DragSortListView.DragScrollProfile;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import zalvolin.android.powersearch.zauth.AuthActivity;

public class ExtraSearchEdit  extends AppCompatActivity {

    /**
     * Holds the list entries; buildCurrentSearch copies them in the adapter's order, so that order
     * is what gets saved and exported.
     */
    static ArrayAdapter<RegexCheckBox> adapter;
    static DragSortListView listView;

    static PopupWindow popupWindow;

    public static EditText searchEdit;

    public static List<SearchResult> results;

    public static Activity activity;

    /**
     * True while the list is in edit mode; onOptionsItemSelected flips it and calls
     * notifyDataSetChanged, and onCreateOptionsMenu resets it to false.
     */
    public static boolean selectMode=false;

    /**
     * Index of the language option picked in the share dialog, kept as text; setOption writes it
     * and showShareDialog resets it to "0".
     */
    static String radioChoice="0";
    private static DropListener dropListener = new ExtraItemMover();
    private static DragScrollProfile dragListener = new SlideSpeedCalculator();
    static AlertDialog dialog=null;
    public static String currentResult="";

    static int resultIndex=0;

    public Menu menu;

    AsyncTask<Void, Void, Void> loadTask;

    int count = 0;

    private DragSortListView.RemoveListener removeListener = new ExtraItemRemover(this);

    /** Per fare il menu */
    @Override
    public boolean onCreateOptionsMenu(Menu _menu)
    {
        super.onCreateOptionsMenu(_menu);
        this.menu=_menu;
        // Ids 1 to 4 are the values onOptionsItemSelected switches on. The order also matters,
        // because getItem(1) there addresses the second item, which is the add action with id 2.
        MenuItem m1=  _menu.add(0, 1, 1, R.string.modifica);
        m1.setIcon(R.drawable.ic_action_settings_new);
        MenuItem m2=_menu.add(0, 2, 2, R.string.add);
        m2.setIcon(R.drawable.ic_action_new);
        MenuItem m3=_menu.add(0, 3, 3, R.string.esporta);
        m3.setIcon(R.drawable.ic_action_export);
        MenuItem m4=_menu.add(0, 4, 4, R.string.share);
        m4.setIcon(R.drawable.ic_action_share);

        // setShowAsAction exists only from API 11, so older releases skip these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            m1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            m2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            m3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            m4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        // A freshly built menu shows the add icon, so edit mode is cleared to match it.
        selectMode=false;


        return true;
    }

    /**
     * Salva la configurazione sul filesystem
     */
    public void exportSearch(boolean share) {

        // Without storage write permission nothing is written; the user only sees a toast.
        if (!SharedUtils.checkWritePermission(activity)) {
            Toast.makeText(getApplicationContext(), R.string.permesso_negato, Toast.LENGTH_SHORT).show();
        } else {
            // The file content is the XML form of the current state, built from the adapter, the
            // query field and the title.
            String xmlend = SearchSerializer.toXml(buildCurrentSearch());

            File dirExport=new File(SharedUtils.getPowerSearchDir(this.getApplicationContext()));

            SharedUtils.log("PSearch-ExtraSearchEdit", "\n\nCARTELLA IN CUI SCRIVO " + dirExport.getAbsoluteFile().toString());


            // mkdir creates only the last directory level, so its parent must already exist.
            if (!dirExport.exists())
                dirExport.mkdir();

            // The title doubles as the file name, and "power_search" is used when the title is
            // empty.
            String filename = buildCurrentSearch().fileName;

            // A title such as "a/b" would point outside the export folder, so the export stops
            // with an error toast.
            if (!isPlainFileName(filename + ".txt")) {
                Toast.makeText(getApplicationContext(), getString(R.string.errorenelcondividere), Toast.LENGTH_LONG).show();
                return;
            }

            File listextrasearchfile = new File(SharedUtils.getPowerSearchDir(this.getApplicationContext()), filename + ".txt");

            try {
                // An earlier export with the same title is replaced, not appended to.
                if (listextrasearchfile.exists())
                    listextrasearchfile.delete();

                listextrasearchfile.createNewFile();
                FileOutputStream fos = new FileOutputStream(listextrasearchfile);

                PrintWriter prwr = new PrintWriter(fos);
                prwr.println(xmlend);
                prwr.flush();
                prwr.close();
                fos.close();

                // When share is true, the written file is offered to other apps through a chooser
                // as a file URI stream. saveSearch passes false, so pausing only writes the file.
                if (share) {
                    try {
                        Intent intentShare = new Intent(Intent.ACTION_SEND);
                        intentShare.setType("*/*");
                        intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(listextrasearchfile));

                        startActivity(Intent.createChooser(intentShare, "Share File"));

                    } catch (ActivityNotFoundException exception) {

                    } catch (Exception exception) {
                        ErrorReporter.report(exception);
                        SharedUtils.logError("PSearch-ExtraSearchEdit", exception);
                        Toast.makeText(getApplicationContext(), getString(R.string.errorenelcondividere), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (IOException e) {
                ErrorReporter.report(e);
                SharedUtils.logError("PSearch-ExtraSearchEdit", e);
                Toast.makeText(getApplicationContext(), getString(R.string.errorenelcondividere), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Accepts a name only if it contains no '/' and no platform separator, and File treats it as
     * its own last path element. For example, "notes.txt" passes and "dir/notes.txt" fails.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Starts a ShareTask whose constructor takes the user name first and the URL second.
     */
    static void runShareTask(String url, String username) {
        new ShareTask(username, url).execute();
    }


    /**
     * Makes the eight buttons of the share dialog act as one radio group. pos 0 to 7 maps to All,
     * It, De, En, Fr, Es, Ro and Ru; every button except pos is unchecked, and radioChoice stores
     * pos as text. For example, pos 3 leaves En as the only checked button and stores "3".
     */
    public static void setOption(View v,int pos)
    {
        radioChoice=pos+"";
        if(pos!=0)
            ((RadioButton)v.findViewById(R.id.RadioButtonAll)).setChecked(false);
        if(pos!=1)
            ((RadioButton)v.findViewById(R.id.RadioButtonIt)).setChecked(false);
        if(pos!=2)
            ((RadioButton)v.findViewById(R.id.RadioButtonDe)).setChecked(false);
        if(pos!=3)
            ((RadioButton)v.findViewById(R.id.RadioButtonEn)).setChecked(false);
        if(pos!=4)
            ((RadioButton)v.findViewById(R.id.RadioButtonFr)).setChecked(false);
        if(pos!=5)
            ((RadioButton)v.findViewById(R.id.radioButtonEs)).setChecked(false);
        if(pos!=6)
            ((RadioButton)v.findViewById(R.id.radioButtonRo)).setChecked(false);
        if(pos!=7)
            ((RadioButton)v.findViewById(R.id.radioButtonRu)).setChecked(false);

    }

    public static void showShareDialog() {
        // The popup goes into the static popupWindow field, unlike the add popups, which stay
        // local.
        popupWindow=      PopupFactory.create(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.dialog_share_conf, null, false);
        popupWindow.setContentView(v);

        int pos[]=new int[2];
        searchEdit.getLocationOnScreen(pos);

        popupWindow.setAnimationStyle(R.style.Animations_GrowFromTop);
        popupWindow.showAsDropDown(searchEdit);

        // Each opening starts from the All option, which matches the radio state set on the next
        // line.
        radioChoice="0";
        ((RadioButton)v.findViewById(R.id.RadioButtonAll)).setChecked(true);

        v.findViewById(R.id.RadioButtonAll).setOnClickListener(new OptionClickListener0(v));

        v.findViewById(R.id.RadioButtonIt).setOnClickListener(new OptionClickListener1(v));

        v.findViewById(R.id.RadioButtonDe).setOnClickListener(new OptionClickListener2(v));


        v.findViewById(R.id.RadioButtonEn).setOnClickListener(new OptionClickListener3(v));

        v.findViewById(R.id.RadioButtonFr).setOnClickListener(new OptionClickListener4(v));


        v.findViewById(R.id.radioButtonEs).setOnClickListener(new OptionClickListener5(v));

        v.findViewById(R.id.radioButtonRo).setOnClickListener(new OptionClickListener6(v));

        v.findViewById(R.id.radioButtonRu).setOnClickListener(new OptionClickListener7(v));

        ((TextView)v.findViewById(R.id.textViewtitleconf)).setText(buildCurrentSearch().fileName);

        v.findViewById(R.id.buttonsharecancel).setOnClickListener(new ShareCancelClickListener());

        v.findViewById(R.id.buttonshareadd).setOnClickListener(new ShareClickListener(v));


    }

    /** per gestire i click del menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case 1:

                // Edit mode starts only when there is at least one entry; the second menu item
                // then becomes an OK action that ends it.
                if(adapter!=null && !adapter.isEmpty())
                {
                    selectMode=true;
                    adapter.notifyDataSetChanged();

                    menu.getItem(1).setTitle(activity.getString(R.string.ok));
                    menu.getItem(1).setIcon(R.drawable.ic_action_accept);
                }
                break;
            case 3:
                SharedUtils.log("PSearch-ExtraSearchEdit", "ENTRO IN ESPORTA");
                exportSearch(true);
                break;
            // Id 2 means add outside edit mode and confirm inside it; confirming clears selectMode
            // and restores the add title and icon.
            case 2:
                if(!selectMode)
                    showAddChooser();
                else
                {
                    selectMode=false;
                    adapter.notifyDataSetChanged();

                    menu.getItem(1).setTitle(activity.getString(R.string.add));
                    menu.getItem(1).setIcon(R.drawable.ic_action_new);
                }

                break;
            case 4:
                SharedUtils.log("PSearch-ExtraSearchEdit", "ENTRO IN invia");
                // An empty stored user name opens the auth screen instead of the share dialog, and
                // the user has to choose Share again afterwards.
                String name = ((String) Prefs.getInstance(activity.getApplicationContext()).get("autusername", ""));
                if (name.length() == 0) {
                    Intent intent = new Intent(this.getApplicationContext(), AuthActivity.class);
                    startActivity(intent);
                } else
                    showShareDialog();


                break;
            default:
                break;
        }
        return true;
    }

    /** Quando lascio l'activity salvo */
    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the state when the user leaves the screen; saveSearch
        // decides when nothing is written.
        saveSearch();

    }

    /** Quando torno, se il titolo è vuoto avvio il task ritardato */
    public void askNameIfEmpty()
    {
        // Only an empty title starts NameHintDelayTask; the running task is kept in loadTask.
        if(searchEdit.getText().toString().length()==0){
            loadTask=new NameHintDelayTask(ExtraSearchEdit.this).execute();
        }
    }


    @Override
    protected void onPostResume(){
        super.onPostResume();

        // This runs after onResume has finished, so the restored title is already in place when it
        // is checked for emptiness.
        askNameIfEmpty();
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Takes a snapshot of the screen as a new SearchSet: every adapter item in adapter order, the
     * query field text and the title. An empty title becomes "power_search", so a file name always
     * exists. Because the method is static, it needs adapter, activity and searchEdit to be set by
     * onCreate.
     */
    public static SearchSet buildCurrentSearch() {
        SearchSet s = new SearchSet();
        for (int i = 0; i < adapter.getCount(); i++) {
            RegexCheckBox item = adapter.getItem(i);
            s.entries.add(item);
        }
        s.extraSearch = ((EditText) activity.findViewById(R.id.editText1)).getText().toString();
        s.fileName = searchEdit.getText().toString();

        if (s.fileName.length() == 0)
            s.fileName = "power_search";
        return s;
    }


    /**
     * Saves only when the list, the query or the title is non-empty; otherwise the stored value
     * stays as it was. If only the title is filled, an empty string is stored under
     * "listextrasearch", and onCreate treats that as nothing to restore. In every other case the
     * serialized set is stored and an XML file is exported without sharing.
     */
    public void saveSearch() {
        if (adapter.getCount() != 0 || ((EditText) activity.findViewById(R.id.editText1)).getText().toString().length() != 0 || searchEdit.getText().toString().length() != 0) {
            SearchSet s = buildCurrentSearch();

            String ende = "";
            if (s.entries.size() > 0 || s.extraSearch.length() > 0) {
                ende = SearchSerializer.serialize(s);
                exportSearch(false);
            }

            Prefs.getInstance(getApplicationContext()).putAndCommit("listextrasearch", ende, true);
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedUtils.log("PSearch-ExtraSearchEdit", "on create");
        super.onCreate(savedInstanceState);
        SharedUtils.init(getApplicationContext());

        setTheme(R.style.Activity);
        setContentView(R.layout.extraeditsearch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        setSupportActionBar(toolbar);

        try {
            ((TextView) findViewById(android.R.id.empty)).setMovementMethod(ArrowKeyMovementMethod.getInstance());
        } catch (Exception e) {
            ErrorReporter.report(e);
            SharedUtils.logError("PSearch-ExtraSearchEdit", e);
        }
        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(SharedUtils.getActionBarBackground());
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setCustomView(R.layout.actionbar_edittext);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        } catch (Exception e) {
            ErrorReporter.report(e);
            SharedUtils.logError("PSearch-ExtraSearchEdit", e);
        }


        // The title field lives in the action bar's custom view, so it can be found only after
        // setCustomView has run.
        searchEdit = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.actionbarEditText);

        // From this point the static helpers can reach this instance.
        activity = this;


        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getType() != null) {

            SharedUtils.log("PSearch-ExtraSearchEdit", "QUI ENTRO CN ACTION SEND");


            if ("text/plain".equals(getIntent().getType())) {
                boolean dopo = false;
                String prova = getIntent().getDataString();
                String messaggio = prova;

                SharedUtils.log("PSearch-ExtraSearchEdit", "prova "+prova);

                if (prova.startsWith("file://")) {

                    URI uri=URI.create(prova);

                    File fp=new File(uri);

                    if(fp.exists()) {
                        messaggio = SharedUtils.readFile(fp);
                        dopo=true;
                    }

                }
                else
                {
                    // The lines are concatenated with no line breaks between them before the XML
                    // is parsed.
                    try (InputStream inputStream = getContentResolver().openInputStream(getIntent().getData())) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder total = new StringBuilder();
                        String line;
                        while ((line = r.readLine()) != null) {
                            total.append(line);
                        }

                        messaggio=total.toString();
                        dopo = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }



                SharedUtils.log("PSearch-ExtraSearchEdit", "messaggio "+messaggio);
                // On success the imported set is stored under "listextrasearch", and the restore
                // block further down then loads it. This import must therefore run before that
                // block.
                if(dopo) {
                    try {


                        SearchSet et = SearchSerializer.fromXml(messaggio, this);
                        searchEdit.setText(et.fileName);
                        String json = SearchSerializer.serialize(et);
                        Prefs.getInstance(getApplicationContext()).putAndCommit("listextrasearch", json, true);
                        Toast.makeText(getApplicationContext(), "Configurazione importata correttamente", Toast.LENGTH_LONG).show();


                    } catch (Exception e) {

                        Toast.makeText(getApplicationContext(), "Errore durante import configurazione", Toast.LENGTH_LONG).show();
                    }


                }

            }
        }

        // The list gets remove, drop and drag-scroll handlers, plus an empty view that is shown
        // when there are no entries.
        listView = (DragSortListView) findViewById(R.id.listView1tts);

        listView.setRemoveListener(removeListener);
        listView.setDropListener(dropListener);
        listView.setDragScrollProfile(dragListener);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemLongClickListener(new LongClickListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));
        ((EditText) findViewById(R.id.editText1)).setTextColor(Color.BLACK);

        ArrayList<RegexCheckBox> newitems = new ArrayList<RegexCheckBox>();

        // A non-empty "confvuota" extra opens the screen without restoring saved state; the value
        // "bu" also disables the query field.
        String tutorialconf = "";
        if (getIntent().getExtras() != null)
            tutorialconf = getIntent().getExtras().getString("confvuota");

        SharedUtils.log("PSearch-ExtraSearchEdit", "MA CAZZAROLA QUI CON VUOTA " + tutorialconf);

        if (tutorialconf == null || tutorialconf.length() == 0) {
            String load = (String) Prefs.getInstance(getApplicationContext()).get("listextrasearch", "");
            SharedUtils.log("PSearch-ExtraSearchEdit", "ECCO QUI CON " + load);


            // Values of five characters or fewer, including the empty string that saveSearch can
            // store, count as nothing saved.
            if (load.length() > 5) {
                SearchSet es = SearchSerializer.deserialize(load, getApplicationContext());
                newitems = es.entries;


                searchEdit.setText(es.fileName);

                ((EditText) findViewById(R.id.editText1)).setText(es.extraSearch);
            }

        } else {
            if (tutorialconf.equals("bu")) {
                ((EditText) findViewById(R.id.editText1)).setEnabled(false);
            }
        }

        ((EditText) findViewById(R.id.editText1)).addTextChangedListener(new SingleLineWatcher(this));

        // buildCurrentSearch and saveSearch read this static adapter, so both depend on this
        // assignment.
        adapter = new ExtraListAdapter(newitems, R.layout.extrasearch_listitem);
        listView.setAdapter(adapter);
    }


    /**
     * Shows the name hint popup under the title field; any exception is reported and swallowed.
     */
    public static void showHintDialog()
    {
        try {
            PopupWindow popupWindow1 = PopupFactory.create(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_hint_insertname_extraconf, null, false);
            popupWindow1.setContentView(v);

            int pos[] = new int[2];
            searchEdit.getLocationOnScreen(pos);
            popupWindow1.setAnimationStyle(R.style.Animations_GrowFromTop);
            popupWindow1.showAsDropDown(searchEdit);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Offers three kinds of entry, each opened by its own radio button: plain words, a site filter
     * and extra text. Each listener receives the popup it was opened from.
     */
    public static void showAddChooser() {

        PopupWindow popupWindow = PopupFactory.create(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.dialog_confadd_choose, null, false);


        popupWindow.setContentView(v);

        int pos[] = new int[2];
        searchEdit.getLocationOnScreen(pos);

        popupWindow.setAnimationStyle(R.style.Animations_GrowFromTop);
        popupWindow.showAsDropDown(searchEdit);

        v.findViewById(R.id.textView2).setVisibility(View.GONE);
        v.findViewById(R.id.radioButton1).setOnClickListener(new NormalTextClickListener(popupWindow));

        v.findViewById(R.id.radioButton2).setOnClickListener(new SiteFilterClickListener(v, popupWindow));


        v.findViewById(R.id.radioButton3).setOnClickListener(new ExtraTextClickListener(popupWindow));
    }

    /**
     * Popup for plain words: the add listener receives the inflated view and the popup, and cancel
     * gets a dismiss listener.
     */
    public static void showAddNormalText() {

        PopupWindow popupWindow = PopupFactory.create(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.dialog_add_normal_text, null, false);
        popupWindow.setContentView(v);
        int pos[] = new int[2];
        searchEdit.getLocationOnScreen(pos);
        popupWindow.setAnimationStyle(R.style.Animations_GrowFromTop);
        popupWindow.showAsDropDown(searchEdit);

        v.findViewById(R.id.buttonconfadd).setOnClickListener(new AddSearchClickListener(v, popupWindow));
        v.findViewById(R.id.buttonconfcancel).setOnClickListener(new DismissClickListener(popupWindow));

    }

    /**
     * Appends each space-separated word of text to the query field unless the field already
     * contains it, ignoring case, and returns whether anything was added. The check is a substring
     * test, so with a field of "cats" the word "cat" is skipped. For example, field "red" and text
     * "Red blue" give "red blue" and return true.
     */
    public static boolean addEntry(String text) {
        boolean cambiato = false;
        while (text.indexOf(" ") > 0) {
            String newString = text.substring(0, text.indexOf(" "));
            // Each pass takes the first word; the rest, trimmed, is left for the next pass.
            text = text.substring(text.indexOf(" ")).trim();

            if (((EditText) activity.findViewById(R.id.editText1)).getText().toString().toLowerCase().indexOf(newString.toLowerCase()) < 0) {
                if (((EditText) activity.findViewById(R.id.editText1)).getText().length() > 0) {
                    ((EditText) activity.findViewById(R.id.editText1)).setText(((EditText) activity.findViewById(R.id.editText1)).getText().toString().trim() + " " + newString);
                    cambiato = true;
                } else {
                    ((EditText) activity.findViewById(R.id.editText1)).setText(newString);
                    cambiato = true;

                }
            }

        }

        // The last word, or the whole text when it has no space, goes through the same check.
        if (((EditText) activity.findViewById(R.id.editText1)).getText().toString().toLowerCase().indexOf(text.toLowerCase()) < 0) {
            if (((EditText) activity.findViewById(R.id.editText1)).getText().length() > 0) {
                ((EditText) activity.findViewById(R.id.editText1)).setText(((EditText) activity.findViewById(R.id.editText1)).getText().toString().trim() + " " + text);
            } else
                ((EditText) activity.findViewById(R.id.editText1)).setText(text);

            cambiato = true;
        }

        return cambiato;
    }

    /**
     * Writes site: followed by s into the query field and, if the title is empty, derives a title
     * from s.
     */
    public static void acceptPattern(String s) {
        if (searchEdit.getText().toString().length() == 0) {

            String others = s.toLowerCase().replace("http://", "");

            if (others.indexOf("site:") > 0)
                others = others.substring(others.indexOf("site:") + "site:".length());
            others = others.replace("www.", "");

            if (others.indexOf(".") > 0)
                others = others.substring(0, others.indexOf("."));

            others = others.substring(0, 1).toUpperCase() + others.substring(1);


            searchEdit.setText(others);

        }

        String testo = ((EditText) activity.findViewById(R.id.editText1)).getText().toString();
        // With no existing site: token, one is appended. Otherwise the first token is replaced and
        // everything after its first space is kept, so "x site:old y" with s "new" becomes "x
        // site:new y".
        if (testo.indexOf("site:") < 0) {
            if (testo.length() > 0)
                ((EditText) activity.findViewById(R.id.editText1)).setText(testo + " site:" + s);
            else
                ((EditText) activity.findViewById(R.id.editText1)).setText("site:" + s);
        } else {
            String newql = testo.substring(0, testo.indexOf("site:"));
            String rest = testo.substring(testo.indexOf("site:"));

            String space = "";

            if (rest.indexOf(" ") > 0) {
                space = rest.substring(rest.indexOf(" "));
            }
            newql = newql + "site:" + s + space;
            ((EditText) activity.findViewById(R.id.editText1)).setText(newql);
        }
    }

    /**
     * Popup for a site filter: the wait indicator, hint button and message start hidden, and the
     * add button starts enabled. ClearSearchWatcher and SearchClickListener share the same loading
     * and message views.
     */
    public static void showAddSite()
    {
        PopupWindow popupWindow = PopupFactory.create(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.dialog_add_site, null, false);
        popupWindow.setContentView(v);
        int pos[] = new int[2];
        searchEdit.getLocationOnScreen(pos);
        popupWindow.setAnimationStyle(R.style.Animations_GrowFromTop);
        popupWindow.showAsDropDown(searchEdit);

        LinearLayout loading = (LinearLayout) v.findViewById(R.id.linearlayoutwait);

        loading.setVisibility(View.GONE);
        v.findViewById(R.id.buttonhint).setVisibility(View.GONE);

        TextView no = (TextView) v.findViewById(R.id.textView4);

        no.setVisibility(View.GONE);

        v.findViewById(R.id.buttonconfadd).setEnabled(true);
        final EditText eText = (EditText) v.findViewById(R.id.editText1);
        ClearSearchWatcher text = new ClearSearchWatcher(loading, no, v);
        eText.addTextChangedListener(text);

        v.findViewById(R.id.buttonconfadd).setOnClickListener(new SearchClickListener(v, loading, no, popupWindow));
        v.findViewById(R.id.buttonconfcancel).setOnClickListener(new PopupDismissListener(popupWindow));
    }

    /**
     * Popup for extra text with two mutually exclusive radio buttons, the first checked by
     * default; the hint area starts hidden and is passed to HideOnTextChangeWatcher.
     */
    public  static void showAddEntry()
    {
        PopupWindow popupWindow = PopupFactory.create(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.dialog_add_extra_text, null, false);
        popupWindow.setContentView(v);
        int pos[] = new int[2];
        searchEdit.getLocationOnScreen(pos);
        popupWindow.setAnimationStyle(R.style.Animations_GrowFromTop);
        popupWindow.showAsDropDown(searchEdit);

        final RadioButton rb1 = (RadioButton) v.findViewById(R.id.radioButton1);
        final RadioButton rb2 = (RadioButton) v.findViewById(R.id.radioButton2);
        final RelativeLayout layhint = (RelativeLayout) v.findViewById(R.id.layoutextrahint);

        layhint.setVisibility(View.GONE);
        ((EditText) v.findViewById(R.id.editText1)).setTextColor(Color.BLACK);
        ((EditText) v.findViewById(R.id.editText1)).setOnLongClickListener(new PasteLongClickListener(v));

        ((EditText) v.findViewById(R.id.editText1)).addTextChangedListener(new HideOnTextChangeWatcher(layhint));

        rb1.setChecked(true);

        rb1.setOnCheckedChangeListener(new RadioExclusiveListener(rb1, rb2));
        rb2.setOnCheckedChangeListener(new RadioSwapListener(rb2, rb1));

        v.findViewById(R.id.buttonconfadd).setOnClickListener(new AddSearchListener(v, layhint, popupWindow));
        v.findViewById(R.id.buttonconfcancel).setOnClickListener(new PopupCloseListener(popupWindow));


    }


    /**
     * Derives a URL-like prefix from ds by cutting it before the first run of three digits that
     * starts after index 10. For ds "aaaaaaaaaa/bb/4567", the third digit is at index 16, so
     * normal is 16 and s becomes the first 14 characters, "aaaaaaaaaa/bb/".
     */
    public static String findHint(String ds)
    {

            String s = "";
            char[] array = ds.toCharArray();
            int normal = 0;
            boolean go = true;

            int posnum = 0;

            // conta i caratteri prima di una sequenza di almeno tre cifre (dopo l'undicesimo carattere)
            for (int i = 0; i < ds.length(); i++) {

                // Indices 0 to 10 are never inspected, so digits there neither start nor break a
                // run.
                if (i > 10) {
                    switch (array[i]) {

                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            posnum++;
                            break;
                        default:
                            posnum = 0;
                            break;

                    }
                }
                // Once a three-digit run has been seen, go stays false and normal freezes at the
                // index of that run's third digit.
                if (posnum >= 3)
                    go = false;

                if (go)
                    normal++;

            }

            // posnum ends as the number of trailing digits of ds, so this branch runs only when ds
            // ends in a digit. With no earlier three-digit run, normal equals ds.length() and the
            // last two characters are dropped.
            if (posnum > 0) {

                s = ds.substring(0, normal - 2);

                // If "/" is missing or comes before the first "?", s is cut right after its last
                // "?"; otherwise it is cut right after its last "/". With no "?", pos2 is -1, so
                // the "/" branch is taken.
                if (s.indexOf("/") >= 0 || s.indexOf("?")>=0) {

                    int pos1 = s.indexOf("/");
                    int pos2 = s.indexOf("?");
                    SharedUtils.log("PSearch-ExtraSearchEdit", "log qui con " + pos2 + " " + pos1);
                    if (pos1 < pos2)
                        s = s.substring(0, s.lastIndexOf("?") + 1);
                    else
                        s = s.substring(0, s.lastIndexOf("/") + 1);
                }
            }

            // Fallback when nothing was found: if ds contains ".html" after its start, keep
            // everything up to and including the last "/", but only when that slash is beyond
            // index 7. In every other case the empty string is returned.
            if(s.length()==0)
            {
                if(ds.indexOf(".html")>0) {
                    if (ds.indexOf("/") > 0) {

                        if(ds.lastIndexOf("/")>7)
                            s = ds.substring(0, ds.lastIndexOf("/") + 1);
                    }
                }
            }
            return s;

    }


}
