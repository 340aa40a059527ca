// Stand-in for the push SDK's app version.
package com.google.firebase.iid;

public final class d {
    public static final String g = "1";
}
