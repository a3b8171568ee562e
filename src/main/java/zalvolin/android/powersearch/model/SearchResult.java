package zalvolin.android.powersearch.model;

/**
 * title, snippet and url start empty; matches starts with empty lists.
 */
public class SearchResult {
  public String title = "";
  public String snippet = "";
  public String url = "";
  public ResultLists matches = new ResultLists();
}
