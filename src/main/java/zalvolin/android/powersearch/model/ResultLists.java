package zalvolin.android.powersearch.model;

import java.util.ArrayList;

/**
 * A result's found links and their labels, index-aligned, both initially empty.
 */
public class ResultLists {
  public ArrayList<String> links = new ArrayList<String>();
  public ArrayList<String> labels = new ArrayList<String>();
}
