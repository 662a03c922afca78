// Stand-in for the card library's card base: it keeps the context the card is built with.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
   protected Context v;

   public b_2(Context context) {
      this.v = context;
   }
}
