/*
 * Stand-in for the forum server, which can't be had here: a small working one on the JDK's
 * HTTP server, started in-process by the tests and by the start. Its data (config, members,
 * threads and their posts' authors) is forum-data.json beside it. Under the forum's address it
 * serves config, signin and signout (form fields accountId and accountCode), statistics computed
 * from the data and the open sessions, and avatar/<file>.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ForumServer {
    private static final File DIRECTORY = new File("stubs/forumserver");

    private final HttpServer server;
    private final String basePath;
    private final JSONObject data;
    private final Set<String> sessions = new HashSet<>();

    /** Starts a server for the forum at address, such as http://localhost:8765/forum/. */
    public ForumServer(String address) throws Exception {
        URI uri = URI.create(address);
        basePath = uri.getPath();
        data = new JSONObject(new String(Files.readAllBytes(new File(DIRECTORY, "forum-data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, address);
            } catch (Exception ex) {
                send(exchange, 500, "{\"message\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}");
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange, String address) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String page = path.startsWith(basePath) ? path.substring(basePath.length()) : null;
        if ("config".equals(page)) {
            send(exchange, 200, data.getJSONObject("config"));
        } else if ("signin".equals(page) || "signout".equals(page)) {
            JSONObject member = findMember(readForm(exchange));
            if (member == null) {
                send(exchange, 403, new JSONObject().put("message", "Wrong account id or code."));
            } else if ("signin".equals(page)) {
                sessions.add(member.getString("id"));
                String avatar = member.optString("avatar");
                send(exchange, 200, new JSONObject().put("userId", member.getString("id")).put("userName", member.getString("name"))
                        .put("avatarUrl", avatar.isEmpty() ? "" : address + "avatar/" + avatar));
            } else {
                send(exchange, 200, new JSONObject().put("signedOut", sessions.remove(member.getString("id"))));
            }
        } else if ("statistics".equals(page)) {
            send(exchange, 200, statistics());
        } else if (page != null && page.startsWith("avatar/") && new File(DIRECTORY, page.substring(7)).isFile()) {
            byte[] image = Files.readAllBytes(new File(DIRECTORY, page.substring(7)).toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
        } else {
            send(exchange, 404, new JSONObject().put("message", "The forum has no page " + path + "."));
        }
    }

    private JSONObject statistics() throws Exception {
        JSONArray threads = data.getJSONArray("threads");
        int posts = 0;
        Set<String> authors = new HashSet<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
            posts += threadPosts.length();
            for (int j = 0; j < threadPosts.length(); j++) {
                authors.add(threadPosts.getString(j));
            }
        }
        return new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", data.getJSONArray("members").length()).put("activeMembers", authors.size())
                .put("totalOnline", sessions.size());
    }

    private JSONObject findMember(Map<String, String> form) throws Exception {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("id").equals(form.get("accountId")) && member.getString("code").equals(form.get("accountCode"))) {
                return member;
            }
        }
        return null;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }
}
