// Stand-in for the user-ID service, which can't be had here: a small HTTP server on this machine
// that really assigns IDs. POST /user-id takes the SDK's UserIdRequest as JSON. The same identity
// (org, app and the first of ppid, advertising ID or email that is given) always gets the same ID,
// a new identity the next one; IDs live as long as the server runs.
// Start it with: java stubs/UserIdServer.java [port]   (port 8080 if none is given)
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserIdServer {
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Map<String, Long> ids = new HashMap<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/user-id", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String identity = "";
      for (String name : new String[] {"ppid", "advertisingId", "email"}) {
        if (identity.isEmpty() && !field(body, name).isEmpty()) identity = name + "=" + field(body, name);
      }
      String answer;
      if (!field(body, "orgId").matches("[1-9]\\d*")) {
        answer = "{\"code\":1,\"id\":0,\"message\":\"orgId must be above zero\"}";
      } else if (identity.isEmpty()) {
        answer = "{\"code\":2,\"id\":0,\"message\":\"no ppid, advertising ID or email\"}";
      } else {
        String key = field(body, "orgId") + "/" + field(body, "appId") + "/" + identity;
        long id;
        synchronized (ids) {
          id = ids.computeIfAbsent(key, k -> ids.size() + 1L);
        }
        answer = "{\"code\":0,\"id\":" + id + ",\"message\":\"ok\"}";
      }
      System.out.println(body + " -> " + answer);
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    System.out.println("user-ID stand-in on http://localhost:" + port + "/");
  }

  /** A string or number field of a flat JSON object, or "" when it is absent. */
  static String field(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
    return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
  }
}
