/*
 * Stand-in for the cards library's card view: shows a card's header layout, then one view of the
 * row layout for each row, each row clickable.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    /** Shows the card. */
    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // The cards library's view draws any Card with its header and inner layout, but this stub
        // shows nothing for a card that is not a CardWithList.
        if (!(card instanceof CardWithList)) {
            return;
        }
        CardWithList listCard = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = listCard.getHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getLayoutId(), this, false);
            header.setupInnerViewElements(headerView);
            addView(headerView);
        }
        if (listCard.getRows() == null || listCard.getRows().isEmpty()) {
            if (listCard.isUseEmptyView()) {
                TextView empty = new TextView(getContext());
                empty.setText("-");
                addView(empty);
            }
            return;
        }
        for (final CardWithList.ListObject row : listCard.getRows()) {
            View rowView = listCard.setupChildView(row, inflater.inflate(listCard.getChildLayoutId(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row.getOnClickListener() != null) {
                        row.getOnClickListener().onItemClick(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
