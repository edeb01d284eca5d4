/*
 * Stand-in for the cards library's card header (a shrunk build names it a.i): a title and the
 * layout that shows it. CardViewNative inflates the layout and hands the view to a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The title, set by a(String). */
    protected String A;
    private final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header view; subclasses override it. */
    public void a(View view) {
    }

    public int getLayoutId() {
        return layoutId;
    }
}
