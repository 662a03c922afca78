/*
 * Holds one forum module's server address, the flags loaded from its server and its signed-in
 * user. Each flag check reads config, so all of them return false until ForumManager.loadConfig
 * has set it.
 */
package com.wellaren.data.forum;

/**
 * One forum module: where its server is, its config once loaded and its user once signed in.
 */
public final class ForumSession {
   public final long moduleId;
   public final String serverUrl;
   public ForumConfig config;
   public ForumUser user;

   public ForumSession(long moduleId, String serverUrl) {
      this.moduleId = moduleId;
      this.serverUrl = serverUrl;
   }

   /**
    * user is set only by ForumManager.loadUser, which clears it first, so a failed load reads as
    * signed out.
    */
   public boolean isSignedIn() {
      return this.user != null;
   }

   public boolean isGuestSearchAllowed() {
      // Only the exact string "1" counts as on; "0", "true", null or a missing config all give
      // false.
      return this.config != null && "1".equals(this.config.guestSearchEnabled);
   }

   public boolean isRestricted() {
      return this.config != null && "1".equals(this.config.restricted);
   }

   public boolean isMessageSupported() {
      return this.config != null && "1".equals(this.config.messageEnabled);
   }

   public boolean isConversationSupported() {
      return this.config != null && "1".equals(this.config.conversationEnabled);
   }
}
