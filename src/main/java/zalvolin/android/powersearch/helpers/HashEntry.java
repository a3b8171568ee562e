package zalvolin.android.powersearch.helpers;

/**
 * The <tt>HashEntry</tt> class represents an entry in the hash table. Each
 * entry is logically a (int, Object) pair.
 */
class HashEntry {
  /**
   * put always passes the same int for key and hash.
   */
  final int key;
  final int hash;
  Object value;
  HashEntry next;

  /**
   * Creates a new entry.
   */
  protected HashEntry(int hash, int key, Object value, HashEntry next) {
    this.hash = hash;
    this.key = key;
    this.value = value;
    this.next = next;
  }
}
