/*
 * Checks a sorted int-keyed map. Put keeps keys in ascending order and overwrites an existing key.
 * Deleting present and absent keys leaves size and indexes consistent. A clone changes
 * independently of its source. toString lists entries in key order and prints a self-reference as
 * (this Map).
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseArrayCompatTest {

    @Test
    public void putKeepsKeysSortedAndReplaces() {
        // Starting at capacity 0 means the 11 scrambled keys are inserted with no room set aside,
        // so storage has to grow along the way.
        SparseArrayCompat<String> map = new SparseArrayCompat<>(0);
        for (int key : new int[]{30, 10, 20, 50, 40, 60, 70, 5, 15, 25, 35}) {
            map.put(key, "v" + key);
        }
        // Key 20 is already present, so the size stays 11 and only its value changes.
        map.put(20, "twenty");
        assertEquals(11, map.size());
        assertEquals(5, map.keyAt(0));
        assertEquals(70, map.keyAt(10));
        assertEquals("v5", map.valueAt(0));
        assertEquals("twenty", map.get(20));
        assertNull(map.get(21));
        assertEquals("{5=v5, 10=v10, 15=v15, 20=twenty, 25=v25, 30=v30, 35=v35, 40=v40, 50=v50, 60=v60, 70=v70}", map.toString());
    }

    @Test
    public void removeCompactsOnReadAndReusesTheSlot() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>();
        map.put(1, "a");
        map.put(2, "b");
        map.put(3, "c");
        map.delete(2);
        // Key 9 was never put, so this delete must change nothing and the size stays 2.
        map.delete(9);
        assertNull(map.get(2));
        assertEquals(2, map.size());
        // With 2 gone, index 1 refers to key 3, so indexes count live entries only.
        assertEquals(3, map.keyAt(1));
        assertEquals("c", map.valueAt(1));
        map.delete(1);
        map.put(1, "again");
        assertEquals("{1=again, 3=c}", map.toString());
    }

    @Test
    public void clearCloneAndToString() {
        SparseArrayCompat<Object> map = new SparseArrayCompat<>();
        assertEquals("{}", map.toString());
        map.put(1, "a");
        map.put(2, map);
        @SuppressWarnings("unchecked")
        SparseArrayCompat<Object> copy = (SparseArrayCompat<Object>) map.clone();
        // Changes made to the copy must not reach the original, as the next assertion shows.
        copy.put(3, "c");
        copy.delete(1);
        assertEquals("{1=a, 2=(this Map)}", map.toString());
        assertEquals(2, copy.size());
        map.clear();
        assertEquals(0, map.size());
        assertNull(map.get(1));
        assertEquals("c", copy.get(3));
    }
}
