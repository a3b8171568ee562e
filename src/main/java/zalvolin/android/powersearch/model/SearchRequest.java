package zalvolin.android.powersearch.model;

/**
 * query, engine and url start empty; params starts with empty lists.
 */
public class SearchRequest {
  public String query = "";
  public String engine = "";
  public String url = "";
  public ResultLists params = new ResultLists();
}
