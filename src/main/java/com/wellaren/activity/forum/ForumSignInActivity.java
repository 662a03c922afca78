/*
 * Shows the sign-in form. Its button stores the typed user name and password under the forum
 * module named by the intent, then finishes with RESULT_OK. No login happens here: the account
 * screen tries the stored pair on its next load, so a wrong password still ends this form with
 * RESULT_OK.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.easy.salad.recipes.book.gongadev.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;

/**
 * Takes the user name and password of the forum of ARG_MODULE_ID and stores them; the account screen logs in with them.
 */
public final class ForumSignInActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.forum_sign_in);
      this.findViewById(R.id.sign_in_button).setOnClickListener(view -> {
         ApplicationContext appContext = (ApplicationContext)this.getApplicationContext();
         // A missing ARG_MODULE_ID reads as module 0. getForum also makes this module the
         // manager's current forum.
         ForumSession forum = appContext.forumManager.getForum(this.getIntent().getLongExtra("ARG_MODULE_ID", 0));
         // The text is stored as typed, so an empty field stores "" rather than null, and a login
         // will still be tried with it.
         appContext.credentialManager.setUserName(forum, ((EditText)this.findViewById(R.id.user_name)).getText().toString());
         appContext.credentialManager.setPassword(forum, ((EditText)this.findViewById(R.id.password)).getText().toString());
         // With request code 3, this result makes MainActivity rebuild the account screen, which
         // then logs in.
         this.setResult(Activity.RESULT_OK);
         this.finish();
      });
   }
}
