package zalvolin.android.powersearch.model;

import java.util.ArrayList;

/**
 * Names and urls kept as two separate lists, both initially empty.
 */
public class ResultLists {
  public ArrayList<String> names = new ArrayList<String>();
  public ArrayList<String> urls = new ArrayList<String>();
}
