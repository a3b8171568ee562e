/*
 * Fetches suggestions from the config server in the background and hands them to the UI.
 * doInBackground first compares a remote shared-config count and the local number of .txt config
 * files with stored preferences, recording each difference in the ResultQueue. It then parses the
 * main search page: current_users goes out as progress, sync updates lastSyncTime for the next
 * request, and each <ricerca> block becomes a SearchTemplate unless its text is already shown.
 * onPostExecute sets the menu notification icons and passes the items on by theme. A network error
 * returns whatever was gathered so far.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.ResultQueue;
import zalvolin.android.powersearch.model.SearchTemplate;
import zalvolin.android.powersearch.ui.CircleButton;

// This is used for fetching new infos about searches
class SearchFetchTask extends AsyncTask<Void, String, ResultQueue> {
	
	private static final String LOG_TAG = "PSearch-MAIN";

	final MainActivity activity;
	SearchFetchTask(MainActivity activity) {
		this.activity = activity;
	}
	
	protected ResultQueue doInBackground(Void... params) {
		SharedUtils.log( LOG_TAG,  "parto con asynctask");
		
		// Items start as an empty list, so onPostExecute always gets a list, even when nothing was
		// fetched.
		ResultQueue result = new ResultQueue();
		result.items = new ArrayList<SearchTemplate>();

    	try {

			// The app's version code is sent with the request. If the reply is null, the indexOf
			// below throws, and the outer catch returns the still-empty queue.
			String numero = HttpUtil.getHtmlAgent("https://config-server.example/app/pconf.php?count=1&id=0&avc=" + SharedUtils.getVersionCode(MainActivity.currentActivity.getApplicationContext()), false);
    		SharedUtils.log(LOG_TAG, "QUI " + "https://config-server.example/app/pconf.php?count=1 DOPO GET CN " + numero);

    		// The count is the text after <count> up to the next '<'. For example,
    		// "<count>7</count>" gives 7, which differs from a stored 5 and so is put in
    		// result.sharedConfCount.
    		if ( numero.indexOf( "<count>" ) >= 0) {
    			String tempCountText = numero.substring( numero.indexOf("<count>" ) + "<count>".length() ).substring( 0, numero.substring( numero.indexOf("<count>" ) + "<count>".length() ).indexOf("<") );
        		SharedUtils.log(LOG_TAG, "QUI DOPO GET CN " + tempCountText);

        		try{
        			int tempNumber = Integer.parseInt(tempCountText);
        			int tempCount = (Integer) Prefs.getInstance(activity.getApplicationContext()).get("prefnumberdownconf", 0);
            		SharedUtils.log(LOG_TAG, "QUI DOPO GET CN " + tempNumber + " e " + tempCount);

        			// When the two counts match, the field is left as it was, and populateResults
        			// shows the plain icon if it is 0.
        			if (tempNumber != tempCount) {
        				result.sharedConfCount = tempNumber;
        			}
        		} catch (Exception ex) {
        			SharedUtils.logError(LOG_TAG, ex);
        			ErrorReporter.report(ex);
        		}
    		}

			// Counts *.txt files in the conf directory. A count different from prefnumberconf
			// becomes result.confFileCount. A missing directory or a null listing leaves it unset.
			try{
    			int tempNumConf = (Integer) Prefs.getInstance(activity.getApplicationContext()).get("prefnumberconf", 0);
        		SharedUtils.log(LOG_TAG, "QUI controllo numberconf " + tempNumConf);
    			File dir = new File(SharedUtils.getPowerSearchDir(MainActivity.currentActivity));
        		SharedUtils.log(LOG_TAG, "QUI controllo numberconf " + dir.exists());
    			if (dir.exists()) {
    				File filesTxt[] = dir.listFiles(new TxtFileFilter(this));
            		if (filesTxt != null) {
                		SharedUtils.log(LOG_TAG, "QUI controllo numerofile " + filesTxt.length);
        				if (tempNumConf != filesTxt.length) {
            				result.confFileCount = filesTxt.length;            			
            			}
            		}

    			}

        	} catch (Exception ex) {
    			SharedUtils.logError(LOG_TAG, ex);
    			ErrorReporter.report(ex);
        	}
			
			// With share search off, x=1 is added to the query.
			String extraS = (MainActivity.shareSearchEnabled)?"":"&x=1";
    		// Sends the lastSyncTime from the previous fetch, the language cut before its
    		// underscore (en_US gives en), and safeSearchValue.
    		String searchPage = HttpUtil.getHtmlAgent("https://config-server.example/app/main_search.php?t=" + MainActivity.lastSyncTime + "&l=" + MainActivity.language.split("_")[0] + "&s=" + activity.safeSearchValue + extraS, false);

        	if (searchPage != null) {
        		if (searchPage.indexOf( "<current_users>" ) > 0) {
            		// Takes the text after the first '>' that follows <current_users>, up to the
            		// next '<'. For example, <current_users>42</current_users> publishes 42.
            		this.publishProgress(searchPage.substring( searchPage.indexOf("<current_users>" )).substring(searchPage.substring( searchPage.indexOf("<current_users>" )).indexOf( ">" )+1).substring(0, searchPage.substring( searchPage.indexOf("<current_users>" )).substring(searchPage.substring( searchPage.indexOf("<current_users>" )).indexOf( ">" )+1).indexOf( "<" )));        	    			
            	}
            	if (searchPage.indexOf(  "<sync>" ) > 0) {
            		// Read the same way as the user count. The static value is sent as t on the
            		// next fetch.
            		MainActivity.lastSyncTime = searchPage.substring( searchPage.indexOf("<sync>" )).substring(searchPage.substring( searchPage.indexOf("<sync>" )).indexOf( ">" )+1).substring(0, searchPage.substring( searchPage.indexOf("<sync>" )).substring(searchPage.substring( searchPage.indexOf("<sync>" )).indexOf( ">" )+1).indexOf( "<" ));        	    			
            	}

    			int lastIndex = searchPage.indexOf(  "<ricerca>" );
    			// Examines at most prefs_num_img blocks (12 by default). Blocks skipped as
    			// duplicates still count toward the limit.
    			int searchesLeft = (Integer) Prefs.getInstance(activity.getApplicationContext()).get("prefs_num_img", 12);
        		
            	while (lastIndex >= 0 && searchesLeft > 0) {
            		searchesLeft--;
            		SearchTemplate temp = new SearchTemplate();
            		// The text runs from the first <testo> after the current <ricerca> up to the
            		// next '<'. A block without <testo> throws, and the outer catch ends parsing
            		// with the items queued so far.
            		temp.text = searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<testo>" )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<testo>" )).indexOf( ">" )+1).substring(0, searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<testo>" )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<testo>" )).indexOf( ">" )+1).indexOf( "<"  ));
            		try {
                		// A missing <config> is contained here: the item is still queued, with
                		// config unset.
                		temp.config = searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<config>" )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<config>" )).indexOf( ">" )+1).substring(0, searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<config>" )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).substring(searchPage.substring( searchPage.indexOf("<ricerca>"  )).indexOf( "<config>" )).indexOf( ">" )+1).indexOf( "<"  ));            			
            		} catch( Exception ex) {
            			SharedUtils.logError(LOG_TAG, ex);
        				ErrorReporter.report(ex);
            		}
            		// Only add to queue if the image isn't already present
            		boolean addToQueue = true;
                	// Themes 0 and 1 show resultImages; others show resultTiles. A text already
                	// shown as a hint is not queued again.
                	switch (MainActivity.themeStyle) {
    					case 0:
    					case 1: {
		            		for (int i = 0; i < activity.resultImages.size(); i++) {
		            			if (activity.resultImages.get(i).hint.equals(temp.text)) {
		            				addToQueue = false;
		            			}
		            		}
		            		break;
                	}
                	default: {
	            		for (int i = 0; i < activity.resultTiles.size(); i++) {
	            			if (activity.resultTiles.get(i).hint.equals(temp.text)) {
	            				addToQueue = false;
	            			}
	            		}
                	}
                	}
            		if (addToQueue) {
	            		result.items.add(temp);
            		}
            		// Dropping everything up to two characters past the current tag makes the next
            		// indexOf find the following <ricerca>. The extraction above always reads the
            		// first block of what remains.
            		searchPage = searchPage.substring( lastIndex + 2 ); 
            		lastIndex = searchPage.indexOf(  "<ricerca>" );	        		
            	}
        	}     		

    	} catch (UnknownHostException e) {
    	} catch (SocketException e) {
    	} catch (IOException e) {
    	} catch (Exception ex) {
			SharedUtils.logError(LOG_TAG, ex);
			ErrorReporter.report(ex);
    	}
    	
    	return result;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		updateUserCount(progress);
	}

	@Override
	protected void onPostExecute(ResultQueue result) {
		populateResults(result);
	}
	
	/**
	 * Runs on the UI thread with the users value as the only element. The button's delay is set to
	 * 500 before it animates out; it then gets the new text, and its delay is set to 1500 before
	 * it animates back in.
	 */
	protected void updateUserCount(String... progress) {
		SharedUtils.log(LOG_TAG, ( " aggiorno con " + progress[0] + " utenti connessi" ) );
		CircleButton buttonUserCount = (CircleButton) activity.findViewById(R.id.buttonUsers);
		buttonUserCount.setDelay(500);
		buttonUserCount.animateOut();
		buttonUserCount.setText(progress[0]);
		buttonUserCount.setDelay(1500);
		buttonUserCount.animateIn();	
    }	

	/**
	 * optionsMenu is used without a null check, so it must exist by the time this runs. A nonzero
	 * sharedConfCount or confFileCount switches its item to the notification icon.
	 */
	protected void populateResults(ResultQueue result) {
		SharedUtils.log(LOG_TAG, ( "popolo con stile " + MainActivity.themeStyle + " e con " + result.items.size() + " ricerche" ) ); 
    	if (result.sharedConfCount != 0) {
			MainActivity.optionsMenu.getItem(1).setIcon(R.drawable.ic_action_down_conf_notif);
    	} else {	
			MainActivity.optionsMenu.getItem(1).setIcon(R.drawable.ic_action_down_conf);
    	}
    	if (result.confFileCount != 0) {
			MainActivity.optionsMenu.getItem(2).setIcon(R.drawable.ic_action_conf_notif);
    	} else {	
			MainActivity.optionsMenu.getItem(2).setIcon(R.drawable.ic_action_conf_a_03);
    	}
    	// The same theme split as the duplicate check in doInBackground: themes 0 and 1 place
    	// items as images, the others as tiles.
    	switch (MainActivity.themeStyle) {
			case 0: 
			case 1: { 
		    	activity.placeImages(result.items);    		
				break;			
			}
			default: {  
		    	activity.populateTiles(result.items);
		    	break;
			}	
		}
	}
}
