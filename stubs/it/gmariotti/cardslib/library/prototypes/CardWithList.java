/*
 * Stand-in for the cards library's card with a list of rows. A subclass supplies the header, the
 * rows, the row layout and how one row fills its view; init() builds header and rows, and
 * CardViewNative shows them.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows;
    private boolean useEmptyView = true;

    public CardWithList(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract CardHeader initCardHeader();

    /** Setup, run before the header and rows are built. */
    protected abstract void initCard();

    /** The rows. */
    protected abstract List<ListObject> initChildren();

    /** The layout of one row. */
    public abstract int getChildLayoutId();

    /** Fills one row's view. */
    public abstract View setupChildView(ListObject row, View view);

    /** Whether a card without rows shows an empty view. */
    protected void setUseEmptyView(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    /** Builds the header and the rows. */
    public void init() {
        initCard();
        header = initCardHeader();
        rows = initChildren();
    }

    public CardHeader getHeader() {
        return header;
    }

    public List<ListObject> getRows() {
        return rows;
    }

    public boolean isUseEmptyView() {
        return useEmptyView;
    }

    /** A row. */
    public static class ListObject {
        OnItemClickListener listener;

        public OnItemClickListener getOnClickListener() {
            return listener;
        }
    }

    /** A row built with its parent card. */
    public static class DefaultListObject extends ListObject {
        public DefaultListObject(Card parentCard) {
        }

        /** Sets the row's click listener. */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    /** A row's click listener. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }
}
