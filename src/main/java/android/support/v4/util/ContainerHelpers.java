package android.support.v4.util;

// Array helpers for SparseArrayCompat
final class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    // A capacity of at least n
    static int idealIntArraySize(int n) {
        int capacity = 4;
        while (capacity < n) {
            capacity <<= 1;
        }
        return capacity;
    }

    // Index of key among the first size keys, or ~(insertion point) when absent
    static int binarySearch(int[] keys, int size, int key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (keys[mid] < key) {
                low = mid + 1;
            } else if (keys[mid] > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
