/*
 * Stand-in for the cards library's card with a list of rows (a shrunk build names it
 * prototypes.a_2). A subclass supplies the header, the rows, the row layout and how one row
 * fills its view; A() builds header and rows, and CardViewNative shows them.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;
    private boolean useEmptyView = true;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Setup, run before the header and rows are built. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c> c();

    /** The layout of one row. */
    public abstract int d();

    /** Fills one row's view. */
    public abstract View a(c row, View view);

    /** Whether a card without rows shows an empty view. */
    protected void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    /** Builds the header and the rows. */
    public void A() {
        b();
        header = a();
        rows = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c> getRows() {
        return rows;
    }

    public boolean isUseEmptyView() {
        return useEmptyView;
    }

    /** A row. */
    public static class c {
        d listener;

        public d getOnClickListener() {
            return listener;
        }
    }

    /** A row built with its parent card. */
    public static class a_3 extends c {
        public a_3(b_2 parentCard) {
        }

        /** Sets the row's click listener. */
        public void a(d listener) {
            this.listener = listener;
        }
    }

    /** A row's click listener. */
    public interface d {
        void a(c row);
    }
}
