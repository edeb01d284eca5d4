/*
 * Stand-in for the cards library's card (a shrunk build names it a.b_2): a card that knows the
 * context it was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context m() {
        return context;
    }
}
