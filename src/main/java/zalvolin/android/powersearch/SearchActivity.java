/*
 * Runs a web search for the query passed in the "ricerca" extra and, in extra search mode, scans
 * each result page for the user's extra-search entries. Search state is kept in static fields that
 * the static helpers and other classes reach directly. onCreate sets q, activity and listaEx, then
 * either starts SearchResultsTask or, when a saved result file exists, asks the user first through
 * showOldSearchDialog. search chooses between Google's AJAX web search endpoint (googleApiSearch)
 * and scraping the results page (googleSearch); processListaEx fetches each hit and feeds
 * findMatches, and trovarisultati parses saved results. The static state lasts until onStop sees
 * the activity finishing and calls resetSearch.
 */
package zalvolin.android.powersearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.ResultLists;
import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import zalvolin.android.powersearch.ui.StorageUtils;

public class SearchActivity extends AppCompatActivity 
{
	/**
	 * Last created instance. The static helpers use it for context, strings and the clipboard, so
	 * onCreate must have run before they are called.
	 */
	static Activity activity;
	/**
	 * 0 turns extra search off and 1 turns it on. It is read from the "extrasearchenable"
	 * preference in onCreate and may be set back to 0 by loadExtraSearch. Any nonzero value makes
	 * addShareMenuItem show the share item.
	 */
	public static int extraSearchMode=0;
	public static String searchMarker="<0SEARCH>";
	/**
	 * Holds whichever of the three dialogs was shown last; each builder overwrites it.
	 */
	static AlertDialog dialog=null;
	public static boolean searching=false;
	/**
	 * Kept across activity instances and only nulled by resetSearch. onCreate treats null as the
	 * start of a new search.
	 */
	static List<SearchResult> cachedResults=null;
	public static AsyncTask<String, Void, List<SearchResult>> searchTask;
	/**
	 * True when onCreate found no cachedResults; only then does mode 1 look for a saved search
	 * file.
	 */
	static boolean freshSearch=true;
	// Set by the old-search dialog: the task loads the kept search instead of searching again.
	static boolean querylessSearch=false;
	/**
	 * The current query text. googleApiSearch and googleSearch read it instead of their own
	 * parameter, and processListaEx appends the extra-search term to it.
	 */
	static String q;
	/**
	 * Scraped results from one results page. googleSearch hands them out in batches and downloads
	 * again only once this list is empty.
	 */
	public static List<SearchResult> listatmp=new ArrayList<SearchResult>();
	/**
	 * Read by googleSearch to size each batch; resetSearch sets it back to 0.
	 */
	public static int count=0;
	/**
	 * The extra-search set that loadExtraSearch loads from the "listextrasearch" preference.
	 */
	public static SearchSet listaEx=new SearchSet();
	private Menu optionsMenu;
	
	
	/**
	 * Adds the share item (id 1, handled in onOptionsItemSelected) only when extra search mode is
	 * on. optionsMenu must already be set by onCreateOptionsMenu.
	 */
	public void addShareMenuItem()
	{
		if(extraSearchMode!=0)
		{
			
			MenuItem item = optionsMenu.add(0,1, 1, getString(R.string.share));
			item.setIcon(R.drawable.ic_action_share);

			// setShowAsAction exists only from Honeycomb on, so older releases keep the default
			// menu placement.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
		}
	}
	
	
  /**
   * Parses saved results of the form
   * <RESULT><TITLE>t</TITLE><URL>u</URL><DESC>d</DESC><LINK>l</LINK></RESULT>, repeated. Each pass
   * cuts riga just past the title, so the current <RESULT> tag is gone and the next indexOf finds
   * the following block. A block without a TITLE or closing tag makes indexOf return -1 and
   * substring throw, which readOldSearch turns into an empty list.
   */
  public static List<SearchResult> trovarisultati(String riga)
  {
	  
	  //array dove sono contenuti i parametri
	  List<SearchResult> lista=new ArrayList<SearchResult>();
	  
	  ResultLists listaTemp;
	  SearchResult resTemp;
	  int posp;
	  int posi;
	  String tempResult="";
	  int posa;
	  
	  while(riga.indexOf("<RESULT>")>=0)
	  {
		  //inizializzo
		  resTemp=new SearchResult();
		  listaTemp=new ResultLists();
		  
		  posp=riga.indexOf("<RESULT>");
		  riga=riga.substring(posp);
		  
		  posp=riga.indexOf("<TITLE>");
		  riga=riga.substring(posp);
		  
		  posi=riga.indexOf(">");
		  riga=riga.substring(posi+1);
		  
		  //prendo subito la query che è il titolo
		  posp=riga.indexOf("</TITLE");
		  tempResult=riga.substring(0,posp);
		  resTemp.title=tempResult;
		  
		  // The title text and its close tag come before any URL tag, so a URL tag can never sit
		  // at index 0 here; one past this block's end belongs to the next result.
		  if(riga.indexOf("<URL>")>0&&riga.indexOf("<URL>")<riga.indexOf("</RESULT"))
		  {
		  posp=riga.indexOf("<URL>");
		  riga=riga.substring(posp);
		  
		  posi=riga.indexOf(">");
		  riga=riga.substring(posi+1);
		  
		  posp=riga.indexOf("</URL");
		  tempResult=riga.substring(0,posp);
		  resTemp.url=tempResult;
		  }
		  
		  // solo il blocco di questo risultato, riga resta sul resto del file
		  posp=riga.indexOf("</RESULT");
		  String corpo=riga.substring(0,posp);
		  
		  //inizio a leggere le estensioni
		  while(corpo.indexOf("<DESC>")>=0)
		  {
			  posp=corpo.indexOf("<DESC>");
			  corpo=corpo.substring(posp);
			  
			  posi=corpo.indexOf(">");
			  corpo=corpo.substring(posi+1);
			  
			  posp=corpo.indexOf("</DESC");
			  tempResult=corpo.substring(0,posp);

			  // DESC goes to labels and LINK to links, one of each per pair, so the two lists stay
			  // index-aligned.
			  listaTemp.labels.add(tempResult);
			  
			  posa=corpo.indexOf("<LINK>");
			  corpo=corpo.substring(posa);
			  
			  posi=corpo.indexOf(">");
			  corpo=corpo.substring(posi+1);
			  
			  posp=corpo.indexOf("</LINK");
			  tempResult=corpo.substring(0,posp);
			  
			  listaTemp.links.add(tempResult);
		  }
		  resTemp.matches=listaTemp;
		  lista.add(resTemp);
		 
	  }
	  
	  return lista;
  }
   
