/*
 * Serves every path under "/" + HOST + "/api/" on the shared Loopback server once start has run,
 * dispatching by the path's remainder: register, login and forgot_password need no key, while
 * every other path first needs a member whose user_id matches AUTH_ID and whose api_key, set by
 * login and removed by logout, matches AUTH_KEY. Because handle is synchronized, each request
 * reads and changes the members and orders maps alone, and a path that no branch knows answers
 * 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the CMS API that Z1Service calls: accounts, api keys checked from the AUTH_ID and
 * AUTH_KEY headers, the video catalogue of catalogue.json beside this file, and orders, all in
 * memory. A member becomes premium only through an order updated with the paid status "00". A
 * request with a bad key answers {"error":"No Authentication"}, an object even where a list is
 * expected.
 */
public final class CmsServer implements HttpHandler {
    private static final String HOST = "cms.video-portal.example";
    private static CmsServer instance;

    private final JSONObject catalogue;
    /** Members by email; each holds user_id, api_key (null when logged out), password and the rest. */
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    /** The mails the CMS would have sent. */
    public final List<String> outbox = new ArrayList<>();

    private CmsServer(JSONObject catalogue) {
        this.catalogue = catalogue;
    }

    /** Starts the CMS, once, with the catalogue read from stubs/standin/catalogue.json. */
    public static synchronized CmsServer start() throws IOException, JSONException {
        if (instance == null) {
            instance = new CmsServer(new JSONObject(new String(
                    Files.readAllBytes(Paths.get("stubs/standin/catalogue.json")), StandardCharsets.UTF_8)));
            Loopback.server().createContext("/" + HOST + "/api/", instance);
        }
        return instance;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(("/" + HOST + "/api/").length());
        String body = Loopback.readBody(exchange);
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Object answer;
            if (path.equals("register")) {
                answer = register(request);
            } else if (path.equals("login")) {
                answer = login(request);
            } else if (path.equals("forgot_password")) {
                answer = forgotPassword(request);
            } else {
                JSONObject member = authenticated(exchange);
                answer = member == null ? new JSONObject().put("error", "No Authentication") : member(path, member, request);
            }
            Loopback.respond(exchange, answer == null ? 404 : 200, "application/json",
                    answer == null ? "{\"error\":\"Not found\"}" : answer.toString());
        } catch (JSONException e) {
            Loopback.respond(exchange, 400, "application/json", "{\"error\":\"Bad request\"}");
        }
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String email = request.optString("email");
        if (members.containsKey(email)) {
            return new JSONObject().put("error", "Email already registered");
        }
        members.put(email, new JSONObject().put("user_id", members.size() + 1).put("name", request.optString("name"))
                .put("mobile", request.optString("mobile")).put("email", email)
                .put("password", request.optString("password")).put("premium", 0));
        return new JSONObject().put("message", "Registered");
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject member = members.get(request.optString("email"));
        if (member == null || !member.getString("password").equals(request.optString("password"))) {
            return new JSONObject().put("error", "Invalid email or password");
        }
        member.put("api_key", UUID.randomUUID().toString());
        return user(member);
    }

    /** Sets a temporary password and mails it. */
    private JSONObject forgotPassword(JSONObject request) throws JSONException {
        JSONObject member = members.get(request.optString("email"));
        if (member == null) {
            return new JSONObject().put("error", "Email not found");
        }
        String temporary = UUID.randomUUID().toString().substring(0, 8);
        member.put("password", temporary);
        outbox.add(member.getString("email") + ": your temporary password is " + temporary);
        return new JSONObject().put("message", "Sent");
    }

    private JSONObject authenticated(HttpExchange exchange) throws JSONException {
        String id = exchange.getRequestHeaders().getFirst("AUTH_ID");
        String key = exchange.getRequestHeaders().getFirst("AUTH_KEY");
        for (JSONObject member : members.values()) {
            if (String.valueOf(member.getInt("user_id")).equals(id) && key != null
                    && key.equals(member.optString("api_key", null))) {
                return member;
            }
        }
        return null;
    }

    /** The requests of a logged-in member. */
    private Object member(String path, JSONObject member, JSONObject request) throws JSONException {
        String[] parts = path.split("/");
        if (parts[0].equals("vod_years") && parts.length == 2) {
            TreeSet<String> years = new TreeSet<>();
            for (JSONObject video : videos(parts[1], null)) {
                years.add(video.getString("year"));
            }
            return new JSONArray(years.descendingSet());
        } else if (parts[0].equals("videos") && parts.length >= 3) {
            return new JSONArray(videos(parts[2], parts.length > 3 ? parts[3] : null));
        } else if (path.equals("packages")) {
            return catalogue.getJSONObject("package");
        } else if (path.equals("update_profile")) {
            String email = request.optString("email");
            if (!email.equals(member.getString("email")) && members.containsKey(email)) {
                return new JSONObject().put("error", "Email already registered");
            }
            members.remove(member.getString("email"));
            member.put("name", request.optString("name")).put("mobile", request.optString("mobile")).put("email", email);
            if (!request.optString("password").isEmpty()) {
                member.put("password", request.getString("password"));
            }
            members.put(email, member);
            return user(member);
        } else if (path.equals("add_order")) {
            int id = orders.size() + 1;
            orders.put(id, new JSONObject().put("member_id", member.getInt("user_id"))
                    .put("amount", request.optDouble("amount")).put("status_code", ""));
            return new JSONObject().put("id", id);
        } else if (path.equals("update_order")) {
            JSONObject order = orders.get(request.optInt("id"));
            if (order == null || order.getInt("member_id") != member.getInt("user_id")) {
                return new JSONObject().put("error", "Unknown order");
            }
            order.put("transaction_id", request.optString("transaction_id"))
                    .put("status_code", request.optString("status_code"));
            if ("00".equals(request.optString("status_code"))) {
                member.put("premium", 1);
            }
            return user(member);
        } else if (path.equals("logout")) {
            member.remove("api_key");
            return new JSONObject().put("message", "Logged out");
        }
        return null;
    }

    private List<JSONObject> videos(String type, String year) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray videos = catalogue.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (video.getString("type").equals(type) && (year == null || video.getString("year").equals(year))) {
                found.add(video);
            }
        }
        return found;
    }

    /** The member as the app sees it: no password. */
    private static JSONObject user(JSONObject member) throws JSONException {
        JSONObject user = new JSONObject(member.toString());
        user.remove("password");
        return user;
    }
}
