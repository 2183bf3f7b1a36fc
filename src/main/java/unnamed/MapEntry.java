package unnamed;

/**
 * One key/value pair of an ObjectMap bucket chain, with the key's hash kept for rehashing.
 */
class MapEntry {
    final int hash;
    final Object key;
    Object value;
    MapEntry next;

    MapEntry(int hash, Object key, Object value) {
        this.hash = hash;
        this.key = key;
        this.value = value;
    }
}
