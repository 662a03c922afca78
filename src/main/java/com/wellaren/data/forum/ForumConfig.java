package com.wellaren.data.forum;

/**
 * A forum's flags as its server gives them; "1" is on.
 */
public final class ForumConfig {
   public String signUpEnabled;
   public String guestPeopleEnabled;
   public String guestSearchEnabled;
   public String messageEnabled;
   public String conversationEnabled;
   public String restricted;
}
