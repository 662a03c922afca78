// Stand-in for the card library's card with a header and a list of rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
   public i header;
   public List<a_2.c_2> rows;
   public boolean shadow = true;

   public a_2(Context context) {
      super(context);
   }

   /** Sets up the card before it is built. */
   protected abstract void b();

   /** Returns the header. */
   protected abstract i a();

   /** Returns the rows. */
   protected abstract List<a_2.c_2> c();

   /** Fills a row's inflated view. */
   public abstract View a(a_2.c_2 row, View view);

   /** Returns the layout of a row. */
   public abstract int d();

   /** Whether the card is drawn raised with a shadow. */
   public void a(boolean shadow) {
      this.shadow = shadow;
   }

   /** Builds the card: its set-up, header and rows. */
   public void w() {
      this.b();
      this.header = this.a();
      this.rows = this.c();
   }

   public static class c_2 {
      public a_2.d_2 listener;
   }

   /** A row of a card; a(d_2) sets what a click on it does. */
   public static class a_3 extends a_2.c_2 {
      public final b_2 card;

      public a_3(b_2 card) {
         this.card = card;
      }

      public void a(a_2.d_2 listener) {
         this.listener = listener;
      }
   }

   public interface d_2 {
      void a(a_2.c_2 row);
   }
}
