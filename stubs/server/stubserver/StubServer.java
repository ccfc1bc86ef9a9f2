/*
 * Stands in for the app's back-end (ConstantClass.baseUrl) and for its file store (the catalogue zip of
 * NHConnectionManager.LIST_SERVER and the news image of NewUpdateService). Written from the app's callers:
 * the data handlers in com.nordevia.view.datahandler and the screens that use them. State lives in memory.
 *
 * Accounts are keyed by lower-cased e-mail. A /login that carries a "token" is a social sign-in: the
 * Facebook and Google stand-ins issue "fb-<email>" and "google-<email>" (the app sends the latter as
 * "google-<email>:CLIENT_TRUST"), so the e-mail is the token without that prefix and suffix, and the
 * account with that e-mail signs in if it signed up through that service (account_type "fb" or
 * "google"). Without a token, e-mail and password must match.
 * /login returns an access token; the other calls carry it as "Authorization: Bearer <token>".
 * Errors are JSON {"message","status"} (400 on /signup means the e-mail is already used); during an
 * outage (a test's) every call gets the gateway's 503 HTML page instead.
 *
 * Start: StubServer.start(0) in-process (free port), or main [port] (1337 by default).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {

    /** Profile fields kept from /signup and PUT /profile and returned by /login. */
    private static final String[] PROFILE = {"name", "email", "gender", "age", "weight", "height", "waist", "points", "image", "img_type"};
    private static final Pattern SOCIAL = Pattern.compile("(?:fb|google)-(.+?)(?::CLIENT_TRUST)?");
    private static final String[] CATALOGUE = {"habits_global_list", "coaches_global_list", "skills_global_list"};

    private final HttpServer http;
    /** e-mail -> account: profile fields, account_type, password, activities [{id, activity, title, target, unit_of_measure, history:[{date, measure}]}] */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // access token -> e-mail
    private final Map<String, JSONArray> kept = new HashMap<>(); // "feedback", "signupCouch" -> bodies received
    private int nextId = 1;
    private boolean cataloguePublished; // the file store holds a catalogue update
    private boolean outage; // the back-end is down: its gateway answers every call with an HTML error page

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
        server.publishCatalogue(true);
        System.out.println("Stub server listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Puts a catalogue update on the file store, or takes it off (main puts it; an in-process server starts without). */
    public synchronized void publishCatalogue(boolean published) {
        cataloguePublished = published;
    }

    /** For tests: takes the back-end down behind its gateway (each call gets a 503 HTML page), or brings it back. */
    public synchronized void outage(boolean down) {
        outage = down;
    }

    /** For tests: a copy of the account with this e-mail (as described at {@link #accounts}), or null. */
    public synchronized JSONObject account(String email) throws JSONException {
        JSONObject acc = accounts.get(email.toLowerCase());
        return acc == null ? null : new JSONObject(acc.toString());
    }

    /** For tests: a copy of the bodies kept by POST /feedback or /signupCouch ("feedback", "signupCouch"), each with the sender's "email". */
    public synchronized JSONArray kept(String endpoint) throws JSONException {
        return new JSONArray(kept.getOrDefault(endpoint, new JSONArray()).toString());
    }

    /** A refused request: its HTTP status and message. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int status = 200;
        Object reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            synchronized (this) {
                if (outage) {
                    throw new Refusal(503, "<html><body><h1>503 Service Unavailable</h1></body></html>");
                }
                reply = route(ex.getRequestMethod() + " " + path, body, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Exception e) {
            // the files have no input from the client: failing to make them is the server's fault
            status = e instanceof Refusal ? ((Refusal) e).status : path.startsWith("files/") ? 500 : 400;
            reply = status == 503 ? e.getMessage() : message(status, e instanceof Refusal ? e.getMessage() : (status == 500 ? "" : "Bad request: ") + e);
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 503 ? "text/html" : !(reply instanceof byte[]) ? "application/json; charset=utf-8"
                : path.endsWith(".zip") ? "application/zip" : "image/png");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Object route(String call, String body, String auth) throws Exception {
        switch (call) {
            case "POST signup":
                return signup(new JSONObject(body));
            case "POST login":
                return login(new JSONObject(body));
            case "GET files/habitlist.zip":
                if (!cataloguePublished) {
                    throw new Refusal(404, "No catalogue update on the file store");
                }
                return catalogue();
            case "GET files/inactive_notification_img.png":
                return image();
        }
        String path = call.substring(call.indexOf(' ') + 1);
        if (!path.matches("activities|activityHistory|getactivityHistory|profile|feedback|signupCouch")) {
            throw new Refusal(404, "No such address: /" + path);
        }
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        JSONObject acc = accounts.get(tokens.get(token));
        if (acc == null) {
            throw new Refusal(401, token.isEmpty() ? "Access token missing" : "Access token unknown");
        }
        switch (call) {
            case "GET activities":
                return habits(acc);
            case "POST activities":
                return addHabits(acc, new JSONArray(body));
            case "PUT activities":
                return editHabits(acc, new JSONArray(body));
            case "POST activityHistory":
                return addHistory(acc, new JSONArray(body));
            case "POST getactivityHistory":
                return history(acc, new JSONObject(body));
            case "PUT profile":
                copyProfile(new JSONObject(body), acc);
                return profile(acc);
            case "POST feedback":
            case "POST signupCouch":
                kept.computeIfAbsent(path, k -> new JSONArray()).put(new JSONObject(body).put("email", acc.get("email")));
                return message(200, "Received, thank you");
        }
        throw new Refusal(405, "Method not allowed on /" + path);
    }

    private static JSONObject message(int status, String message) {
        try {
            return new JSONObject().put("message", message).put("status", String.valueOf(status));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Body: profile fields, "account_type" or "acc_type" (normal when absent), password for normal accounts. */
    private JSONObject signup(JSONObject b) throws JSONException {
        String email = b.optString("email").toLowerCase();
        if (accounts.containsKey(email)) {
            throw new Refusal(400, "This e-mail is already used");
        }
        JSONObject acc = new JSONObject();
        copyProfile(b, acc);
        acc.put("email", email).put("points", b.optInt("points"))
                .put("account_type", b.optString("account_type", b.optString("acc_type", "normal")))
                .put("password", b.optString("password", null))
                .put("activities", new JSONArray());
        accounts.put(email, acc);
        return profile(acc);
    }

    private JSONObject login(JSONObject b) throws JSONException {
        String token = b.optString("token");
        Matcher social = SOCIAL.matcher(token);
        JSONObject acc;
        if (!token.isEmpty()) {
            acc = social.matches() ? accounts.get(social.group(1).toLowerCase()) : null;
            if (acc == null || !token.startsWith(acc.optString("account_type") + "-")) {
                throw new Refusal(401, "No account for this sign-in, please sign up first");
            }
        } else {
            acc = accounts.get(b.optString("email").toLowerCase());
            if (acc == null || !b.optString("password").equals(acc.optString("password", null))) {
                throw new Refusal(401, "Wrong e-mail or password");
            }
        }
        String access = UUID.randomUUID().toString();
        tokens.put(access, acc.getString("email"));
        return profile(acc).put("token", new JSONObject().put("access_token", access));
    }

    private static JSONObject profile(JSONObject acc) throws JSONException {
        JSONObject p = new JSONObject().put("account_type", acc.get("account_type"));
        for (String k : PROFILE) {
            p.put(k, acc.opt(k));
        }
        return p;
    }

    /** The profile fields of a body (but the e-mail) go into the account: /signup, and PUT /profile (points, or ProfileSettings' fields). */
    private static void copyProfile(JSONObject b, JSONObject acc) throws JSONException {
        for (String k : PROFILE) {
            if (b.has(k) && !k.equals("email")) {
                acc.put(k, b.get(k));
            }
        }
    }

    /** POST /activities: the body's habits become the user's, with new ids, in the order sent. */
    private JSONArray addHabits(JSONObject acc, JSONArray body) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < body.length(); i++) {
            list.put(new JSONObject(body.getJSONObject(i).toString()).put("id", String.valueOf(nextId++)).put("history", new JSONArray()));
        }
        acc.put("activities", list);
        return habits(acc);
    }

    /** PUT /activities: each habit, found by id, takes the fields sent (its history stays). */
    private JSONArray editHabits(JSONObject acc, JSONArray body) throws JSONException {
        for (int i = 0; i < body.length(); i++) {
            JSONObject item = body.getJSONObject(i);
            JSONObject habit = habit(acc, item.optString("id"));
            if (habit == null) {
                throw new Refusal(404, "No activity with id " + item.optString("id"));
            }
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (!k.equals("history")) {
                    habit.put(k, item.get(k));
                }
            }
        }
        return habits(acc);
    }

    /** POST /activityHistory [{activityId, history:[{date:"M/D/YYYY", measure}]}]: an entry replaces one of the same day; unknown ids are skipped. */
    private JSONArray addHistory(JSONObject acc, JSONArray body) throws JSONException {
        for (int i = 0; i < body.length(); i++) {
            JSONObject habit = habit(acc, body.getJSONObject(i).optString("activityId"));
            JSONArray entries = body.getJSONObject(i).optJSONArray("history");
            for (int j = 0; habit != null && entries != null && j < entries.length(); j++) {
                JSONArray days = habit.getJSONArray("history");
                LocalDate day = date(entries.getJSONObject(j).getString("date"));
                for (int k = days.length() - 1; k >= 0; k--) {
                    if (date(days.getJSONObject(k).getString("date")).equals(day)) {
                        days.remove(k);
                    }
                }
                days.put(entries.getJSONObject(j));
            }
        }
        return habits(acc);
    }

    /** POST /getactivityHistory {startDate, endDate} ("M/D/YYYY"): [{activity:{id, title}, date:"YYYY-MM-DD", measure}] in that range. */
    private static JSONArray history(JSONObject acc, JSONObject b) throws JSONException {
        LocalDate from = date(b.getString("startDate")), to = date(b.getString("endDate"));
        JSONArray out = new JSONArray(), list = acc.getJSONArray("activities");
        for (int i = 0; i < list.length(); i++) {
            JSONObject habit = list.getJSONObject(i);
            JSONArray days = habit.getJSONArray("history");
            for (int j = 0; j < days.length(); j++) {
                LocalDate day = date(days.getJSONObject(j).getString("date"));
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    out.put(new JSONObject().put("activity", new JSONObject().put("id", habit.get("id")).put("title", habit.opt("title")))
                            .put("date", day.toString()).put("measure", days.getJSONObject(j).opt("measure")));
                }
            }
        }
        return out;
    }

    /** The user's habits as GET /activities returns them: history as [{day, month, year, count, sent:true}], the form the app keeps. */
    private static JSONArray habits(JSONObject acc) throws JSONException {
        JSONArray out = new JSONArray(), list = acc.getJSONArray("activities");
        for (int i = 0; i < list.length(); i++) {
            JSONObject habit = new JSONObject(list.getJSONObject(i).toString());
            JSONArray days = habit.getJSONArray("history"), history = new JSONArray();
            for (int j = 0; j < days.length(); j++) {
                LocalDate day = date(days.getJSONObject(j).getString("date"));
                history.put(new JSONObject().put("day", day.getDayOfMonth()).put("month", day.getMonthValue())
                        .put("year", day.getYear()).put("count", days.getJSONObject(j).opt("measure")).put("sent", true));
            }
            out.put(habit.put("history", history));
        }
        return out;
    }

    private static JSONObject habit(JSONObject acc, String id) throws JSONException {
        JSONArray list = acc.getJSONArray("activities");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** "M/D/YYYY"; a month or day out of range is refused (400). */
    private static LocalDate date(String mdy) {
        String[] p = mdy.trim().split("/");
        return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
    }

    /** habitlist.zip: the app's bundled lists (system property stubserver.raw, default src/main/res/raw) at the root as .jsn, each one version up. */
    private static byte[] catalogue() throws IOException, JSONException {
        Path dir = Paths.get(System.getProperty("stubserver.raw", "src/main/res/raw"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : CATALOGUE) {
                Path raw;
                try (Stream<Path> files = Files.list(dir)) {
                    raw = files.filter(f -> f.getFileName().toString().matches(name + "(\\..*)?")).findFirst()
                            .orElseThrow(() -> new Refusal(500, "No " + name + " in " + dir.toAbsolutePath()));
                }
                JSONObject list = new JSONObject(new String(Files.readAllBytes(raw), UTF_8));
                list.put("version", list.optInt("version") + 1);
                zip.putNextEntry(new ZipEntry(name + ".jsn"));
                zip.write(list.toString().getBytes(UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** inactive_notification_img.png: a solid teal 64x64 picture. */
    private static byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, 0x00897B);
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
