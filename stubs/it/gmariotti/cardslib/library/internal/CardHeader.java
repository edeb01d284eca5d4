/*
 * Stand-in for the cards library's card header: a title and the layout that shows it.
 * CardViewNative inflates the layout and hands the view to setupInnerViewElements.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    /** The title, set by setTitle. */
    protected String mTitle;
    private final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the inflated header view; subclasses override it. */
    public void setupInnerViewElements(View view) {
    }

    public int getLayoutId() {
        return layoutId;
    }
}
