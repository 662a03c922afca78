/*
 * Keeps one ForumSession per module id and makes the HTTP calls to the forum server for its
 * config, login, user and logout. The session cookie and token are held here on the manager, not
 * on a ForumSession, so one successful login is sent with requests for every module. getForum also
 * sets the current forum, and login targets that forum, so getForum, loadConfig or loadUser for
 * the module must run before login. Requests without a body go out as GET; any non-null body, even
 * an empty one, turns the request into a POST.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum server: its config, the signed-in session (a cookie and a token) and the user.
 */
public final class ForumManager {
   /**
    * The Set-Cookie header from the last successful login; isLoggedIn only checks that it is
    * non-null.
    */
   public String sessionCookies;
   /**
    * The token from the login reply, sent as X-Token together with the cookie.
    */
   public String sessionToken;
   private final ConfigManager configManager;
   private final Map<Long, ForumSession> forums = new HashMap<>();
   /**
    * The current forum, replaced on each getForum call, including those inside loadConfig,
    * loadUser and signOut; it stays null until the first call.
    */
   private ForumSession forum;

   public ForumManager(ConfigManager configManager) {
      this.configManager = configManager;
   }

   /**
    * Returns the one session of the module and makes it the current forum.
    */
   public synchronized ForumSession getForum(long moduleId) {
      // The first getForum(1) creates ForumSession(1, ForumServerUrl) and stores it. Later calls
      // return that same object, so the config and user set on it are seen everywhere. The server
      // URL is copied when the session is created, so changing the config afterwards does not move
      // an existing session.
      ForumSession forum = this.forums.get(moduleId);
      if(forum == null) {
         forum = new ForumSession(moduleId, this.configManager.config.ForumServerUrl);
         this.forums.put(moduleId, forum);
      }

      this.forum = forum;
      return forum;
   }

   public void loadConfig(long moduleId) throws Exception {
      ForumSession forum = this.getForum(moduleId);
      // No status check is made here: read throws on an error reply, and the exception leaves the
      // old config in place.
      JSONObject json = this.read(this.open(forum, "config", null));
      ForumConfig config = new ForumConfig();
      // A null fallback leaves an absent key null, which the ForumSession checks read as off.
      config.signUpEnabled = json.optString("signUpEnabled", null);
      config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
      config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
      config.messageEnabled = json.optString("messageEnabled", null);
      config.conversationEnabled = json.optString("conversationEnabled", null);
      config.restricted = json.optString("restricted", null);
      // The config is replaced only after every key has been read, never partly.
      forum.config = config;
   }

   public boolean isLoggedIn() {
      return this.sessionCookies != null;
   }

   /**
    * Logs in to the current forum; without credentials, or when the server refuses them, no session is held.
    */
   public void login(String userName, String password) throws Exception {
      // The old session is cleared first, so a skipped, refused or failed login leaves isLoggedIn
      // false.
      this.sessionCookies = null;
      this.sessionToken = null;
      if(userName == null || password == null) {
         return;
      }

      // Sends a form-encoded body such as name=alice&password=wonderland. The cookie was just
      // cleared, so open adds no Cookie or X-Token header.
      HttpURLConnection connection = this.open(this.forum, "login", "name=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
      // With any other status, no session is held and the reply body is not read.
      if(connection.getResponseCode() == 200) {
         // If the reply has no "token", getString throws before the cookie is set, so no session
         // is held.
         this.sessionToken = this.read(connection).getString("token");
         this.sessionCookies = connection.getHeaderField("Set-Cookie");
      }
   }

   public void loadUser(long moduleId) throws Exception {
      ForumSession forum = this.getForum(moduleId);
      // The user is cleared first, so a guest, a refusal or an exception all leave the module
      // signed out.
      forum.user = null;
      if(this.isLoggedIn()) {
         HttpURLConnection connection = this.open(forum, "user", null);
         // A refused session, such as one the server has already ended, leaves user null.
         if(connection.getResponseCode() == 200) {
            JSONObject json = this.read(connection);
            ForumUser user = new ForumUser();
            user.userId = json.getString("userId");
            user.userName = json.getString("userName");
            // Only the avatar is optional; a missing userId or userName throws, and user stays
            // null.
            user.avatarUrl = json.optString("avatarUrl", null);
            forum.user = user;
         }
      }
   }

   /**
    * Ends the session on the server; returns whether the server confirmed it.
    */
   public boolean signOut(long moduleId) {
      try {
         // When signed out, the && stops before any request and the method returns false. The
         // empty body makes the request a POST. Nothing here clears the cookie or the token.
         return this.isLoggedIn() && this.open(this.getForum(moduleId), "logout", "").getResponseCode() == 200;
      } catch (Exception ex) {
         ExceptionLogger.log(ex);
         // Any network or server error gives false instead of an exception.
         return false;
      }
   }

   private HttpURLConnection open(ForumSession forum, String path, String body) throws Exception {
      // The URL is serverUrl plus "/" plus the path, for example <serverUrl>/login.
      HttpURLConnection connection = (HttpURLConnection)new URL(forum.serverUrl + "/" + path).openConnection();
      // Request headers must be set before the body is written, because writing the body opens the
      // connection.
      if(this.sessionCookies != null) {
         connection.setRequestProperty("Cookie", this.sessionCookies);
         connection.setRequestProperty("X-Token", this.sessionToken);
      }

      if(body != null) {
         connection.setDoOutput(true);
         connection.getOutputStream().write(body.getBytes("UTF-8"));
      }

      // The connection is returned with its reply unread; getResponseCode or read sends the
      // request if it has not gone out yet.
      return connection;
   }

   private JSONObject read(HttpURLConnection connection) throws Exception {
      // getInputStream throws on an error status, so read is only for 2xx replies; the try block
      // closes the stream.
      try(InputStream in = connection.getInputStream()) {
         return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
      }
   }
}
