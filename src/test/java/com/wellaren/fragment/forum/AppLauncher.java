package com.wellaren.fragment.forum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.easy.salad.recipes.book.gongadev.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

/**
 * Starts the app under Robolectric against the forum stand-in on the configured port, prints the account
 * screen and saves it to target/screenshot.png. The README's start command runs it; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
   @Test
   public void launch() throws Exception {
      ApplicationContext app = (ApplicationContext)RuntimeEnvironment.getApplication();
      ForumServer server = new ForumServer(URI.create(app.configManager.config.ForumServerUrl).getPort());
      try {
         MainActivity activity = ForumAccountFragmentTest.start();
         System.out.println("Account card: " + ForumAccountFragmentTest.rows(activity, R.id.card_account));
         System.out.println("Forum card: " + ForumAccountFragmentTest.rows(activity, R.id.card_forum));
         View decor = activity.getWindow().getDecorView();
         Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
         decor.draw(new Canvas(bitmap));
         try(FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
         }
         System.out.println("Screenshot: target/screenshot.png");
      } finally {
         server.stop();
      }
   }
}
