/*
 * Builds each search result row: a title, the host, a favicon, and either the snippet or one
 * tappable view per matched link. A row is inflated once and its views are cached in a
 * ResultViewHolder tag. A recycled row is stripped of its earlier link views before it is filled
 * again. Which form a row takes depends on the static SearchActivity.extraSearchMode and listaEx.
 * The first render of each position also appends the result in tags to
 * SearchActivity.searchMarker.
 */
package zalvolin.android.powersearch;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import zalvolin.android.powersearch.model.LinkTextView;
import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.helpers.SharedUtils;

class ResultsItemAdapter extends ArrayAdapter<SearchResult> {
	/**
	 * The list given to ArrayAdapter. getView reads each row's result from it by position.
	 */
	public List<SearchResult> items;
	/**
	 * The row layout inflated for each new row. It must contain the skinNetItem views, imageView1
	 * and skinNetLineraLayout that are looked up below.
	 */
	int layoutRes;
	// rows already written to searchMarker
	HashSet<Integer> marked = new HashSet<Integer>();
	
	ResultsItemAdapter(List<SearchResult> values, int layout) {
	    super(SearchActivity.activity.getApplicationContext(), layout, R.id.skinNetItemtitle, values);
	    items = values;
	    layoutRes = layout;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    ResultViewHolder holder;
	    // convertView is null when the list has no recycled row to hand back.
	    if (convertView == null) {
	    	LayoutInflater layoutinflater = LayoutInflater.from(SearchActivity.activity.getApplicationContext());
	        convertView = layoutinflater.inflate(layoutRes, null);
	    	
	        holder = new ResultViewHolder();
	        holder.titleView = (TextView)convertView.findViewById(R.id.skinNetItemtitle);
	        holder.urlView  = (TextView)convertView.findViewById(R.id.skinNetItemurl);
	        holder.contentView  = (TextView)convertView.findViewById(R.id.skinNetItemcontent);
	        holder.icon = (ImageView)convertView.findViewById(R.id.imageView1);
	        holder.container = (LinearLayout) convertView.findViewById(R.id.skinNetLineraLayout);
	        
	        // The holder is stored as the row's tag, so a recycled row gives back its views
	        // without new lookups.
	        convertView.setTag(holder);
	    } else {
	        holder = (ResultViewHolder) convertView.getTag();
	    }
	    
	    //pulisco risultato se è vecchio
	    holder.titleView.setText(Html.fromHtml(items.get(position).title));
	    // Old link views lose their text and the container is emptied before new views are added,
	    // so a recycled row never shows links from the result it held before.
	    for (int a = 0; a < holder.linkViews.size(); a++) holder.linkViews.get(a).setText("");
	    holder.container.removeAllViews();
	    holder.linkViews.clear();
	    
	    //se extramode è 0 o senza search extra
	    if (SearchActivity.extraSearchMode == 0 || SearchActivity.listaEx.entries.size() == 0){
	    	// In plain mode the title uses the normal colour. Otherwise it is normal only when the
	    	// result has matched links, and colorNoMatch when it has none.
	    	holder.titleView.setTextColor(SharedUtils.colorNormal);
	    } else {
	    	if (items.get(position).matches.links.size() > 0){
	    		holder.titleView.setTextColor(SharedUtils.colorNormal);
	    	} else {
	    		holder.titleView.setTextColor(SharedUtils.colorNoMatch);
	    	}
	    }
	    
	    String getUrl = items.get(position).url;
	    
	    // The first render of each row appends it to searchMarker, which ShareSearchClickListener
	    // later shares; a row drawn again is not written twice.
	    boolean mark = marked.add(position);
	    // HashSet.add returns false for a position it already holds, so mark is true only on the
	    // first render. For example, row 3 scrolled out and back appends nothing the second time.
	    if (mark) SearchActivity.searchMarker += "<RESULT><TITLE>" +
	    		 items.get(position).title + "</TITLE><URL>" +
	    		 getUrl + "</URL>\n";
	    String icon= "";
		try{
			Uri uri = Uri.parse(getUrl);
			getUrl = uri.getHost();
			icon = uri.getScheme() + "://"
					+ uri.getHost() + "/favicon.ico";
		} catch (Exception e) {
		}
		
		holder.urlView.setText(getUrl);
		// Picasso loads the favicon asynchronously into the icon view and shows the notfound
		// drawable if the load fails.
		if (icon != null && icon.length() > 0) com.squareup.picasso.Picasso.with(SearchActivity.activity)
			.load(icon).error(R.drawable.notfound)
			.into(holder.icon);
	    
	    // Plain mode shows the snippet and hides the link container.
	    if (SearchActivity.extraSearchMode == 0 ||
	    		(SearchActivity.extraSearchMode == 1 && SearchActivity.listaEx.entries.size() == 0)) {
	    	// Any mode other than 0 or 1 takes the link branch even when listaEx is empty. The
	    	// title colour above, by contrast, counts an empty listaEx as plain.
	    	holder.contentView.setText(Html.fromHtml(items.get(position).snippet));
	    	holder.container.setVisibility(View.GONE);
	    } else {
	    	String contentText = "";
    		// labels and links are read at the same index t, so labels needs at least as many
    		// entries as links.
    		for (int t = 0; t< items.get(position).matches.links.size(); t++) {
				
    			// Checked before each link, so a cancelled search stops adding views part way
    			// through a row. In that case searchMarker holds only the links added so far,
    			// still closed by </RESULT>.
    			if (SearchActivity.searchTask.isCancelled()) {
    				SharedUtils.log("PSearch-SearchActivity", "task killed5, no more links");
    				break;
    			}
    			
    			// DESC holds the label as plain text with its HTML removed. LINK holds the raw
    			// link.
    			if (mark) SearchActivity.searchMarker += "<DESC>" + Html.fromHtml(items.get(position).matches.labels.get(t)).toString() +"</DESC>\n"+
    					"<LINK>"+items.get(position).matches.links.get(t)+"</LINK>\n";
    			
    			// Each entry is a bold label from labels followed by its link from links.
    			contentText += " <b>" + items.get(position).matches.labels.get(t) + "</b>&nbsp;&nbsp;" + items.get(position).matches.links.get(t) +"<br/>";
    			
    	    	//aggiungo le view al container
    	    	String s =  "<b>"+items.get(position).matches.labels.get(t)+"</b><br/>"+items.get(position).matches.links.get(t);
    	    	
    	    	
    	    	// A new view is made for each link on every render. The holder's linkViews keeps
    	    	// it so the next reuse can clear it.
    	    	LinkTextView v =  new LinkTextView(SearchActivity.activity);
    	    	// setTextAppearance(int) exists only from API 23 (M). Older versions need the
    	    	// overload that takes a context.
    	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) v.setTextAppearance(android.R.style.TextAppearance_Medium);
    	    	else v.setTextAppearance(SearchActivity.activity, android.R.style.TextAppearance_Medium);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				v.setBackgroundResource(R.drawable.extrasearch_item_background);
				// The url and label stored on the view are what LinkClickListener opens and
				// LinkLongClickListener copies.
				v.url = items.get(position).matches.links.get(t);
				v.label = items.get(position).matches.labels.get(t);
				// Each view gets its own pair of listeners, both holding this adapter.
				v.setOnClickListener(new LinkClickListener(this));
				v.setOnLongClickListener(new LinkLongClickListener(this));
				v.setText(Html.fromHtml(s));
				v.setLayoutParams(params);
    	    	holder.container.addView(v);
    	    	holder.linkViews.add(v);
    		}
    		// The snippet is hidden when link views take its place.
    		holder.contentView.setVisibility(View.GONE);
	    }
	    
	    // Closes the RESULT entry, only on a first render, matching the opening tag written for
	    // that render.
	    if (mark) SearchActivity.searchMarker += "</RESULT>\n";
	    
	    return convertView;
	}
}
