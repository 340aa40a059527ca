// Stand-in for the ripple animation library's circle shape.
package com.rodolfonavalon.shaperipplelibrary.model;

public class Circle {
}
