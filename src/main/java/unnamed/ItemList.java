/*
 * Keeps objects in an array whose first size slots are in use. add doubles the array when it is
 * full, and contains, get and toArray look only at those slots.
 */
package unnamed;

/**
 * Growable list of objects.
 */
public class ItemList {
    private Object[] data;
    private int size;

    public ItemList() {
        this(10);
    }

    public ItemList(int capacity) {
        // A capacity under 1 becomes 1, so the doubling in add never keeps a zero-length array (0
        // * 2 is still 0).
        data = new Object[capacity < 1 ? 1 : capacity];
    }

    public void add(Object o) {
        if (size == data.length) {
            Object[] grown = new Object[size * 2];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        data[size++] = o;
    }

    public boolean contains(Object o) {
        for (int i = 0; i < size; i++) {
            // The identity test also matches a null argument against a stored null; for other
            // arguments, equals decides.
            if (data[i] == o || (o != null && o.equals(data[i]))) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return size;
    }

    public Object get(int i) {
        if (i < 0 || i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return data[i];
    }

    public Object[] toArray() {
        return toArray(new Object[size]);
    }

    /**
     * Fills and returns the given array, which must hold at least size() elements.
     */
    public Object[] toArray(Object[] a) {
        System.arraycopy(data, 0, a, 0, size);
        return a;
    }
}
