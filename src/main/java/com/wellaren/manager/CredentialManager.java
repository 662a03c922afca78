/*
 * Keeps each forum's user name and password in a private SharedPreferences file, keyed by the
 * module id: module 1 uses the keys userName_1 and password_1.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * Keeps each forum's user name and password; null removes them.
 */
public final class CredentialManager {
   private final SharedPreferences preferences;

   public CredentialManager(Context context) {
      this.preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
   }

   public String getUserName(ForumSession forum) {
      // Returns null when nothing is stored; ForumManager.login treats a null name or password as
      // no credentials and skips the request.
      return this.preferences.getString("userName_" + forum.moduleId, null);
   }

   public void setUserName(ForumSession forum, String userName) {
      // apply writes to disk later, but the in-memory value changes at once, so a getUserName that
      // follows already sees it.
      this.preferences.edit().putString("userName_" + forum.moduleId, userName).apply();
   }

   public String getPassword(ForumSession forum) {
      return this.preferences.getString("password_" + forum.moduleId, null);
   }

   public void setPassword(ForumSession forum, String password) {
      this.preferences.edit().putString("password_" + forum.moduleId, password).apply();
   }
}
