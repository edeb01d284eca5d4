/* Stand-in for the image library's entry point (a shrunk build names it a.a.b_2). */
package com.facebook.drawee.a.a;

public class b_2 {
    /** A new controller builder. */
    public static d a() {
        return new d();
    }
}
