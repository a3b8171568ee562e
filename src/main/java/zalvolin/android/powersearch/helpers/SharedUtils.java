/*
 * Static helpers for importing and saving search sets, scraping result pages and image links, and
 * small UI and environment chores. importFromFile and importFromUri read the text with readStream
 * and pass it to importFromString. That method parses the XML, stores the serialized set under the
 * "listextrasearch" preference, writes a .txt copy through saveSearchSet and posts a toast to the
 * UI thread. buildImportPopup lists those .txt copies from the storage folder and reads the same
 * preference to mark the active set. The import paths post their toasts with runOnUiThread, so
 * they can be called off the UI thread.
 */
package zalvolin.android.powersearch.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;

import com.elbetro.MenuItemData;
import com.elbetro.OnMenuItemSelectedListener;
import com.elbetro.PopupMenu;

import zalvolin.android.powersearch.ExtraSearchEdit;
import zalvolin.android.powersearch.MainActivity;
import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import zalvolin.android.powersearch.model.SearchFiles;
import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.ui.StorageUtils;
import zalvolin.android.powersearch.wizard.Wizard2;
import crash.reporting.remote.client.ErrorReporter;

@SuppressLint("NewApi")
public class SharedUtils {

    public final static int colorNormal = Color.rgb(144, 198, 232);
    public final static int colorNoMatch = Color.rgb(192, 192, 192);
    public final static int textColor = Color.rgb(69, 117, 147);

    /**
     * Reads the device's Settings.Secure ANDROID_ID through the given resolver.
     */
    public static String getAndroidId(ContentResolver cr) {
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    public static boolean debugEnabled = false;

    /** Set from the "misentofortunato" option: the results screen opens the first result at once. */
    public static boolean openFirstResult = false;

    /**
     * Hashes the string's default-charset bytes with SHA-1 and returns lowercase hex, or null when
     * the runtime has no SHA-1 provider.
     */
    public static String sha1Hex(String sToHex) {

        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            logError("PSearch-SharedCode", e);

            ErrorReporter.report(e);
        }
        if (sha1 != null) {
            sha1.reset();
            byte[] sendata = sha1.digest(sToHex.getBytes());
            // The width is twice the digest length, so a 20-byte digest gives "%040X" and keeps
            // leading zeros: a digest starting with byte 0x0A still yields 40 digits beginning
            // "0a".
            String sha1hex = String.format("%0" + (sendata.length * 2) + "X", new BigInteger(1, sendata));
            return sha1hex.toLowerCase();
        } else
            return null;
    }

    /**
     * Sets the flag drawable for language indexes 0 to 6 and leaves the icon unchanged for any
     * other index. It returns the name from Lang_nostro, which is indexed directly, so num must
     * fall within that array.
     */
    public static String setFlagIcon(MenuItem mItem, int num, Resources res) {
        switch (num) {
            case 0:
                mItem.setIcon(R.drawable.ic_flag_it);
                break;
            case 1:
                mItem.setIcon(R.drawable.ic_flag_us);
                break;
            case 2:
                mItem.setIcon(R.drawable.ic_flag_de);
                break;
            case 3:
                mItem.setIcon(R.drawable.ic_flag_fr);
                break;
            case 4:
                mItem.setIcon(R.drawable.ic_flag_es);
                break;
            case 5:
                mItem.setIcon(R.drawable.ic_flag_ro);
                break;
            case 6:
                mItem.setIcon(R.drawable.ic_flag_ru);
                break;
        }
        return languageName(res, num);
    }

    /**
     * Same index-to-flag mapping as the MenuItem overload, applied to an ImageView.
     */
    public static String setFlagIcon(ImageView image, int num, Resources res) {
        switch (num) {
            case 0:
                image.setImageResource(R.drawable.ic_flag_it);
                break;
            case 1:
                image.setImageResource(R.drawable.ic_flag_us);
                break;
            case 2:
                image.setImageResource(R.drawable.ic_flag_de);
                break;
            case 3:
                image.setImageResource(R.drawable.ic_flag_fr);
                break;
            case 4:
                image.setImageResource(R.drawable.ic_flag_es);
                break;
            case 5:
                image.setImageResource(R.drawable.ic_flag_ro);
                break;
            case 6:
                image.setImageResource(R.drawable.ic_flag_ru);
                break;
        }
        return languageName(res, num);
    }

