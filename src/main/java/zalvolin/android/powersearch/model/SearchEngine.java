package zalvolin.android.powersearch.model;

/**
 * Plain holder for engine settings; every field starts null.
 */
public class SearchEngine {
  public String encoding;
  public String label;
  public String iconUrl;
  public String resultPattern;
  public String searchUrl;
  public String queryParam;
}
