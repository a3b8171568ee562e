package zalvolin.android.powersearch.helpers;

/**
 * A hash table that is optimized for using an int as the keys.
 */
class IntHashTable {
  /**
   * The hash table data.
   */
  private transient HashEntry table[];

  /**
   * The total number of entries in the hash table.
   */
  private transient int count;

  /**
   * The load factor for the hashtable.
   */
  private final float loadFactor;

  /**
   * The table is rehashed when its size exceeds this threshold.  (The
   * value of this field is (int)(capacity * loadFactor).)
   */
  private int threshold;

  /**
   * Initial capacity 20 with a threshold of 15 entries.
   */
  public IntHashTable() {
    this(20, 0.75f);
  }

  public IntHashTable(int initialCapacity, float loadFactor) {
    if (initialCapacity < 0) {
      throw new IllegalArgumentException("Illegal Capacity: " +
              initialCapacity);
    }
    if (loadFactor <= 0) {
      throw new IllegalArgumentException("Illegal Load: " + loadFactor);
    }
    // Raised to 1 so the modulo in put never divides by zero.
    if (initialCapacity == 0) {
      initialCapacity = 1;
    }

    this.loadFactor = loadFactor;
    table = new HashEntry[initialCapacity];
    threshold = (int) (initialCapacity * loadFactor);
  }

  /**
   * Increases the capacity of and internally reorganizes this
   * hashtable, in order to accommodate and access its entries more
   * efficiently.  This method is called automatically when the
   * number of keys in the hashtable exceeds this hashtable's capacity
   * and load factor.
   */
  protected void rehash() {
    int oldCapacity = table.length;
    HashEntry oldMap[] = table;

    // Example: 20 grows to 41, and the threshold becomes 30. Chains come out reversed within each
    // bucket.
    int newCapacity = oldCapacity * 2 + 1;
    HashEntry newMap[] = new HashEntry[newCapacity];

    threshold = (int) (newCapacity * loadFactor);
    table = newMap;

    for (int i = oldCapacity; i-- > 0;) {
      for (HashEntry old = oldMap[i]; old != null;) {
        HashEntry e = old;
        old = old.next;

        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this hashtable.
   *
   * @param key   the int key.
   * @param value the value.
   * @return the previous value of the specified key in this hashtable,
   *         or <code>null</code> if it did not have one.
   */
  public Object put(int key, Object value)
  {
    // Makes sure the key is not already in the hashtable.
    HashEntry tab[] = table;
    // Clearing the sign bit keeps the index non-negative, e.g. -1 maps to 2147483647 % 20 = 7.
    int index = (key & 0x7FFFFFFF) % tab.length;
    for (HashEntry e = tab[index]; e != null; e = e.next) {
      // Matching on hash is enough because put stores the key as the hash.
      if (e.hash == key) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }

    // The check runs before inserting, so with the defaults the 16th new key triggers the rehash.
    // The index is then recomputed for the new length.
    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();

      tab = table;
      index = (key & 0x7FFFFFFF) % tab.length;
    }

    // Creates the new entry.
    HashEntry e = new HashEntry(key, key, value, tab[index]);
    tab[index] = e;
    count++;
    return null;
  }
}
