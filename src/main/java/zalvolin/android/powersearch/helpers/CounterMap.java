package zalvolin.android.powersearch.helpers;

/**
 * Maps strings to int values.
 */
interface CounterMap {
  void put(String key, int count);
  /**
   * The implementation shown returns -1 for an absent key.
   */
  int get(String key);
}
