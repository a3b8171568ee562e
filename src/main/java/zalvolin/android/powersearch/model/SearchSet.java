/*
 * Checkbox list with fileName and extraSearch strings, both starting empty.
 */
package zalvolin.android.powersearch.model;

import java.util.ArrayList;

public class SearchSet {
  public ArrayList<RegexCheckBox> entries = new ArrayList<RegexCheckBox>();
  public String fileName = "";
  public String extraSearch = "";
}
