package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialManager;
import com.wellaren.manager.ForumManager;

public final class ApplicationContext extends Application {
   public ConfigManager configManager;
   public ForumManager forumManager;
   public CredentialManager credentialManager;

   @Override
   public void onCreate() {
      super.onCreate();
      this.configManager = new ConfigManager(this);
      this.forumManager = new ForumManager(this.configManager);
      this.credentialManager = new CredentialManager(this);
   }

   @Override
   public void startActivity(Intent intent) {
      // Screens are started from the application context, which Android allows only in a new task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      super.startActivity(intent);
   }
}