    /**
     * Returns the position of language in Lang_nostro, or 1 when no entry matches. On duplicate
     * entries the first match wins.
     */
    public static int localeIndex(Resources res, String language) {
        int num = 1;
        for (int i = 0; i < res.getStringArray(R.array.Lang_nostro).length; i++) {
            if (res.getStringArray(R.array.Lang_nostro)[i].equals(language)) {
                num = i;
                break;
            }
        }
        return num;
    }

    /**
     * Hands two typeface field names and labels to StorageUtils.overrideTypeface; the effect of
     * that call lies in that method.
     */
    public static void init(Context context) {
        StorageUtils.overrideTypeface(context, "DEFAULT", "setTypeface (Typeface 1)");
        StorageUtils.overrideTypeface(context, "MONOSPACE", "setTypeface (Typeface 3)");
    }

    /**
     * Creates a recognizer, attaches the listener and starts listening at once for a single
     * free-form result. It returns null when the voice-details intent is missing or any step
     * throws, so callers must check for null before use.
     */
    public static SpeechRecognizer createSpeechRecognizer(Context context, RecognitionListener listener) {
        log("PSearch-SharedCode", "qui dentro speak2");
        SpeechRecognizer vr;
        try {
            vr = SpeechRecognizer.createSpeechRecognizer(context);
            vr.setRecognitionListener(listener);
            final Intent vri = RecognizerIntent.getVoiceDetailsIntent(context);
            // getVoiceDetailsIntent can return null; the recognizer is then not started and null
            // is returned.
            if (vri != null) {
                vri.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                vri.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                vr.startListening(vri);
            } else {
                vr = null;
            }
        } catch (Exception e) {
            log("PSearch-SharedCode", "eccezzione " + e);
            return null;
        }
        return vr;

    }

