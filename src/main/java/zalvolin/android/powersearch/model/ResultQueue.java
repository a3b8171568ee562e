package zalvolin.android.powersearch.model;

import java.util.ArrayList;

/**
 * items starts null; confFileCount and sharedConfCount start at zero.
 */
public class ResultQueue {
  public ArrayList<SearchTemplate> items;
  public int confFileCount = 0;
  public int sharedConfCount = 0;
}