   /**
    * Copies the text to the clipboard first, then runs ShareSearchTask with the same text and both
    * flags; copyToClipboard needs the static activity.
    */
   public static void startShare(String text,boolean wholeSearch,boolean file)
   {
	   copyToClipboard(text);
	   
	   new ShareSearchTask(wholeSearch, text, file).execute();
	   
   }
   
   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		// Stored before addShareMenuItem runs, because that method adds to this menu.
		optionsMenu=menu;
		addShareMenuItem();
		return true;
	}
   
   /**
    * The "carica" button, which loads the kept results, sits in the negative slot, and "nuova",
    * which searches again, in the positive slot.
    */
   public static void showOldSearchDialog(Activity a)
   {
	   AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(a,R.style.ActivityDialog));
	   builder.setTitle(a.getString(R.string.info));
	   builder.setMessage (R.string.domandadialogoldsearch1);
	   builder.setNegativeButton(R.string.carica,new LoadOldSearchListener());
	   builder.setPositiveButton(R.string.nuova,new NewSearchListener());
	   dialog=builder.create();
	   dialog.show();
   }
   
   
   /**
    * Puts each static search field back to its starting value and cancels the running task with
    * interruption allowed. The old listatmp is emptied before a new list replaces it, so any
    * holder of the old reference also sees it empty. Exceptions are swallowed.
    */
   public void resetSearch()
   {
	   try
		{
		   SharedUtils.log("PSearch-SearchActivity", "QUI ENTRO E DISTRUGGO DAVVERO TUTTO");
		   count=0;
		   searching=false;
			cachedResults=null;
			querylessSearch=false;
			q="";
	   if(searchTask!=null)searchTask.cancel(true);
			if(listatmp!=null)listatmp.clear();
			listatmp=new ArrayList<SearchResult>();
			
		}catch(Exception e)
		{
		
		}
	}
   
  /**
   * Builds the cache file name exactly as onCreate does. For q "cats", extraSearch "pdf" and
   * language "en" the name is 0_cats_pdfen.txt in the app cache directory. A missing or unreadable
   * file, or text that trovarisultati cannot parse, gives an empty list.
   */
  public static List<SearchResult> readOldSearch() 
  {
	  List<SearchResult> la;
	  String l=q+" "+listaEx.extraSearch;
	  String NOME_FILE ="0_"+l.replace(" ", "_")+MainActivity.language;
	      File fileToRead = new File(SharedUtils.getCacheDir(activity.getApplicationContext()), NOME_FILE + ".txt");
	      try 
	      {
			String i=SharedUtils.readFile(fileToRead);
			la=trovarisultati(i);
		} catch (Exception e) 
		{
			la=new ArrayList<SearchResult>();
		}
		return la;
	      
	  
  }
  
  /**
   * Keeps a single task in searchTask and cancels the earlier one before starting the next.
   * Cancelling is cooperative: processListaEx and findMatches check searchTask.isCancelled()
   * between steps.
   */
  public static void startSearchTask()
  {
	   try
	   {
	  	 if(searchTask!=null)searchTask.cancel(true);
	  	}catch (Exception e) {
	}
		 searchTask=new SearchResultsTask().execute("0");
			 
  }
  
  public static void startShareDialog(Activity a)
  {
	  AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(a,R.style.ActivityDialog));
	   builder.setTitle(a.getString(R.string.condividereris));
	   builder.setMessage(R.string.condividereris2);
	   builder.setNegativeButton(R.string.annulla, new CancelClickListener());
	   builder.setPositiveButton(R.string.ok, new ShareSearchClickListener());
	   dialog=builder.create();
	   dialog.show();
	   
  }
  
  /**
   * Asks before sharing a single result; the text is handed to the OK listener, and the negative
   * button uses EmptyClickListener.
   */
  public static void showShareSingleDialog(Activity a,String text)
  {
	  AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(a,R.style.ActivityDialog));
	   builder.setTitle(a.getString(R.string.condividererissingolo));
	   builder.setMessage(R.string.condividererissingolo2);
	   builder.setNegativeButton(R.string.annulla, new EmptyClickListener());
	   builder.setPositiveButton(R.string.ok, new ShareResultClickListener(text));
	   dialog=builder.create();
	   dialog.show();
  }
  
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
	  // Set to 0 when the old-search dialog is shown, which leaves starting the search to the
	  // dialog's buttons.
	  int startSearch=1;
	  super.onCreate(savedInstanceState);
	  // Set early, because loadExtraSearch's toast and the static helpers depend on it.
	  activity=this;

	  StorageUtils.overrideTypeface(getApplicationContext(), "DEFAULT", "fonts/zfont2.ttf");
		StorageUtils.overrideTypeface(getApplicationContext(), "MONOSPACE", "fonts/zfont2.ttf");
	  
	  searchMarker="<0SEARCH>";
	  SharedUtils.log("PSearch-SearchActivity", "dentro on create");
	  setTheme(R.style.Activity);
	  setContentView(R.layout.searchlayout);
	  Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(SharedUtils.getActionBarBackground());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
	  q="";
	  q=getIntent().getExtras().getString("ricerca");
	  if(q==null||q.length()==0)finish();
	
	 
	    SharedUtils.setToolbarTitle(q, toolbar, getAssets());
	    
	  
	  
	  // The preference must hold an Integer, as the cast shows; the default is 0.
	  extraSearchMode=(Integer) Prefs.getInstance(getApplicationContext()).get("extrasearchenable", 0);
	  
	  // Runs after the mode is read, because it may switch the mode back to 0.
	  loadExtraSearch();
	  
	  ListView selectedSl=(ListView)findViewById(R.id.wizardSkinList);
	  if(selectedSl!=null)
	  {
		  selectedSl.setEmptyView(findViewById(android.R.id.empty));
		  // A non-null cachedResults means results are still held from an earlier instance.
		  if(cachedResults==null)freshSearch=true;
		  else freshSearch=false;
		  SharedUtils.log("PSearch-SearchActivity", "RICERCA INIT "+freshSearch+" "+cachedResults);
	  }
		
	  try
      {
	  // Only a fresh search in mode 1 checks the cache. The file name must match the one
	  // readOldSearch builds, or loading the old search would find nothing.
	  if(extraSearchMode==1&&freshSearch)
	  {
		  String l=q+" "+listaEx.extraSearch;
			String NOME_FILE ="0_"+l.replace(" ", "_")+MainActivity.language;
		    File fileToRead = new File(SharedUtils.getCacheDir(activity.getApplicationContext()), NOME_FILE + ".txt");
		    // c'è una ricerca salvata: chiedo prima all'utente
		    if(fileToRead.exists())
		    {
		    	 startSearch=0;
		    	showOldSearchDialog(activity);
		    	 startSearch=0;
		    }
		}
	
      }
      catch (Exception e) {
	}
	  // startSearch is still 1 when there is no cache file, when the search is not fresh, in mode
	  // 0, or after an exception above; the task then starts at once.
	  if(startSearch!=0)startSearchTask();
	  
	  // A failed ad load is reported and does not stop the activity.
	  try
      {
		   AdView ad = (AdView)findViewById(R.id.adView);
		  ad.loadAd(new AdRequest.Builder().build());
      }
		  catch (Exception e) {
			ErrorReporter.report(e);
		}
		

}

