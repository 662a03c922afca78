package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the configured forum module.
 */
public final class MainActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ApplicationContext appContext = (ApplicationContext)this.getApplicationContext();
      this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
      if(savedInstanceState == null) {
         this.refreshNavigation();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Back from sign in (3) or sign up (7): the rebuilt screen logs in with the stored credentials.
      if(resultCode == Activity.RESULT_OK && (requestCode == 3 || requestCode == 7)) {
         this.refreshNavigation();
      }
   }

   /**
    * Shows a new account screen in place of the old one and rebuilds the options menu for it.
    */
   public void refreshNavigation() {
      ForumAccountFragment fragment = new ForumAccountFragment();
      Bundle arguments = new Bundle();
      arguments.putLong("ARG_MODULE_ID", ((ApplicationContext)this.getApplicationContext()).configManager.config.ForumModuleId);
      fragment.setArguments(arguments);
      // The old screen goes before the new one comes: the fragment looks its cards up in the whole activity.
      FragmentManager fragmentManager = this.getFragmentManager();
      Fragment old = fragmentManager.findFragmentById(android.R.id.content);
      if(old != null) {
         fragmentManager.beginTransaction().remove(old).commit();
         fragmentManager.executePendingTransactions();
      }

      fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
      fragmentManager.executePendingTransactions();
      this.invalidateOptionsMenu();
   }
}
