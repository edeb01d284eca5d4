/* Stand-in for the throwable extension of the desugaring runtime (a shrunk build names it a_2). */
package com.google.c.a.a.a.a;

public class a_2 {
    /** Prints the stack trace. */
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
