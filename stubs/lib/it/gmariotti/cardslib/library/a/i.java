// Stand-in for the card library's card header: a title and the layout it is shown with.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
   public String A;
   public final int layout;

   public i(Context context, int layout) {
      this.layout = layout;
   }

   /**
    * Fills the inflated header view; subclasses set its title and image.
    */
   public void a(View view) {
   }
}
