// Stand-in for the forum server: serves forum.json's flags and accounts on 127.0.0.1, with sessions of a cookie and a token.
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
   private static final Path DIR = Path.of("stubs/server/forum");
   /** The forum's data; a test may change its flags under "config". */
   public final JSONObject data;
   public final String url;
   /** Live sessions: cookie value to {token, account}. */
   private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();
   private final HttpServer server;

   public ForumServer(int port) throws Exception {
      this.data = new JSONObject(Files.readString(DIR.resolve("forum.json")));
      this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      this.url = "http://127.0.0.1:" + this.server.getAddress().getPort();
      this.server.createContext("/", exchange -> {
         try {
            this.handle(exchange);
         } catch (Exception ex) {
            exchange.sendResponseHeaders(500, -1);
         }
         exchange.close();
      });
      this.server.start();
   }

   public void stop() {
      this.server.stop(0);
   }

   private void handle(HttpExchange exchange) throws Exception {
      String path = exchange.getRequestURI().getPath();
      String cookie = exchange.getRequestHeaders().getFirst("Cookie");
      Object[] session = cookie == null?null:this.sessions.get(cookie);
      if(session != null && !session[0].equals(exchange.getRequestHeaders().getFirst("X-Token"))) {
         session = null;
      }

      JSONObject reply = new JSONObject();
      if(path.equals("/config")) {
         reply = this.data.getJSONObject("config");
      } else if(path.equals("/login")) {
         JSONObject account = this.account(this.form(exchange));
         if(account == null) {
            this.send(exchange, 403, "text/plain", new byte[0]);
            return;
         }

         String sid = "sid=" + UUID.randomUUID();
         String token = UUID.randomUUID().toString();
         this.sessions.put(sid, new Object[] {token, account});
         exchange.getResponseHeaders().add("Set-Cookie", sid);
         reply.put("token", token);
      } else if(session == null && (path.equals("/user") || path.equals("/logout"))) {
         this.send(exchange, 401, "text/plain", new byte[0]);
         return;
      } else if(path.equals("/user")) {
         JSONObject account = (JSONObject)session[1];
         reply.put("userId", account.getString("id")).put("userName", account.getString("name"));
         reply.put("avatarUrl", this.url + "/avatar/" + account.getString("avatar"));
      } else if(path.equals("/logout")) {
         this.sessions.remove(cookie);
      } else if(path.startsWith("/avatar/") && Files.isRegularFile(DIR.resolve(path.substring(8)))) {
         this.send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve(path.substring(8))));
         return;
      } else {
         this.send(exchange, 404, "text/plain", new byte[0]);
         return;
      }

      this.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
   }

   private Map<String, String> form(HttpExchange exchange) throws Exception {
      Map<String, String> form = new HashMap<>();
      for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
         String[] parts = pair.split("=", 2);
         if(parts.length == 2) {
            form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
         }
      }

      return form;
   }

   /** The account whose name and password the form gives, or null. */
   private JSONObject account(Map<String, String> form) throws Exception {
      JSONArray accounts = this.data.getJSONArray("accounts");
      for(int index = 0; index < accounts.length(); index++) {
         JSONObject account = accounts.getJSONObject(index);
         if(account.getString("name").equals(form.get("name")) && account.getString("password").equals(form.get("password"))) {
            return account;
         }
      }

      return null;
   }

   private void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
      exchange.getResponseHeaders().add("Content-Type", type);
      exchange.sendResponseHeaders(code, body.length == 0?-1:body.length);
      exchange.getResponseBody().write(body);
   }
}
