package zalvolin.android.powersearch.model;

/**
 * A trending search's text and its configuration, both starting empty rather than null.
 */
public class SearchTemplate {
  public String text = "";
  public String config = "";
}
