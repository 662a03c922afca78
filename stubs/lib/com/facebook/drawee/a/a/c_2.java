// Stand-in for the image library's controller builder; a built controller holds the image request to show.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
   public b_2 request;

   public c_2 a(b_2 request) {
      this.request = request;
      return this;
   }

   /** Tap to retry: the stand-in has no retry. */
   public c_2 a(boolean tapToRetry) {
      return this;
   }

   /** The view's old controller: the stand-in has nothing to reuse from it. */
   public c_2 a(c_2 oldController) {
      return this;
   }

   /** Builds the controller. */
   public c_2 c() {
      return this;
   }
}
