package com.wellaren.activity;

import android.app.Activity;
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

   /**
    * Shows a new account screen in place of the old one and rebuilds the options menu for it.
    */
   public void refreshNavigation() {
      ForumAccountFragment fragment = new ForumAccountFragment();
      Bundle arguments = new Bundle();
      arguments.putLong("ARG_MODULE_ID", ((ApplicationContext)this.getApplicationContext()).configManager.config.ForumModuleId);
      fragment.setArguments(arguments);
      this.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
      this.getFragmentManager().executePendingTransactions();
      this.invalidateOptionsMenu();
   }
}
