/*
 * Chained hash map from non-null keys to non-null values. Each bucket holds a singly linked list
 * of MapEntry nodes that keep their key's hash, so rehash can redistribute them without calling
 * hashCode again. put, get and remove pick a bucket the same way: a bit mask when the table length
 * is a power of two, otherwise a remainder. The table grows only in put, before the new entry is
 * placed. count tracks the number of entries and sizes the arrays built by valueArray and
 * keyArray.
 */
package unnamed;

public class ObjectMap {
    private final int loadFactor;
    MapEntry[] buckets;
    private final boolean powerOfTwo;
    int count;
    
    public ObjectMap() {
        this(16, 75);
    }
    
    /**
     * The table length is capacity*100/loadFactor, using integer division. For the default,
     * 16*100/75 = 21, and the loop climbs 1, 2, ..., 32; since 32 is not 21, remainder indexing is
     * used over 21 buckets. Asking for 12 at 75 gives 16, a power of two, so masking is used.
     */
    public ObjectMap(int capacity, int loadFactor) {
        if (capacity <= 0)
            throw new IllegalArgumentException();
        capacity = capacity * 100 / loadFactor;
        int size = 1;
        for (; capacity > size; size <<= 1) {
        }
        powerOfTwo = size == capacity;
        buckets = new MapEntry[capacity];
        this.loadFactor = loadFactor;
    }
    
    public Object put(Object key, Object value) {
        if (key == null || value == null)
            throw new IllegalArgumentException
                ("HashMap cannot accept null key [" + key + "] or value ["
                 + value + "].");
        // Growth is checked on every put, replacements included, before count changes. With 21
        // buckets, count 16 gives 1600/21 = 76, which is above 75, so the seventeenth put rehashes
        // first.
        if (count * 100 / buckets.length > loadFactor)
            rehash();
        int hash = key.hashCode();
        int index;
        // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hashCode still gives a
        // non-negative index. get, remove and rehash must compute the index the same way.
        if (powerOfTwo)
            index = hash & Integer.MAX_VALUE & buckets.length - 1;
        else
            index = (hash & Integer.MAX_VALUE) % buckets.length;
        MapEntry entry = buckets[index];
        if (entry == null) {
            buckets[index] = new MapEntry(hash, key, value);
            count++;
            return null;
        }
        MapEntry first = entry;
        MapEntry last;
        do {
            // An equal key already in the chain gets the new value, the old value is returned, and
            // count is unchanged.
            if (entry.key.equals(key)) {
                Object oldValue = entry.value;
                entry.value = value;
                return oldValue;
            }
            last = entry;
            entry = entry.next;
        } while (entry != null);
        // append to the end of the bucket chain
        last.next = new MapEntry(hash, key, value);
        count++;
        return null;
    }
    
    public Object get(Object key) {
        if (key == null)
            throw new IllegalArgumentException();
        int index;
        if (powerOfTwo)
            index = key.hashCode() & Integer.MAX_VALUE & buckets.length - 1;
        else
            index = (key.hashCode() & Integer.MAX_VALUE) % buckets.length;
        MapEntry entry = buckets[index];
        if (entry == null)
            return null;
        do {
            if (entry.key.equals(key))
                return entry.value;
            entry = entry.next;
        } while (entry != null);
        return null;
    }
    
    public Object remove(Object key) {
        if (key == null)
            throw new IllegalArgumentException();
        int index;
        if (powerOfTwo)
            index = key.hashCode() & Integer.MAX_VALUE & buckets.length - 1;
        else
            index = (key.hashCode() & Integer.MAX_VALUE) % buckets.length;
        MapEntry entry = buckets[index];
        if (entry == null)
            return null;
        MapEntry previous = null;
        do {
            if (entry.key.equals(key)) {
                if (previous == null)
                    buckets[index] = entry.next;
                else
                    previous.next = entry.next;
                count--;
                return entry.value;
            }
            previous = entry;
            entry = entry.next;
        } while (entry != null);
        return null;
    }
    
    public boolean isEmpty() {
        return count == 0;
    }
    
    public int size() {
        return count;
    }
    
    public boolean containsKey(Object key) {
        // This works because put rejects null values, so a null from get means the key is absent.
        return get(key) != null;
    }
    
    public void clear() {
        for (int i = 0; i < buckets.length; i++)
            buckets[i] = null;
        count = 0;
    }
    
    public Object[] valueArray() {
        return copyValues(new Object[count]);
    }
    
    /**
     * The array must have at least count slots. Values come out in bucket order and then chain
     * order, not in insertion order.
     */
    public Object[] copyValues(Object[] objects) {
        int i = 0;
        for (int j = 0; j < buckets.length; j++) {
            for (MapEntry entry = buckets[j]; entry != null;
                 entry = entry.next) {
                objects[i] = entry.value;
                i++;
            }
        }
        return objects;
    }
    
    public Object[] keyArray() {
        return copyKeys(new Object[count]);
    }
    
    /**
     * Keys come out in the same order as copyValues, so keyArray and valueArray line up index by
     * index while the map is unchanged.
     */
    public Object[] copyKeys(Object[] objects) {
        int i = 0;
        for (int j = 0; j < buckets.length; j++) {
            for (MapEntry entry = buckets[j]; entry != null;
                 entry = entry.next) {
                objects[i] = entry.key;
                i++;
            }
        }
        return objects;
    }
    
    public String toString() {
        // The capacity is only a size hint. The output lists values, not keys, one per line.
        StringBuffer stringbuffer = new StringBuffer(count * 23);
        stringbuffer.append(super.toString()).append("{\n");
        Object[] objects = valueArray();
        for (int i = 0; i < objects.length; i++) {
            stringbuffer.append(objects[i]);
            stringbuffer.append('\n');
        }
        stringbuffer.append('}');
        return stringbuffer.toString();
    }
    
    /**
     * A power-of-two table grows to 2n and any other table to 2n-1 (21 becomes 41), so the
     * indexing mode fixed in the constructor stays valid. Nodes are relinked rather than copied.
     */
    private void rehash() {
        int newLength;
        if (powerOfTwo)
            newLength = buckets.length << 1;
        else
            newLength = (buckets.length << 1) - 1;
        MapEntry[] newBuckets = new MapEntry[newLength];
        for (int j = 0; j < buckets.length; j++) {
            for (MapEntry entry = buckets[j];
                 entry != null;) {
                int index;
                if (powerOfTwo)
                    index = entry.hash & Integer.MAX_VALUE & newLength - 1;
                else
                    index = (entry.hash & Integer.MAX_VALUE) % newLength;
                MapEntry tail = newBuckets[index];
                if (tail == null)
                    newBuckets[index] = entry;
                else {
                    for (; tail.next != null;
                         tail = tail.next) {
                    }
                    tail.next = entry;
                }
                // next is read before it is cleared so the walk of the old chain can continue.
                // Clearing it keeps a moved node from dragging its old successors into the new
                // bucket.
                MapEntry moved = entry;
                entry = entry.next;
                moved.next = null;
            }
        }
        buckets = newBuckets;
    }
}
