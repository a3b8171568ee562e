/*
 * Holder for a File array; files starts null.
 */
package zalvolin.android.powersearch.model;

import java.io.File;

public class SearchFiles {
  public File[] files;
}
