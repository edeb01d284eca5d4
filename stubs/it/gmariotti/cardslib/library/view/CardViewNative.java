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

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    /** Shows the card. */
    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2)) {
            return;
        }
        a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        i header = listCard.getHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getLayoutId(), this, false);
            header.a(headerView);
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
        for (final a_2.c row : listCard.getRows()) {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row.getOnClickListener() != null) {
                        row.getOnClickListener().a(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
