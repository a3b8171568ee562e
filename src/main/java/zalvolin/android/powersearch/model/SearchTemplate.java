package zalvolin.android.powersearch.model;

/**
 * Header and footer text, both starting empty rather than null.
 */
public class SearchTemplate {
  public String header = "";
  public String footer = "";
}
