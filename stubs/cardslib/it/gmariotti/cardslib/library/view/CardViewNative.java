// Stand-in for the card library's card view: a vertical LinearLayout that shows one card.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		card.show(this);
	}

	public a_2 getCard() {
		return card;
	}

	/** Replaces the card shown. */
	public void a(a_2 card) {
		setCard(card);
	}
}
