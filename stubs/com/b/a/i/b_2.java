// Stand-in for the image library's string signature: a new value loads the picture afresh.
package com.b.a.i;

public final class b_2 {
    final String value;

    public b_2(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