    public static boolean openWizard(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), Wizard2.class));
        return true;
    }

    /**
     * Upper-cases the title in the default locale and spans the whole text with BenjaminSansSpan
     * before setting it on the toolbar.
     */
    public static void setToolbarTitle(final CharSequence title, Toolbar toolbar, AssetManager assets) {
        SpannableString s = new SpannableString(String.valueOf(title).toUpperCase(Locale.getDefault()));
        s.setSpan(new BenjaminSansSpan(assets), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        toolbar.setTitle(s);
        // The action bar puts the window title back once the screen starts, so the screen's
        // activity takes the title too.
        Context context = toolbar.getContext();
        // Unwraps nested ContextWrappers until an Activity is reached. If none is found, only the
        // toolbar gets the title.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) ((Activity) context).setTitle(s);
    }

    /**
     * Indexes Lang_nostro directly, so an index past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String languageName(Resources res, int num) {
        return res.getStringArray(R.array.Lang_nostro)[num];
    }

    /**
     * With external storage mounted the path ends in "/PowerSearch/". Otherwise it is the internal
     * files directory with no trailing slash, so callers should join names with File rather than
     * string concatenation.
     */
    public static String getPowerSearchDir(Context context) {
        log("**** BU", Environment.getExternalStorageState() + " mounted");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory() + "/PowerSearch/";
        } else {
            return context.getFilesDir().getAbsoluteFile().toString();
        }
    }

    /**
     * Same choice as getPowerSearchDir, using a "stored/" subfolder in both cases.
     */
    public static String getCacheDir(Context context) {
        log("**** BU", Environment.getExternalStorageState() + " mounted");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory() + "/PowerSearch/stored/";
        } else {
            return context.getFilesDir().getAbsoluteFile().toString() + "/stored/";
        }
    }

    /**
     * Picks the physical size method by API level, so the result includes system bars wherever the
     * raw or real size is available.
     */
    public static Size getScreenSize(Display display) {
        Size size = new Size();
        // Before HONEYCOMB_MR2, only the deprecated getWidth/getHeight exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.height = display.getHeight();
            size.width = display.getWidth();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Between HONEYCOMB_MR2 and JELLY_BEAN_MR1 the raw size methods are reached by
            // reflection. On failure it falls back to getSize, which excludes decor.
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                size.width = (Integer) mGetRawW.invoke(display);
                size.height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
                Point p = new Point();
                display.getSize(p);
                size.height = p.y;
                size.width = p.x;
            }
        } else {
            // From JELLY_BEAN_MR1 on, getRealSize is public.
            Point p = new Point();
            display.getRealSize(p);
            size.height = p.y;
            size.width = p.x;
        }
        return size;
    }

    /**
     * Returns null for null input. Otherwise it writes Java-style escapes through escapeTo and
     * returns them as one string; a Writer failure is rethrown wrapped in a plain Exception.
     */
    public static String escapeToString(String input) throws Exception {

        if (input == null) {
            return null;
        }
        try {
            // Starts at 1.5 times the input length to leave room for escapes; a 10-character input
            // starts with capacity 15.
            StringWriter w = new StringWriter((int) (input.length() * 1.5));
            escapeTo(w, input);
            return w.toString();
        } catch (IOException e) {
            throw new Exception(e);
        }
    }

    /**
     * <p/>
     * Escape the string onto the specified Writer
     * </p>
     */
    public static void escapeTo(Writer writer, String input) throws IOException {

        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null.");
        }

        if (input != null) {
            // A null input writes nothing, while a null writer has already been rejected above.
            StringEscapeUtils.ESCAPE_JAVA.translate(input, writer);
        }
    }

    /**
     * Concatenates all lines without line separators. A missing file or read error returns
     * whatever was read so far, which may be "", and the reader is closed in every case.
     */
    public static String readFile(File f) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new FileReader(f));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Opens ExtraSearchEdit with a "confvuota" extra set to "bu" in its bundle.
     */
    public static void openConfDownload(Activity activity) {
        Intent esEditIntent = new Intent(activity.getApplicationContext(), ExtraSearchEdit.class);
        Bundle bundles = new Bundle();
        bundles.putString("confvuota", "bu");
        esEditIntent.putExtras(bundles);
        activity.startActivity(esEditIntent);
    }

    /**
     * Returns the absolute paths of the files in the storage folder that ConfigFileFilter accepts.
     * The list is empty when the folder is absent or has no such files.
     */
    public static ArrayList<String> listExtraSearchFiles(Activity activity) {
        ArrayList<String> store = new ArrayList<>();
        File f = new File(getPowerSearchDir(activity.getApplicationContext()));
        if (f != null && f.exists()) {

            SearchFiles pickFile = new SearchFiles();
            pickFile.files = f.listFiles(new ConfigFileFilter());
            if (pickFile.files != null && pickFile.files.length > 0) {
                for (int i = 0; i < pickFile.files.length; i++) {
                    store.add(pickFile.files[i].getAbsoluteFile().toString());

                }

            }
        }
        return store;
    }


    /**
     * Builds the import popup and either shows it or starts the system file picker. Items 0 and 1
     * are fixed actions, and each listed file gets id index+2. pickFile.files is overwritten with
     * the listing, so the caller's listener can map an id back to a file.
     */
    public static PopupMenu buildImportPopup(final Activity activity, OnMenuItemSelectedListener listener, SearchFiles pickFile, View v, boolean altroMenu, boolean showPicker) {
        PopupMenu importPopup = new PopupMenu(activity);
        importPopup.setHeaderTitle(activity.getString(R.string.scegliimportfile));
        importPopup.setOnMenuItemSelectedListener(listener);
        boolean openFile = false;
        File f = new File(getPowerSearchDir(activity.getApplicationContext()));
        if (f != null && f.exists()) {
            pickFile.files = f.listFiles(new ConfigFileFilter());
            if (pickFile.files != null && pickFile.files.length > 0) {
                // Stores the count of listed files under "prefnumberconf".
                Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefnumberconf", pickFile.files.length, true);
                // Two fixed entries plus one per file: three files give five labels.
                int labels = 2 + pickFile.files.length;
                final String[] importLabels = new String[labels];
                if (altroMenu) {
                    importLabels[0] = activity.getString(R.string.altropicker);
                    importLabels[1] = activity.getString(R.string.nuovaconf);
                } else {
                    importLabels[0] = activity.getString(R.string.nuovaconf);
                    importLabels[1] = activity.getString(R.string.modconfusata);
                }
                String newSer = (String) Prefs.getInstance(activity.getApplicationContext()).get("listextrasearch", "");

                // The stored set is read back only to compare its fileName with each listed file.
                SearchSet esSet = SearchSerializer.deserializeChecked(newSer, activity.getApplicationContext());

                // With altroMenu, ids 0 and 1 become "other picker" and "new conf". Without it,
                // they become "new conf" and "modify used conf", so the listener must know which
                // layout was built.
                if (altroMenu) {
                    importPopup.addItem(0, R.string.altropicker).setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_playstore));
                    importPopup.addItem(1, R.string.nuovaconf).setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_new));
                } else {
                    importPopup.addItem(0, R.string.nuovaconf).setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_new));
                    importPopup.addItem(1, R.string.modconfusata).setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_edit));
                }

                for (int i = 0; i < pickFile.files.length; i++) {
                    importLabels[i + 2] = pickFile.files[i].getName();
                    log("PSearch-SharedCode", "QUI CON TM " + importLabels[i + 2] + " e " + esSet.fileName);
                    String tempName = "";
                    // Strips the last extension before comparing, so "news.txt" becomes "news". A
                    // name with no dot, or whose only dot is its first character, is kept whole.
                    if (importLabels[i + 2].indexOf(".") > 0) {
                        tempName = importLabels[i + 2].substring(0, importLabels[i + 2].lastIndexOf("."));
                    } else tempName = importLabels[i + 2];
                    // The file whose base name equals the stored set's fileName gets the
                    // highlighted star icon; every other file gets the dark one.
                    if (tempName.equals(esSet.fileName)) {
                        MenuItemData mi = importPopup.addItem(i + 2, R.string.conf_name);
                        mi.setTitle(pickFile.files[i].getName());
                        mi.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_star_holo));
                    } else {
                        MenuItemData mi = importPopup.addItem(i + 2, R.string.conf_name);
                        mi.setTitle(pickFile.files[i].getName());
                        mi.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_star_holodark));
                    }
                }
                openFile = true;
            }
        }
        // showPicker decides what happens when no file was listed. With it set, the system content
        // picker opens; without it, a popup with the two default items is shown.
        if (showPicker) {
            if (openFile) {
                importPopup.showAt(v);
            } else {
                try {
                    Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    importIntent.setType("*/*");
                    importIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Starts the picker for any MIME type with request code 69; the activity's
                    // onActivityResult must check for that code.
                    activity.startActivityForResult(importIntent, 69);
                }
                catch (ActivityNotFoundException a) {
                    openFile = false;
                }
                catch (Exception e) {
                    ErrorReporter.report(e);
                    logError("PSearch-SharedCode", e);
                    openFile = false;
                }
            }
            // openFile is true only when files were listed. So this toast appears whenever the
            // folder had no matching files, whether or not the picker started.
            if (!openFile) Toast.makeText(activity.getApplicationContext(), R.string.conf_nofile, Toast.LENGTH_LONG).show();


        } else {

            // Ids 0 and 1 here match the non-altroMenu layout above.
            if (!openFile) {
                importPopup.addItem(0, R.string.nuovaconf).setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_new));
                importPopup.addItem(1, R.string.modconfusata).setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_conf_list_edit));
            }
            importPopup.showAt(v);

        }
        return importPopup;
    }

    /**
     * Reads the whole file with readStream and passes the text to importFromString. Failures to
     * open or read are reported and shown with ImportErrorToast, while parse and store failures
     * are handled inside importFromString.
     */
    public static void importFromFile(String name, Activity activity) {
        try {
            File f = new File(name);

            FileInputStream fis = new FileInputStream(f);

            String content = readStream(fis);

            fis.close();

            importFromString(content, activity);
        } catch (Exception e) {
            ErrorReporter.report(e);
            logError("PSearch-SharedCode", e);
            activity.runOnUiThread(new ImportErrorToast(activity));

        }
    }

    /*
    * Takes the host part of a URL (everything before the first '/' after the scheme)
    * and returns it prefixed with http://
    */

    public static String extractSite(String queryUrl) {
        String domainUrl = queryUrl;
        log("PSearch-SharedCode", "QUI CON URLDOMINIO " + queryUrl);
        if (queryUrl.indexOf("http://") >= 0) {
            domainUrl = domainUrl.substring(7);
        } else if (queryUrl.indexOf("https://") >= 0) {
            domainUrl = domainUrl.substring(8);
        }
        // With no slash, the whole remainder is taken as the host.
        int slash = domainUrl.indexOf("/");
        domainUrl = "http://" + (slash >= 0 ? domainUrl.substring(0, slash) : domainUrl);
        return domainUrl;
    }

    /**
     * Parses the XML, stores it re-serialized under "listextrasearch", writes the .txt copy and
     * posts a toast. Any exception in parsing or storing is reported and shown as
     * ImportFailedToast.
     */
    public static void importFromString(String xml, Activity activity) {

        try{
            SearchSet searchSet = SearchSerializer.fromXml(xml, activity);
            String newSer = SearchSerializer.serialize(searchSet);
            // The preference is committed before the file is written, so a later failed write
            // still leaves the new set active.
            Prefs.getInstance(activity.getApplicationContext()).putAndCommit("listextrasearch", newSer, true);
            // saveSearchSet handles its own permission and I/O failures with separate toasts, so
            // the success toast below still follows them.
            saveSearchSet(searchSet, activity);
            activity.runOnUiThread(new ImportSuccessToast(activity));
        } catch (Exception e) {
            ErrorReporter.report(e);
            activity.runOnUiThread(new ImportFailedToast(activity));
        }
    }

    /**
     * name is a Uri string opened through the ContentResolver. A failed read shows
     * ImportErrorToast2, the same long toast as ImportErrorToast.
     */
    public static void importFromUri(String name, Activity activity) {

        try {

            // The name is parsed as a Uri and opened through the ContentResolver, so content: Uris
            // from the picker started in buildImportPopup work here.
            InputStream is = activity.getContentResolver().openInputStream(Uri.parse(name));
            String content = readStream(is);
            is.close();

            importFromString(content, activity);


        } catch (Exception e) {
            ErrorReporter.report(e);
            logError("PSearch-SharedCode", e);

            activity.runOnUiThread(new ImportErrorToast2(activity));


        }
    }

    /**
     * Below API 23 it returns true without checking. On 23 and later, when write access is
     * missing, it fires an asynchronous permission request with request code 1 and returns false.
     * The caller must retry after the user answers.
     */
    public static boolean checkWritePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        storagePermissions(),
                        1);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the set's XML to "<fileName>.txt" in the storage folder, replacing any existing file.
     * Without permission it only shows the denied toast, and the set is not written.
     */
    public static void saveSearchSet(SearchSet searchSet, Activity activity) {
        if (checkWritePermission(activity)) {
            String serializedXml = SearchSerializer.toXml(searchSet);
            File f = new File(SharedUtils.getPowerSearchDir(activity.getApplicationContext()));
            log("PSearch-SharedCode", "\n\nCARTELLA IN CUI SCRIVO "+ f.getAbsoluteFile().toString());
            // mkdir creates only the last folder level and its result is not checked; a failure
            // surfaces as an IOException below.
            if (!f.exists()) f.mkdir();
            String name=searchSet.fileName;
            File f1 = new File(SharedUtils.getPowerSearchDir(activity.getApplicationContext()), name + ".txt");
            try {
                // Rejects names that resolve outside the folder. For example, a fileName of "../x"
                // canonicalizes to the parent and is refused with the error toast.
                if (!isInsideDir(f, f1)) throw new IOException("Invalid file name: " + name);
                // Deleting before createNewFile keeps createNewFile from failing on an existing
                // file.
                if (f1.exists()) f1.delete();
                f1.createNewFile();

                FileOutputStream fos = new FileOutputStream(f1);
                PrintWriter out = new PrintWriter(fos);
                // println adds a line separator after the XML.
                out.println(serializedXml);
                out.flush();
                out.close();
                fos.close();
            } catch (IOException e) {
                activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.errorenelcondividere), Toast.LENGTH_LONG).show());
                ErrorReporter.report(e);
                logError("PSearch-SharedCode", e);

            }
        } else {
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.permesso_negato, Toast.LENGTH_SHORT).show());
        }

    }



    /**
     * Converts the contents of an InputStream to a String.
     */
    public static String readStream(InputStream stream) throws IOException {
        // Reads all lines and joins them without separators, so the line breaks of multi-line XML
        // are lost. It decodes with the platform default charset and closes the stream.
        BufferedReader rd = new BufferedReader(new InputStreamReader(stream));
        StringBuilder responseData = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            responseData.append(line);
        }
        rd.close();
        return responseData.toString();
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling prefix from matching: for base "/a/b", "/a/bc/x"
        // is refused while "/a/b/x" is accepted.
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * READ_EXTERNAL_STORAGE exists only from JELLY_BEAN on, so earlier levels request write access
     * alone.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String[] storagePermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            return storagePermissions;
        } else {
            String[] storagePermissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            return storagePermissions;
        }
    }


    /**
     * Returns a new top-to-bottom gradient over three fixed colors on every call.
     */
    public static GradientDrawable getActionBarBackground() {
        int[] colors = new int[]
                {
                        0xFF646464,
                        0xFF575757,
                        0xFF333333
                };

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Prefixes the debug message with the local time as H:M:S without zero padding; 9:05:07 prints
     * as "9:5:7---value".
     */
    public static void log(String logTag, String value) {
        Calendar c=Calendar.getInstance();
        Log.d(logTag, c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND)+"---"+value);
    }

    public static void logInfo(String logTag, String value) {
        Calendar c=Calendar.getInstance();
        Log.i(logTag, c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND)+"---"+value);
    }

    /**
     * Same timestamp prefix as log, with the exception's stack trace attached.
     */
    public static void logError(String logTag, Exception value) {
        Calendar c=Calendar.getInstance();
        Log.e(logTag, c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND)+"---EXCEPTION: ", value);
    }

    /**
     * Scrapes one page of results. start is the result offset the URL sends, e.g. "10" for the
     * second page. The query is percent-encoded whole.
     */
    public static List<SearchResult> search(String start, String query) {
        // The list is filled as results are parsed. A parse exception stops the loop and returns
        // the rows collected so far, and network failures return what exists, often an empty list.
        List<SearchResult> searchResults = new ArrayList<>();
        log("PSearch-SharedCode", " *** RICERCO CON LANgG " + MainActivity.language +  " COUNT " + start + " " + query);

        try {
        try {
            // Only the query is percent-encoded. start and MainActivity.language are inserted as
            // given.
            String web = "https://www.google.com/search?q=" + Uri.encode(query) + "&oe=utf-8&rls=org.mozilla:it:official&hl=" + MainActivity.language + "&client=firefox-a&gws_rd=cr"+ "&start=" + start;
            String doc = HttpUtil.getHtmlAgent(web, true);

            // Each pass cuts doc forward to the next result marker and later to after its snippet
            // span, so the loop always advances and ends when no marker remains.
            while (doc.indexOf("class=\"r\"") >= 0) {
                SearchResult singleRow = new SearchResult();

                // The url is the first quoted href value after the marker.
                doc = doc.substring(doc.indexOf("class=\"r\""));
                String docSub = doc.substring(doc.indexOf("href="));
                docSub = docSub.substring(docSub.indexOf("\"") + 1);
                singleRow.url = docSub.substring(0, docSub.indexOf("\""));
                log("PSearch-SharedCode", " *** qui con url " + singleRow.url);


                // A url with "http" after position 0 is cut to start there, so a prefixed redirect
                // path keeps only the embedded address.
                if (singleRow.url.indexOf("http") > 0) {
                    singleRow.url = singleRow.url.substring(singleRow.url.indexOf("http"));
                }
                // Anything after the first ".html" is dropped.
                if (singleRow.url.indexOf(".html") > 0) {
                    singleRow.url = singleRow.url.substring(0, singleRow.url.indexOf(".html") + ".html".length());
                }

                // Tracking parameters starting at "&amp;sa=" are dropped.
                if (singleRow.url.indexOf("&amp;sa=") > 0) {
                    singleRow.url = singleRow.url.substring(0, singleRow.url.indexOf("&amp;sa="));
                }

                // The title is the anchor text between the tag's closing quote-bracket and "</a>".
                docSub = docSub.substring(docSub.indexOf("\">") + 2);
                // title takes the anchor text. snippet takes the text after the "st" span, or
                // "error" when no closing tag follows.
                singleRow.title = docSub.substring(0, docSub.indexOf("</a>"));
                // A result with no snippet span makes indexOf return -1 here. The substring then
                // throws, and the outer catch ends the scan.
                docSub = docSub.substring(docSub.indexOf("<span class=\"st\">"));

                // continue parsing after the current result
                doc = docSub.substring(docSub.indexOf(">") + 1);
                // Prefers the span closed by "</div>", otherwise the first "</span>". Only when
                // neither appears after position 0 is the snippet set to "error".
                if (doc.indexOf("</span></div>") > 0) {
                    singleRow.snippet = doc.substring(0, doc.indexOf("</span></div>"));
                } else if (doc.indexOf("</span>") > 0) {
                    singleRow.snippet = doc.substring(0, doc.indexOf("</span>"));
                } else
                    singleRow.snippet = "error";
                searchResults.add(singleRow);
            }

        } catch (UnknownHostException e) {
        } catch (SocketException e) {
        }
    } catch (IOException e) {
    } catch (Exception e) {
            // Only unexpected exceptions are reported; UnknownHost, Socket and other I/O failures
            // end the search silently.
            ErrorReporter.report(e);
        }
        return searchResults;
    }

    /**
     * Returns -1 when the package info cannot be found.
     */
    public static int getVersionCode(Context context) {
        final String packageName = context.getPackageName();
        int versionCode = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Returns "" when the package info cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Decodes a percent-encoded URL as UTF-8; a malformed escape throws.
     */
    public static String decodeUrl(String url) throws UnsupportedEncodingException {
        return URLDecoder.decode(url, "UTF-8");
    }

    /**
     * Creates a new UpdateChecker for the activity and calls its execute method on every call.
     */
    public static void checkForUpdates(Activity activity){
        new UpdateChecker(activity).execute();
    }



        /**
         * Tries searchJsonImageUrl first and falls back to the HTML scrape when the result is
         * shorter than four characters.
         */
        public static String findImageUrl (String query, String language) {
        String imageUrl = searchJsonImageUrl(query,language);
        if (imageUrl.length() < 4) imageUrl= searchHtmlImageUrl(query,language);
        try {
            // Replaces spaces with %20 and collapses "%2525" to "%".
            imageUrl = imageUrl.replace(" ", "%20");
            imageUrl=imageUrl.replace("%2525","%");
            } catch (Exception e) {

        }
            return imageUrl;
        }


        public static String searchHtmlImageUrl (String query, String language){
        // Unlike search, the query is inserted without encoding, so callers must pass it already
        // encoded.
        String web = "https://www.google.com/search?q=" + query + "&source=lnms&tbm=isch&sa=X&biw=1366&bih=666&tbs=isz:m&hl=" + language;
        String imageUrl="";
        log("PSearch-SharedCode", "URL NOJSON " + web);
        try {
            String doc = HttpUtil.getHtmlAgent(web, true);
            log("PSearch-SharedCode", "DOC " + doc);
            if (doc != null && doc.length() > 0 && doc.indexOf("https://encrypted") > 0) {
                log("PSearch-SharedCode", "URL NOJSON ENTRA");
                imageUrl = doc.substring(doc.indexOf("https://encrypted"));
                // Without a closing quote, indexOf returns -1 and the substring throws. imageUrl
                // then keeps the text from the link onward, and the catch returns it.
                imageUrl = imageUrl.substring(0, imageUrl.indexOf("\""));
                imageUrl = imageUrl.replace(" ", "%20");
                imageUrl=imageUrl.replace("%2525","%");
                log("PSearch-SharedCode", "USCITO " + imageUrl);

            }

        } catch (UnknownHostException e) {
                } catch (SocketException e) {
                }
            catch (java.io.IOException e) {
        } catch (Exception e) {
                logError("PSearch-SharedCode", e);
                ErrorReporter.report(e);
            }
            return imageUrl;
        }

        /**
         * Returns an empty string for any input, which findImageUrl's length check sends to
         * searchHtmlImageUrl.
         */
        public static String searchJsonImageUrl (String query, String language){
            return "";
        }


    }