/**
 * Asks the AJAX endpoint for up to 8 results (rsz=8) starting at st, with the static q as the
 * query text. Each entry of responseData.results gives title, content as the snippet, and url.
 * Network errors return whatever was collected, and other errors are also reported. An empty list
 * makes search fall back to googleSearch.
 */
public static List<SearchResult> googleApiSearch(String st)
{
	
    List<SearchResult>ap=new ArrayList<SearchResult>();
    String ris;
    Random generator = new Random();

	// Four random numbers from 0 to 249 are joined into a dotted value and sent as the userip
	// parameter, with a new value on each call.
	int i2=generator.nextInt(250);
	int i3=generator.nextInt(250);
	int i4=generator.nextInt(250);
	int i5=generator.nextInt(250);
    
    SharedUtils.log("PSearch-SearchActivity", " *** RICERCO CON LANG "+MainActivity.language);	  
     try
     { 	
         ris=HttpUtil.getHtmlAgent("https://ajax.googleapis.com/ajax/services/search/web?v=1.0&q="+Uri.encode(q)+"&rsz=8&start="+st+"&hl="+MainActivity.language+"&userip="+i2+"."+i3+"."+i4+"."+i5, true);
         SharedUtils.log("PSearch-SearchActivity", "TROVATO "+ris);
         
         JSONObject jo=new JSONObject(ris);
         SharedUtils.log("PSearch-SearchActivity", "TROVATO "+jo);
         JSONArray ja=jo.getJSONObject("responseData").getJSONArray("results");
        
     		for(int i=0;i<ja.length();i++)
     		{
     			
     			JSONObject ao=ja.getJSONObject(i);
     			SearchResult r=new SearchResult();
     					
     			r.title=ao.getString("title");
     			r.snippet=ao.getString("content");
     			r.url=ao.getString("url");
     			
     			ap.add(r);
     			
     			SharedUtils.log("PSearch-SearchActivity", "QUI "+r.title+" ("+r.url+") "+r.snippet);
     			
     		}
        
     
     }catch(UnknownHostException e)
     {
     }catch(SocketException e)
     {
     }
     catch (IOException e) {
	}catch (Exception e) {
		ErrorReporter.report(e);

	}
return ap;
   
}
	  
	
	
	  /**
	   * Scrapes the results page only when listatmp is empty, then hands out part of listatmp on
	   * each call, so later calls reuse the same page. ty is the start offset in the URL; the
	   * query is the static q.
	   */
	  public static List<SearchResult> googleSearch(String ty)
	  {
		  
		  List<SearchResult>ap=new ArrayList<SearchResult>();
		  
		  	String ris="";
		 
			int limit;
			String tempo="";
			int posp;
			int posi;
			int posa;
			SearchResult r;
			
		SharedUtils.log("PSearch-SearchActivity", " *** RICERCO CON LANG "+MainActivity.language+" COUNT "+ty+" "+q+" ** e listatmp size: "+listatmp.size());
		if(listatmp.size()==0)
		{
		  try
	      {
			  
			  
			  String t;
			  
			  
			  t="https://www.google.com/search?q="+Uri.encode(q)+"&oe=utf-8&rls=org.mozilla:it:official&hl="+MainActivity.language+"&client=firefox-a&gws_rd=cr";
			  
			  t+="&start="+ty;
			  
			  SharedUtils.log("PSearch-SearchActivity", "QUI TRADDOTT " + t);
			
			  ris=HttpUtil.getHtmlAgent(t, true);
			  
			 SharedUtils.log("PSearch-SearchActivity", "TROVATO "+ris);
			      
			      // Each pass consumes one block marked class="r". The href value becomes the url,
			      // the anchor text the title, and the following span of class "st" the snippet. A
			      // block missing any of these makes indexOf return -1 and throw, which ends the
			      // loop with whatever listatmp already holds.
			      while(ris.indexOf("class=\"r\"")>=0)
			      {
			    	  	r=new SearchResult();
					        
							posp=ris.indexOf("class=\"r\"");
							ris=ris.substring(posp);
							
							posp=ris.indexOf("href=");
							ris=ris.substring(posp);
						
							posi=ris.indexOf("\"");
							ris=ris.substring(posi+1);
							
							posp=ris.indexOf("\"");
							tempo=ris.substring(0,posp);
							
							if(tempo.indexOf("http")>0)
							{
								tempo=tempo.substring(tempo.indexOf("http"));
							}
							
							if(tempo.indexOf(".html")>0)
							{
								tempo=tempo.substring(0,tempo.indexOf(".html")+".html".length());
							}
							
							if(tempo.indexOf("&amp;sa=")>0)
							{
								tempo=tempo.substring(0,tempo.indexOf("&amp;sa="));
							}
							
							if(tempo.indexOf("&amp;rct=j")>0)
							{
								tempo=tempo.substring(0,tempo.indexOf("&amp;rct=j"));
							}
							r.url=tempo;
							
							SharedUtils.log("PSearch-SearchActivity", " *** qui con url "+r.url);
							
							// Skips past the end of the opening anchor tag, so the title holds the
							// anchor's inner HTML up to </a>.
							posa=ris.indexOf("\">");
							ris=ris.substring(posa+2);
							
							posp=ris.indexOf("</a>");
							r.title=ris.substring(0,posp);
							
							posa=ris.indexOf("<span class=\"st\">");
							ris=ris.substring(posa);
							
							posi=ris.indexOf(">");
							ris=ris.substring(posi+1);
							
							// Prefers the span that closes its div; a bare </span> is the
							// fallback, and "error" marks a snippet with neither.
							if(ris.indexOf("</span></div>")>0)
							{
								r.snippet=ris.substring(0,ris.indexOf("</span></div>"));
							}
							else
							{
								
								if(ris.indexOf("</span>")>0)
								{
									r.snippet=ris.substring(0,ris.indexOf("</span>"));
								}
								
								else
								{
									r.snippet="error";
								}
								
							}
							
							listatmp.add(r);
			      }
			      
			      
			
	          
	      } catch(UnknownHostException e)
	      {
	    	  
	      }
	      catch(SocketException e)
	      {
	    	  
	      }
	      catch (IOException e) {
	      } catch (Exception e) {
				ErrorReporter.report(e);
				
			}
		}
		
		//listatmp e' pronta!!
		
		
		if(count<8&&listatmp.size()>0)
		{
		  ap.add(listatmp.get(0));
		  listatmp.remove(0);
		}
		else
		{
			
			  limit=count/4;
			  int qui=listatmp.size();
			  SharedUtils.log("PSearch-SearchActivity", "QUI INIZIO con "+limit+" "+qui);
			  if(limit>=qui)limit=qui-1;
			  for(int i=0;i<=limit;i++)
			  {
			  ap.add(listatmp.get(0));
			  listatmp.remove(0);
			  }
		}
		

		
		return ap;
	  
	  }
	  
	  
   /**
    * Scrapes results with search(query,true), downloads each result page, and adds every hit of
    * every listaEx entry to that result's matches. It returns null when the task is cancelled at
    * any checkpoint, so callers must handle null. A failure on one page is caught, and the loop
    * moves on to the next result.
    */
   public static List<SearchResult> processListaEx(String query)
   {
	   List<SearchResult> results;
	   Pattern pattern;
	   SearchResult result;
	  
	   
	   // Appends the extra term to q only once, so repeated calls don't add it again; googleSearch
	   // then uses the extended q.
	   if(q.indexOf(listaEx.extraSearch)<0)q+=" "+listaEx.extraSearch;
	   
	   
	   results=search(query,true);
	   
	   for(int i=0;i<results.size();i++)
	   {
		   if(searchTask.isCancelled())
		  	 {
				 SharedUtils.log("PSearch-SearchActivity", "task killed1, return!");
		   results=null;
		   break;
		  	 }
		   
		   
		  result=results.get(i);
		  try
			{
		  if(result.url.length()>0)
		  {
		  String ris=HttpUtil.getHtmlAgent(result.url, true);
		  for(int j=0;j<listaEx.entries.size();j++)
		  {
			  if(searchTask.isCancelled())
			  	 {
					 SharedUtils.log("PSearch-SearchActivity", "task killed2, return!");
			   return null;
			  	 }
			  
			  
			  
			  //prendo l'url del sito
			  String urlbase=result.url;
			  
			  try{
					urlbase=urlbase.substring(urlbase.indexOf("://")+3);
					
					// Cut-off everything after the domain name
					if (urlbase.indexOf("/")>0) {
						urlbase=urlbase.substring(0, urlbase.indexOf("/"));
					}
					
					// Prefix the page's own scheme again
					urlbase=result.url.substring(0, result.url.indexOf("://")+3)+urlbase;
					
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			  
			  
			  
			  
			  String term=listaEx.entries.get(j).getText().toString();
			  // Regex entries are compiled case-insensitively for each page. An invalid pattern
			  // throws, and the outer catch then skips the remaining entries for that page.
			  if(listaEx.entries.get(j).regex)
			  {
				  
					pattern= Pattern.compile(term, Pattern.CASE_INSENSITIVE);
				  SharedUtils.log("PSearch-SearchActivity", "QUI SONO IN MODALITA REGULAR EXPRESSION "+term+" ** ");
					Matcher mx=pattern.matcher(ris);
					
					SharedUtils.log("PSearch-SearchActivity", "MATCH "+mx.matches());
					while(mx.find())  
				    { 
						 if(searchTask.isCancelled())
						  	 {
								 SharedUtils.log("PSearch-SearchActivity", "task killed3, return!");
						   return null;
						  	 }
				    	// Print the start index   
				    	SharedUtils.log("PSearch-SearchActivity", "Start index: " + mx.start());   
				    	   
				    	// Print ending index   
				    	SharedUtils.log("PSearch-SearchActivity", " End index: " + mx.end() + " ");   
				    	   
				    	  
				    	
				    	// Every regex hit adds the fixed label to labels and the matched text to
				    	// links, keeping both lists aligned.
				    	result.matches.labels.add("Regex result: "); result.matches.links.add(mx.group());
				    	
				      SharedUtils.log("PSearch-SearchActivity", mx.group());   
				    }
				 
			  }
			  else
			  {
				  //SETTARE LA RICERCA CON URL
				  if(term.indexOf(urlbase)==0)
				  {
					  
					  SharedUtils.log("PSearch-SearchActivity", "QUI DEVO ANCHE FARE UNA RICERCA PARTICOLARE "+urlbase);
					  
					  findMatches(ris, term.replace(urlbase, ""), result, urlbase);
				  }
				  
				  // The full term is always searched as well. A link found by both searches is
				  // stored once, because findMatches skips duplicates.
				  findMatches(ris, term, result,"");
				  
			  }
			  
			  }
			  
			  
				
			
		  }
		  
			}
		 catch(UnknownHostException e)
	      {
	    	  
	      }
	      catch(SocketException e)
	      {
	    	  
	      }
	      catch (IOException e) {
	      } catch (Exception e) {
				ErrorReporter.report(e);
				
			} 
		  

		   
	   
	    
	   }
	  
	   
	   return results;
   }
	  
   /**
    * Records each case-insensitive hit of term in the decoded page, extended up to the next quote,
    * tag, space, apostrophe or "]". The loop needs indexOf > 0, so a hit at index 0 ends it.
    */
   public static void findMatches(String ris,String term,SearchResult result,String urlbase)
   {
	   int posp;
	   int posa;
	   int posi;
	   int leadLength;
	  //DECODE URL
	   try
		  {
	  ris=SharedUtils.decodeUrl(ris);
		  }
		  catch (Exception e) {
			try
		  {
			ris=URLDecoder.decode(ris);
		  }catch (Exception e2) {
				
		}
		}
	   
	   
	   while(ris.toLowerCase().indexOf(term.toLowerCase())>0)
	   {
		   
		
		   if(searchTask.isCancelled())
		  	 {
				 SharedUtils.log("PSearch-SearchActivity", "trovarisultati - task killed, return!");
		   break;
		  	 }
		   
		posp=ris.toLowerCase().indexOf(term.toLowerCase());
		  
		  //importa gli indici
		  leadLength=100;
		  if(term.startsWith("http:")||term.startsWith("www."))leadLength=0;
		  if(posp<leadLength)leadLength=posp;
		  int windowLength=180;
		  if(ris.length()-posp+leadLength<180)windowLength=ris.length()-posp+leadLength;
		  // The window begins leadLength characters before the hit. For posp 250 and leadLength 100 it
		  // covers characters 150 to 329.
		  String htmlStack=ris.substring(posp-leadLength).substring(0,windowLength);
		  String finale="";
		  //strip html

		  while(htmlStack.indexOf(">")>0)
		  {
			  htmlStack=htmlStack.substring(htmlStack.indexOf(">")+1);
			  
			  if(htmlStack.indexOf("<")>0)finale+=htmlStack.substring(0,htmlStack.indexOf("<"));
			  
		  }
		  
		  // ris is cut to just after the hit, so the next pass searches the rest of the page and
		  // each occurrence is seen once. trovato keeps the page's own letter case.
		  String inizio=ris.substring(posp);
		  String trovato=inizio.substring(0,term.length());
		  ris=inizio.substring(term.length());
		
		//QUI INIZIA IL FILTRO PER FERMARSI NEL MOMENTO GIUSTO!
		if(!ris.startsWith(" "))
		{
		
		 posp=ris.indexOf("\"");
		 posa=ris.indexOf("<");
		 posi=ris.indexOf(" ");
		 int posi2=ris.indexOf("'");
		 int posi3=ris.indexOf("]");
		 
		 // Missing delimiters count as 1000, so the extension stops at the nearest of the five; if
		 // none follows, it stops after 1000 characters or at the end of the page. For a remainder
		 // of abc" x the quote at 3 wins and abc is added.
		 if(posp<0)posp=1000;
		 if(posa<0)posa=1000;
		 if(posi<0)posi=1000;
		 if(posi2<0)posi2=1000;
		 if(posi3<0)posi3=1000;
		 List<Integer>delimiters=new ArrayList<Integer>();
		 delimiters.add(posp);delimiters.add(posa);delimiters.add(posi);delimiters.add(posi2);delimiters.add(posi3);
		 
		 for(int i=0;i<delimiters.size();i++)
		 {
			 if(posp>delimiters.get(i))posp=delimiters.get(i);
		 }
		 // no delimiter: the match runs to the end of the page
		 if(posp>ris.length())posp=ris.length();
		 
		 trovato+=ris.substring(0,posp);
			
		}
		  
		 // Hits found with the host removed get it back here, so the stored links are full
		 // addresses.
		 if(urlbase!=null&&urlbase.length()>0) trovato=urlbase+trovato;
		 
		  // Encoded slashes are turned back into '/' before the duplicate check, so both spellings
		  // count as the same link.
		  trovato=trovato.replace("%2F", "/");
		 // Duplicate links are skipped, and labels is added to only together with links.
		 if(!result.matches.links.contains(trovato))
		 {
			  
		  result.matches.links.add(trovato); result.matches.labels.add(finale);
		 
		 }
		  
	   }
   }
	  
   /**
    * Mode 0 uses the API with the scraping fallback; any other mode goes through processListaEx.
    */
   public static List<SearchResult> search(String query)
   {
	   return extraSearchMode==0?search(query,false):processListaEx(query);
   }
   
	  @Override
	public void onDestroy() 
	{

		super.onDestroy();
		
		
		// The ad view is destroyed after super.onDestroy; a missing view or a failure is ignored.
		try
	      {
		   AdView a = (AdView)findViewById(R.id.adView);
		  if(a!=null)a.destroy();
	      }
			  catch (Exception e) {
			}
		
	}
   
   /**
    * The parameter here is passed on as the start offset, not the query; both engines read the
    * static q. With saltagoog true the API is skipped and scraping is used; otherwise scraping
    * runs only when the API returned nothing.
    */
   public static List<SearchResult> search(String q,boolean saltagoog)
   {
	   List<SearchResult> list=new ArrayList<SearchResult>();
	   if(saltagoog==false)   list=googleApiSearch(q);
	   
	   if(list!=null&&list.size()==0||saltagoog==true)
	   {
		   return googleSearch(q);
	   }
	   return list;
   }
	 
	/**
	 * Reloads the set from preferences on every call. With no entries and an extra term shorter
	 * than 3 characters, it turns mode 1 off and says so in a toast; the preference is not written
	 * here, so the change holds only for the static field. onResume calls it again, so the check
	 * repeats each time the user returns to the activity.
	 */
	public void loadExtraSearch()
	{
		listaEx=SearchSerializer.deserializeChecked((String) Prefs.getInstance(getApplicationContext()).get("listextrasearch", ""), getApplicationContext());
		SharedUtils.log("PSearch-SearchActivity", "listatemporanea "+listaEx.extraSearch+" * "+listaEx.fileName);
		if(listaEx.entries.size()==0&&extraSearchMode==1&&listaEx.extraSearch.length()<3)
		{
			extraSearchMode=0;
			Toast.makeText(activity, getString(R.string.disattivoricercaextratemp), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		loadExtraSearch();
	}
	
	/**
	 * Uses the old text ClipboardManager below Honeycomb and ClipData from Honeycomb on, labelled
	 * with the app name; the static activity must be set.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public static void copyToClipboard(String c)
	{
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);

			clipboard.setText(c);

		} else {

			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity

			.getSystemService(Activity.CLIPBOARD_SERVICE);

			ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), c);

			clipboard.setPrimaryClip(clip);

		}
	}
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) 
	  {
		   // Id 1 is the share item added by addShareMenuItem; unhandled ids return false.
		   boolean handled=true;

	       switch (item.getItemId()) 
	       {
	       case 1:
			      	startShareDialog(activity);
			       break;
	       case android.R.id.home:
	    	   
	     		  activity.finish();
	     		 
	     		  break;
	       default:
	    	   handled=false;
	    	   break;
	       }
	       return handled;
	  }

@Override
public void onStop()
{
	super.onStop();
	SharedUtils.log("PSearch-SearchActivity", "QUI SONO ONSTOP "+"con isFinishing "+this.isFinishing());
	 // Static search state is cleared only when the activity is finishing. A rotation or a move to
	 // the background keeps the static fields, so the next instance's onCreate can find
	 // cachedResults still set.
	 if ( this.isFinishing())
	 {
		 resetSearch();
	 }
	
}
	  }
