/*
 * Checks ObjectMap as a hash map: put returns the replaced value or null, get and remove still
 * work after a hundred insertions, and a null value is refused with IllegalArgumentException.
 * CompositeKey keys match only when every part is equal.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectMapTest {
    @Test
    public void putGetRemoveAcrossRehash() {
        ObjectMap map = new ObjectMap();
        // Each of the hundred keys is new, so every put returns null.
        for (int i = 0; i < 100; i++)
            assertNull(map.put("k" + i, new Integer(i)));
        assertEquals(new Integer(7), map.put("k7", new Integer(-7)));
        assertEquals(100, map.count);
        for (int i = 0; i < 100; i++)
            assertEquals(new Integer(i == 7 ? -7 : i), map.get("k" + i));
        assertEquals(new Integer(42), map.remove("k42"));
        assertNull(map.get("k42"));
        // A second remove finds nothing and returns null.
        assertNull(map.remove("k42"));
        assertEquals(99, map.keyArray().length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullValueRefused() {
        new ObjectMap().put("a", null);
    }

    @Test
    public void compositeKeysMatchOnAllParts() {
        ObjectMap map = new ObjectMap(4, 75);
        map.put(new CompositeKey("a", "b", "c"), "abc");
        map.put(new CompositeKey("a"), "a");
        assertEquals("abc", map.get(new CompositeKey("a", "b", "c")));
        assertEquals("a", map.get(new CompositeKey("a")));
        // These keys differ only in the last part, and that is enough to miss.
        assertNull(map.get(new CompositeKey("a", "b", "x")));
    }
}
