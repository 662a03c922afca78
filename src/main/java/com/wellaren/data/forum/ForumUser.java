/*
 * Holder for the user that ForumManager.loadUser fills from the server's reply.
 */
package com.wellaren.data.forum;

public final class ForumUser {
   public String userId;
   public String userName;
   public String avatarUrl;
}
