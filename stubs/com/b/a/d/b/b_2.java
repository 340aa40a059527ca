// Stand-in for the image library's cache modes: RESULT keeps the loaded picture, NONE loads afresh.
package com.b.a.d.b;

public enum b_2 {
    RESULT, NONE
}
