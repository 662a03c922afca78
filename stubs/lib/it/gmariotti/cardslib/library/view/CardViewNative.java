// Stand-in for the card library's card view: shows a card's header and one view per row.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
   private a_2 card;

   public CardViewNative(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setOrientation(LinearLayout.VERTICAL);
   }

   public a_2 getCard() {
      return this.card;
   }

   public void setCard(a_2 card) {
      this.card = card;
      this.removeAllViews();
      this.setElevation(card.shadow?8:0);
      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      View header = inflater.inflate(card.header.layout, this, false);
      card.header.a(header);
      this.addView(header);
      for(a_2.c_2 row : card.rows) {
         View view = card.a(row, inflater.inflate(card.d(), this, false));
         view.setOnClickListener(clicked -> {
            if(row.listener != null) {
               row.listener.a(row);
            }
         });
         this.addView(view);
      }
   }

   /** Replaces the card and shows the new one. */
   public void a(a_2 card) {
      this.setCard(card);
   }
}
