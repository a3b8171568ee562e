/*
 * Accepts file names ending in .txt in any letter case, so SearchFetchTask can count config files.
 */
package zalvolin.android.powersearch;

import java.io.File;
import java.io.FilenameFilter;

class TxtFileFilter implements FilenameFilter {
	final SearchFetchTask task;
	TxtFileFilter(SearchFetchTask task) {
		this.task = task;
	}
	public boolean accept(File dir, String name) {
          return (name.toLowerCase().endsWith(".txt"));
    }
}
