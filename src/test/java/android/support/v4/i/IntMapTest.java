package android.support.v4.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IntMapTest {

    @Test
    public void putKeepsKeysSortedAndReplaces() {
        l<String> map = new l<>(0);
        for (int key : new int[]{30, 10, 20, 50, 40, 60, 70, 5, 15, 25, 35}) {
            map.a(key, "v" + key);
        }
        map.a(20, "twenty");
        assertEquals(11, map.b());
        assertEquals(5, map.c(0));
        assertEquals(70, map.c(10));
        assertEquals("v5", map.d(0));
        assertEquals("twenty", map.a(20));
        assertNull(map.a(21));
        assertEquals("{5=v5, 10=v10, 15=v15, 20=twenty, 25=v25, 30=v30, 35=v35, 40=v40, 50=v50, 60=v60, 70=v70}", map.toString());
    }

    @Test
    public void removeCompactsOnReadAndReusesTheSlot() {
        l<String> map = new l<>();
        map.a(1, "a");
        map.a(2, "b");
        map.a(3, "c");
        map.b(2);
        map.b(9);
        assertNull(map.a(2));
        assertEquals(2, map.b());
        assertEquals(3, map.c(1));
        assertEquals("c", map.d(1));
        map.b(1);
        map.a(1, "again");
        assertEquals("{1=again, 3=c}", map.toString());
    }

    @Test
    public void clearCloneAndToString() {
        l<Object> map = new l<>();
        assertEquals("{}", map.toString());
        map.a(1, "a");
        map.a(2, map);
        @SuppressWarnings("unchecked")
        l<Object> copy = (l<Object>) map.clone();
        copy.a(3, "c");
        copy.b(1);
        assertEquals("{1=a, 2=(this Map)}", map.toString());
        assertEquals(2, copy.b());
        map.c();
        assertEquals(0, map.b());
        assertNull(map.a(1));
        assertEquals("c", copy.a(3));
    }
}
