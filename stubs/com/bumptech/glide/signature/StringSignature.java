// Stand-in for the image library's string signature: a new value loads the picture afresh.
package com.bumptech.glide.signature;

public final class StringSignature {
    final String value;

    public StringSignature(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
