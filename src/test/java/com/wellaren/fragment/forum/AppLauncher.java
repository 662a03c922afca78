package com.wellaren.fragment.forum;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import java.time.Duration;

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
         ForumAccountFragmentTest.awaitAvatar(activity);
         View decor = activity.getWindow().getDecorView();
         Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
         // The avatar fades in from its first drawing on, so the screen is drawn again once the fade is over.
         decor.draw(new Canvas(bitmap));
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
