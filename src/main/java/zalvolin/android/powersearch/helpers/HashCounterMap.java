package zalvolin.android.powersearch.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * A CounterMap that uses both a hash map and a hash table. The hash map is used
 * for queries and the hash table is used for updates.
 */
class HashCounterMap implements CounterMap {
  /**
   * counts answers get, while index records the reverse value-to-key mapping.
   */
  private final Map counts = new HashMap();
  private final IntHashTable index = new IntHashTable();

  @Override
  public void put(String key, int count) {
    counts.put(key, new Integer(count));
    // When two keys share a value, the later key replaces the earlier one in the reverse table.
    index.put(count, key);
  }

  @Override
  public int get(String key) {
    Object count = counts.get(key);
    if (count == null) {
      return -1;
    } else {
      return ((Integer) count).intValue();
    }
  }
}
