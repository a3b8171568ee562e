/*
 * Fills result tiles from a list of SearchTemplate items in the background and sends each step to
 * the UI thread. A one-element progress ("index") attaches the tile and shows its spinner. A
 * two-element progress ("index", "") means the image URL lookup for that tile is done; showImage
 * tells the two apart by length. On reload, unselected tiles are retried first, and new items are
 * written backward from activity.imageIndex, which this task moves down. When finished, it hides
 * the activity's progress indicator and schedules refreshRunnable.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SearchTemplate;
import zalvolin.android.powersearch.ui.MattonellaView;
import zalvolin.android.powersearch.ui.SquareImageView;

class ImageLoadTask extends AsyncTask<ArrayList<?>, String, Void> {
	
	private static final String LOG_TAG = "PSearch-MAIN";

	final MainActivity activity;
	ImageLoadTask(MainActivity activity) {
		this.activity = activity;
	}
	
	protected Void doInBackground(ArrayList<?>... params) {
		// On reload, a tile still not selected (its picture never started loading) gets its
		// spinner shown if hidden. If it has a hint but no label, it gets another URL lookup.
		if (activity.reloadSearch) {
			for (int cs = 0; cs < activity.resultTiles.size(); cs++) {
				if (!activity.resultTiles.get(cs).selected) {
					MattonellaView tile = activity.resultTiles.get(cs);
					if (!tile.progressVisible) {
	   					this.publishProgress("" + cs );
					}
	                if (tile.hint != null && tile.hint.length() > 0){
			        	try {
			           		if (activity.resultTiles.get(cs).label == null || activity.resultTiles.get(cs).label.length() == 0) {
			                		activity.resultTiles.get(cs).label = SharedUtils.findImageUrl(tile.hint, MainActivity.language );
			            	}
			        	} catch (Exception ex) {
			    			SharedUtils.logError(LOG_TAG, ex);
							ErrorReporter.report(ex);
			        	}  finally {
	   						// Sent in finally so the tile is refreshed even when the lookup
	   						// throws.
	   						this.publishProgress("" + cs, "" );
			        	}
	                }
				}
			}
		}

		// params[0] must hold SearchTemplate items. Any other type throws ClassCastException,
		// which the per-item catch below handles.
		for (int elemento = 0; elemento < params[0].size(); elemento++) {
			int tileIndex = elemento;
			try { 
				String testo = ((SearchTemplate) params[0].get(elemento)).text;

				SharedUtils.log(LOG_TAG,  "TASKPOPOLAIMG su elemento " + tileIndex + " con stringa " + (params[0].get(elemento)) + " e sss " + activity.imageIndex + " e ricarica ricerche " + activity.reloadSearch);
				if (activity.reloadSearch) {
                    // when reloading, tiles are filled backwards starting from imageIndex
                    int target = activity.imageIndex;
                    // Example with 12 tiles: imageIndex 15 writes tile 11 and sets imageIndex to
                    // 10. imageIndex 5 writes tile 5 and leaves 4. When the decrement reaches -1,
                    // it wraps to min(11, prefs_num_img - 1), which is 11 with the default of 12.
                    if (target > activity.resultTiles.size()-1) {
                            target = activity.resultTiles.size()-1;
                            SharedUtils.log(LOG_TAG,  "nuovo c da " + activity.imageIndex + " a " + target);
                            activity.imageIndex = activity.resultTiles.size()-2;
                            SharedUtils.log(LOG_TAG,  "nuovo sss " + activity.imageIndex);
                    } else {
                    		activity.imageIndex--;
                            SharedUtils.log(LOG_TAG,  "ricaricaricerche true sss decrementato");
                            if (activity.imageIndex < 0 || activity.imageIndex > activity.resultTiles.size()-1) {                            
                            	activity.imageIndex = Math.min(activity.resultTiles.size()-1, (((Integer) Prefs.getInstance(activity.getApplicationContext()).get("prefs_num_img", 12))-1));                                     
                            SharedUtils.log(LOG_TAG,  "nuovo sss " + activity.imageIndex); }
                    }   
                    tileIndex = target;
				}

				// Clearing label forces a fresh URL lookup below. selected = false marks the tile
				// as not yet loaded, so a later reload retries it.
				activity.resultTiles.get(tileIndex).label = "";
				activity.resultTiles.get(tileIndex).hint = testo;
				activity.resultTiles.get(tileIndex).description = ((SearchTemplate) params[0].get(elemento)).config;

				activity.resultTiles.get(tileIndex).selected = false;

				// Cancellation is read from MainActivity.imageTask once per item. Returning here
				// leaves the remaining tiles untouched, and no progress is sent for this one.
				if (MainActivity.imageTask.isCancelled()) {
					SharedUtils.log(LOG_TAG,  "TASKPOPOLAIMG killato su posizione " + tileIndex);
					return null;
				}
				this.publishProgress("" + tileIndex );
	            if (testo != null && testo.length() > 0){
		        	try {
						if (activity.resultTiles.get(tileIndex).label == null || activity.resultTiles.get(tileIndex).label.length() == 0) {
			            		activity.resultTiles.get(tileIndex).label = SharedUtils.findImageUrl(testo, MainActivity.language );
			        	}
		        	} catch (Exception ex) {
		    			SharedUtils.logError(LOG_TAG, ex);
						ErrorReporter.report(ex);
		        	}  finally {
		        		this.publishProgress("" + tileIndex, "" );
		        	}
	            }

	    	} catch (Exception ex) {
				SharedUtils.logError(LOG_TAG, ex);
				ErrorReporter.report(ex);
	    		// A failed item still gets the finished signal, so showImage writes whatever hint
	    		// the tile holds instead of leaving it half updated.
	    		try {
					this.publishProgress("" + tileIndex, "" );
	    		} catch (Exception exx) {
					SharedUtils.logError(LOG_TAG, ex);
					ErrorReporter.report(ex);
	    		}
	    	}
		}  
		return null;  
	}    	

	@Override
	protected void onProgressUpdate(String... progress) {
		showImage(progress);
	}

	@Override
	protected void onPostExecute(Void result) {
		onLoadFinished(result);
	}
	
	/**
	 * Runs on the UI thread, and the first element is the tile index. With two elements, it writes
	 * the hint text, stores description as the text view's tag for TileClickListener, and starts
	 * the picture load. With one element, it adds the tile to resultGrid if absent and shows its
	 * spinner.
	 */
	protected void showImage(String... progress) {  		
    	int position  = 0;
    	MattonellaView tile;
    	int size = 0;
		
		// A bad index or a missing picture view ends this update without touching the tile.
		try {
    		position = Integer.parseInt(progress[0]);
    		tile = activity.resultTiles.get(position);
            SharedUtils.log(LOG_TAG,  "onProgressUpdatge con position " + position);
            size = ((SquareImageView) tile.findViewById(R.id.picture)).width;
            // A tile not measured yet has no picture width: its layout width is the same size.
            if (size == 0) size = activity.tileLayoutParams.get(position).width;
		} catch (Exception ex) {
			SharedUtils.logError(LOG_TAG, ex);
			ErrorReporter.report(ex);
			return;
		}

		try {
            if (progress.length==2){
            	
    	        if (tile.hint != null && tile.hint.length() > 0){

    	        	 SharedUtils.log(LOG_TAG,  position + "-1 allora immagine ha height " + tile.findViewById(R.id.picture).getHeight() + " e mes " + tile.findViewById(R.id.picture).getMeasuredHeight() +" e width " + tile.findViewById(R.id.picture).getWidth() + " e mes " + tile.findViewById(R.id.picture).getMeasuredWidth());

    	            ((TextView) tile.findViewById(R.id.text)).setText(tile.hint);
    	        	tile.findViewById(R.id.text).setTag(tile.description);

    	            if (tile.label != null  && tile.label.length() > 0) {
                         // The picture loads only when a translated label exists. Only then is
                         // selected set, so a reload skips this tile and tries again one without it.
                         com.squareup.picasso.Picasso.with(MainActivity.currentActivity).load(tile.label).resize(size, 0).error(R.drawable.notfound).into(( ImageView) tile.findViewById(R.id.picture), new PictureLoadCallback(this, tile, position));
    	                 tile.selected = true;
    	            }
    	        }       
    			// Returning here keeps the grid-add and spinner code below for one-element
    			// progress only.
    			return;
            }
			try {
				// The lookup by activity.getTileId(position) keeps a tile that is already in the
				// grid from being added twice.
				if ( activity.resultGrid.findViewById(activity.getTileId(position)) == null ) {
					activity.resultGrid.addView(tile, activity.tileLayoutParams.get(Integer.parseInt(progress[0])));				
				} 
			} catch (Exception ex) {
				SharedUtils.logError(LOG_TAG, ex);
				ErrorReporter.report(ex);
			}
			tile.progressVisible = true; 
			tile.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);  
		} catch (Exception ex) {
	        // On failure, a tile without a label gets the not-found drawable at the computed
	        // width, and its spinner is hidden.
	        try {
				SharedUtils.logError(LOG_TAG, ex);
				ErrorReporter.report(ex);
	        	if (tile.label == null || tile.label.length() == 0) {
                     com.squareup.picasso.Picasso.with(MainActivity.currentActivity).load(R.drawable.notfound).resize(size, 0).into(( ImageView) tile.findViewById(R.id.picture));
	        	}
		        tile.findViewById(R.id.progressBar1).setVisibility(View.GONE);     	
	        } catch (Exception ecx) {
				SharedUtils.logError(LOG_TAG, ecx);
				ErrorReporter.report(ecx);
	        }
		}
	}
	    
    /**
     * Runs after doInBackground, including when it returned early for cancellation. It stops the
     * indeterminate bar and posts refreshRunnable on mainLayout after refreshDelay.
     */
    protected void onLoadFinished(Void result) {
    	SharedUtils.log(LOG_TAG,  "onPostExecute");
    	activity.setSupportProgressBarIndeterminateVisibility(false);
    	MainActivity.mainLayout.postDelayed( activity.refreshRunnable, MainActivity.refreshDelay); 
    }  	
}
