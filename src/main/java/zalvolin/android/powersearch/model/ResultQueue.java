package zalvolin.android.powersearch.model;

import java.util.ArrayList;

/**
 * items starts null; index and count start at zero.
 */
public class ResultQueue {
  public ArrayList<SearchTemplate> items;
  public int index = 0;
  public int count = 0;
}
