package android.support.v4.util;

// Map from int keys to objects, kept as sorted parallel arrays
public final class SparseArrayCompat<E> implements Cloneable {
    // Marks a removed value until the arrays are compacted
    private static final Object d = new Object();
    /**
     * Entry i pairs b[i] with e[i]; only the first c_3 slots hold entries, and slots past c_3 are
     * spare capacity.
     */
    public int[] b;
    /**
     * True while some slot below c_3 holds the removal marker; every read by position compacts
     * first, so indexes match the live entries.
     */
    public boolean a = false;
    private Object[] e;
    public int c_3;

    public SparseArrayCompat() {
        this(10);
    }

    public SparseArrayCompat(int initialCapacity) {
        // With zero capacity no new arrays are allocated here.
        if(initialCapacity == 0) {
            this.b = ContainerHelpers.EMPTY_INTS;
            this.e = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.b = new int[initialCapacity];
            this.e = new Object[initialCapacity];
        }

        this.c_3 = 0;
    }

    private SparseArrayCompat<E> copy() {
        SparseArrayCompat map = null;

        try {
            // Both arrays are copied so edits to the clone leave this map untouched; the stored
            // values themselves are shared. The catch cannot fire because the class implements
            // Cloneable.
            map = (SparseArrayCompat) super.clone();
            map.b = (int[])this.b.clone();
            map.e = (Object[])this.e.clone();
        } catch (CloneNotSupportedException ex) {
        }

        return map;
    }

    // Returns the value stored for the key, or null
    @SuppressWarnings("unchecked")
    public final E get(int key) {
        // A negative index means the key is absent; a removed entry also reads as null.
        int i = ContainerHelpers.binarySearch(this.b, this.c_3, key);
        return (E)(i < 0 || this.e[i] == d?null:this.e[i]);
    }

    // Compacts the arrays, dropping removed entries
    public final void gc() {
        int n = this.c_3;
        int o = 0;
        int[] keys = this.b;
        Object[] values = this.e;

        // Slides kept entries down over removed ones in their existing order and nulls the vacated
        // value slots, e.g. keys 1,2,3 with 2 removed become 1,3 and c_3 drops from 3 to 2.
        for(int i = 0; i < n; ++i) {
            Object val = values[i];
            if(val != d) {
                if(i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                ++o;
            }
        }

        this.a = false;
        this.c_3 = o;
    }

    // Stores the value for the key, replacing any previous one
    public final void put(int key, E value) {
        int i = ContainerHelpers.binarySearch(this.b, this.c_3, key);
        if(i >= 0) {
            this.e[i] = value;
        } else {
            // ~i turns the negative result into the slot where the key belongs.
            i = ~i;
            // A removed entry sitting in exactly that slot is reused, so nothing has to shift.
            if(i < this.c_3 && this.e[i] == d) {
                this.b[i] = key;
                this.e[i] = value;
            } else {
                // Compacting may free room before growing; the slot is recomputed because entries
                // have moved.
                if(this.a && this.c_3 >= this.b.length) {
                    this.gc();
                    i = ~ContainerHelpers.binarySearch(this.b, this.c_3, key);
                }

                if(this.c_3 >= this.b.length) {
                    int n = ContainerHelpers.idealIntArraySize(this.c_3 + 1);
                    int[] nkeys = new int[n];
                    Object[] nvalues = new Object[n];
                    System.arraycopy(this.b, 0, nkeys, 0, this.b.length);
                    System.arraycopy(this.e, 0, nvalues, 0, this.e.length);
                    this.b = nkeys;
                    this.e = nvalues;
                }

                // Shifts the tail right by one to open slot i.
                if(this.c_3 - i != 0) {
                    System.arraycopy(this.b, i, this.b, i + 1, this.c_3 - i);
                    System.arraycopy(this.e, i, this.e, i + 1, this.c_3 - i);
                }

                this.b[i] = key;
                this.e[i] = value;
                ++this.c_3;
            }
        }

    }

    // Number of entries
    public final int size() {
        if(this.a) {
            this.gc();
        }

        return this.c_3;
    }

    // Removes the entry for the key
    public final void delete(int i) {
        i = ContainerHelpers.binarySearch(this.b, this.c_3, i);
        if(i >= 0) {
            if(this.e[i] != d) {
                // Removal only marks the slot, so repeated removals stay cheap; compaction is
                // deferred until an index-based read, size(), or an insert into a full array.
                this.e[i] = d;
                this.a = true;
            }
        }

    }

    // Key at the given index
    public final int keyAt(int index) {
        if(this.a) {
            this.gc();
        }

        return this.b[index];
    }

    // Removes all entries
    public final void clear() {
        // Only value slots are nulled; old keys stay in b but lie past c_3.
        int n = this.c_3;
        Object[] values = this.e;

        for(int i = 0; i < n; ++i) {
            values[i] = null;
        }

        this.c_3 = 0;
        this.a = false;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }

    // Value at the given index
    public final E valueAt(int index) {
        if(this.a) {
            this.gc();
        }

        return (E)this.e[index];
    }

    @Override
    public final String toString() {
        String result = null;
        // size() compacts first, so c_3 is accurate for the loop below.
        if(this.size() <= 0) {
            result = "{}";
        } else {
            StringBuilder buffer = new StringBuilder(this.c_3 * 28);
            buffer.append('{');

            for(int i = 0; i < this.c_3; ++i) {
                if(i > 0) {
                    buffer.append(", ");
                }

                int key = this.keyAt(i);
                buffer.append(key);
                buffer.append('=');
                Object value = this.valueAt(i);
                // A map that holds itself prints a placeholder instead of recursing forever.
                if(value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }

            buffer.append('}');
            result = buffer.toString();
        }

        return result;
    }
}
