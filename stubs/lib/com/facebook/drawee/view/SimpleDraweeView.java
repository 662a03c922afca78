// Stand-in for the image library's image view: shows a resource at once and loads a URI's image off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;
import com.facebook.imagepipeline.l.b_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
   private c_2 controller;

   public SimpleDraweeView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public c_2 getController() {
      return this.controller;
   }

   public void setController(c_2 controller) {
      this.controller = controller;
      b_2 request = controller.request;
      if(request.resId != 0) {
         this.setImageResource(request.resId);
         return;
      }

      new Thread(() -> {
         try(InputStream in = new URL(request.uri.toString()).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            this.post(() -> {
               if(this.controller == controller) {
                  this.setImageBitmap(bitmap);
               }
            });
         } catch (Exception ex) {
            Log.e("SimpleDraweeView", "Image not loaded", ex);
         }
      }).start();
   }
}
