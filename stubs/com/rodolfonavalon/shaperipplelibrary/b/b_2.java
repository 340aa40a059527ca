// Stand-in for the ripple animation library's circle shape.
package com.rodolfonavalon.shaperipplelibrary.b;

public class b_2 {
}
