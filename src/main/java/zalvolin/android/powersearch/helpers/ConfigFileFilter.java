package zalvolin.android.powersearch.helpers;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the configuration files of the PowerSearch folder: the ".txt" files, in any case, as
 * TxtFileFilter counts them.
 */
class ConfigFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".txt");
    }
}
