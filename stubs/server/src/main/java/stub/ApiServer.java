// Stand-in for the publisher API server (api.publisher.example): sign-in, issues, channels, articles,
// style, ad options, plans, publishing and uploads, plus the invite request form and the image host.
// It answers every call from the seed data it loaded and from what the app has posted since.
// Analytics calls go to Analytics.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String API = "/api/v10";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final String[] ARTICLE_LISTS = {"text_blocks", "image_gallery_blocks", "video_blocks",
            "audio_blocks", "web_related_items", "article_related_items", "buttons", "rules", "twitter_blocks",
            "shoppable_blocks", "map_blocks", "video_related_items", "image_gallery_related_items"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path dataDir;
    private final JsonObject partners;
    private final JsonArray users;
    private final JsonObject inviteCodes;
    private final JsonObject articles;
    private final JsonObject plans;
    private final Analytics analytics = new Analytics();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Billing reminders, charges, password-reset and invite requests, in the order received. */
    private final List<JsonObject> records = new ArrayList<>();

    private record Reply(int status, String type, byte[] body) {}

    private ApiServer(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        dataDir = dataFile.toAbsolutePath().normalize().getParent();
        partners = data.getAsJsonObject("partners");
        users = data.getAsJsonArray("users");
        inviteCodes = data.getAsJsonObject("invite_codes");
        articles = data.getAsJsonObject("articles");
        plans = data.getAsJsonObject("plans");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
    }

    /** Loads dataFile and starts listening on 127.0.0.1:port (0 = a free port); prints "PORT n". */
    public static ApiServer start(int port, Path dataFile) {
        try {
            ApiServer s = new ApiServer(port, dataFile);
            s.server.start();
            System.out.println("PORT " + s.port());
            System.out.flush();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: port [dataFile]; the data file defaults to data/seed.json under the working directory. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        start(port, Path.of(args.length > 1 ? args[1] : "data/seed.json"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String[] s = path.substring(1).split("/", -1);
        for (int i = 0; i < s.length; i++) {
            s[i] = URLDecoder.decode(s[i], StandardCharsets.UTF_8);
        }

        if (get && s.length == 2 && (s[0].equals("img") || s[0].equals("media"))) {
            Path file = dataDir.resolve(s[0]).resolve(s[1]).normalize();
            if (!file.getParent().equals(dataDir.resolve(s[0])) || !Files.isRegularFile(file)) {
                return error(404, "no such file");
            }
            String type = s[1].endsWith(".png") ? "image/png" : s[1].endsWith(".wav") ? "audio/wav" : "application/octet-stream";
            return new Reply(200, type, Files.readAllBytes(file));
        }
        if (get && s.length == 3 && s[0].equals("uploaded")) {
            byte[] image = uploads.get(s[1] + "/" + s[2]);
            return image == null ? error(404, "no such upload") : new Reply(200, "image/png", image);
        }
        if (get && s.length == 2 && s[0].equals("web")) {
            return webPage(s[1]);
        }
        if (post && s.length == 5 && path.startsWith("/uploads/form/v2/")) {
            return inviteRequest(form(new String(body, StandardCharsets.UTF_8)));
        }
        if (post && path.equals("/users/password")) {
            return passwordReset(body);
        }
        // Keen also takes a batch of events posted to /3.0/projects/<project>/events; that path
        // has only four parts, so it falls through to 404 here.
        if (s.length == 5 && s[0].equals("3.0") && s[1].equals("projects")) {
            return analytics(get, post, s[2], s[3], s[4], q, body);
        }
        if (!path.startsWith(API + "/")) {
            return error(404, "no such path");
        }
        String[] a = Arrays.copyOfRange(s, 2, s.length);
        if (get && a.length == 1 && a[0].equals("preview_info")) {
            return previewInfo(ex.getRequestHeaders().getFirst("Authorization"), q.get("partner_api_id"));
        }
        if (get && a.length == 2 && a[0].equals("displayee_partners_for")) {
            return partnerPairs(a[1]);
        }
        if (a.length < 3 || !a[0].equals("p") || !partners.has(a[1])) {
            return error(404, "no such partner or path");
        }
        String pid = a[1];
        JsonObject partner = partners.getAsJsonObject(pid);
        // Signed POSTs must carry a valid signature; channels and articles may come unsigned
        // (automated builds) but a signature they carry must be valid.
        JsonObject user = null;
        if (post || q.containsKey("user_api_id")) {
            user = signer(ex, q, pid);
            if (user == null) {
                return error(401, "bad signature");
            }
        }
        String resource = a[2];
        int extra = a.length - 3;
        if (get && extra == 0) {
            switch (resource) {
                case "style_info": return stored(partner, "style_info");
                case "ad_options": return stored(partner, "ad_options");
                case "issues": return issues(pid, partner);
                default: break;
            }
        }
        if (get && extra == 2 && resource.equals("issues") && a[4].equals("channels")) {
            return issueChannels(pid, partner, a[3]);
        }
        if (get && extra == 2 && resource.equals("channels") && a[4].equals("articles")) {
            return socialPage(pid, partner, a[3], q.getOrDefault("page", "1"));
        }
        if (get && extra == 1 && resource.equals("articles")) {
            return article(a[3]);
        }
        if (get && extra == 1 && resource.equals("charges") && a[3].equals("plans")) {
            return json(200, plans);
        }
        if (post && extra == 1) {
            JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            switch (resource) {
                case "style_info":
                case "ad_options":
                    partner.add(resource, in);
                    return json(200, new JsonObject());
                case "billing_reminder":
                    return record("billing_reminder", pid, in);
                case "upload_app_image": return uploadImage(pid, partner, a[3], in);
                case "billing": return billing(pid, partner, in);
                case "account": return account(user, in);
                default: break;
            }
        }
        return error(404, "no such path");
    }

    // preview_info: Basic email:password, or Token token="<invite code>".
    private Reply previewInfo(String auth, String partnerId) {
        JsonObject user = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String[] login;
            try {
                login = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            } catch (IllegalArgumentException e) {
                return error(401, "unauthorized");
            }
            JsonObject u = userBy("email", login[0]);
            if (u != null && login.length == 2 && login[1].equals(text(u, "password"))) {
                user = u;
            }
        } else if (auth != null && auth.startsWith("Token token=\"") && auth.endsWith("\"")) {
            String email = text(inviteCodes, auth.substring(13, auth.length() - 1));
            user = email == null ? null : userBy("email", email);
        }
        if (user == null || (partnerId != null && !partnerId.isEmpty() && !partnerId.equals(text(user, "partner_api_id")))) {
            return error(401, "unauthorized");
        }
        JsonObject partner = partners.getAsJsonObject(text(user, "partner_api_id"));
        JsonObject out = new JsonObject();
        for (String key : new String[]{"partner_api_id", "user_api_id", "api_signing_key", "email"}) {
            out.add(key, user.get(key));
        }
        out.add("app_name", partner.get("display_name"));
        out.add("about_image_url", partner.get("image_url"));
        for (String key : new String[]{"live_in_app_store", "current_plan", "in_app_payment"}) {
            if (partner.has(key)) {
                out.add(key, partner.get(key));
            }
        }
        return json(200, out);
    }

    /** The user whose signature on this URL is valid for partner pid, or null. */
    private JsonObject signer(HttpExchange ex, Map<String, String> q, String pid) {
        String userApiId = q.get("user_api_id");
        JsonObject user = userApiId == null ? null : userBy("user_api_id", userApiId);
        String signature = userApiId == null ? null : q.get(userApiId);
        if (user == null || signature == null || !pid.equals(text(user, "partner_api_id"))) {
            return null;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String signed = "http://" + (host != null ? host : "127.0.0.1:" + port()) + ex.getRequestURI().getRawPath();
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(text(user, "api_signing_key").getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            boolean ok = MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8),
                    signature.getBytes(StandardCharsets.UTF_8));
            return ok ? user : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply stored(JsonObject partner, String key) {
        return partner.has(key) ? json(200, partner.get(key)) : error(404, "no " + key);
    }

    // issues: every element carries the 8 keys the parser reads; element 0 opens first.
    private Reply issues(String pid, JsonObject partner) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(partner, "issues")) {
            JsonObject issue = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("entity_id", issue.get("entity_id"));
            for (String key : new String[]{"title", "summary", "published_at", "interstitial_url", "featured_article_id"}) {
                o.add(key, issue.has(key) ? issue.get(key) : JsonNull.INSTANCE);
            }
            o.addProperty("toc_path", API + "/p/" + pid + "/issues/" + issue.get("entity_id").getAsString() + "/channels");
            o.addProperty("api_version", "10");
            out.add(o);
        }
        return json(200, out);
    }

    // An issue's channels: the static channel and the channels of one issue, each with its first page of articles.
    private Reply issueChannels(String pid, JsonObject partner, String issueId) {
        for (JsonElement e : array(partner, "issues")) {
            JsonObject issue = e.getAsJsonObject();
            if (issue.get("entity_id").getAsString().equals(issueId)) {
                JsonObject out = new JsonObject();
                if (issue.has("static_channel")) {
                    out.add("static_channel", page(pid, issue.getAsJsonObject("static_channel"), 1));
                }
                JsonArray channels = new JsonArray();
                for (JsonElement c : array(issue, "channels")) {
                    channels.add(page(pid, c.getAsJsonObject(), 1));
                }
                out.add("channels", channels);
                return json(200, out);
            }
        }
        return error(404, "no such issue");
    }

    // Page n of a channel (page 1 comes with the issue's channels; later pages are the seed's "pages").
    private Reply socialPage(String pid, JsonObject partner, String channelId, String pageText) {
        int n = Integer.parseInt(pageText);
        for (JsonElement e : array(partner, "issues")) {
            for (JsonElement c : array(e.getAsJsonObject(), "channels")) {
                JsonObject channel = c.getAsJsonObject();
                if (channelId.equals(text(channel, "entity_id")) && n >= 1 && n <= array(channel, "pages").size() + 1) {
                    return json(200, page(pid, channel, n));
                }
            }
        }
        return error(404, "no such channel page");
    }

    private JsonObject page(String pid, JsonObject channel, int n) {
        JsonArray pages = array(channel, "pages");
        JsonArray ids = n == 1 ? array(channel, "articles") : pages.get(n - 2).getAsJsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject item = listArticle(id.getAsString());
            if (item != null) {
                list.add(item);
            }
        }
        String next = n <= pages.size()
                ? API + "/p/" + pid + "/channels/" + text(channel, "entity_id") + "/articles?page=" + (n + 1) : "";
        JsonObject out = channelPage(text(channel, "title"), text(channel, "type"), list, next);
        out.add("thumbnail_url", channel.has("thumbnail_url") ? channel.get("thumbnail_url") : JsonNull.INSTANCE);
        if (channel.has("entity_id")) {
            out.add("entity_id", channel.get("entity_id"));
        }
        if (channel.has("style")) {
            out.add("style", channel.get("style"));
        }
        return out;
    }

    private static JsonObject channelPage(String title, String type, JsonArray list, String next) {
        JsonObject out = new JsonObject();
        out.addProperty("title", title == null ? "" : title);
        out.addProperty("type", type == null ? "social" : type);
        out.add("articles", list);
        out.addProperty("next_page", next);
        return out;
    }

    /** The list form of an article, as channels list it, made from its detail. */
    private JsonObject listArticle(String id) {
        JsonObject detail = articles.getAsJsonObject(id);
        if (detail == null) {
            return null;
        }
        String published = iso(detail.get("published_at").getAsLong());
        JsonObject o = new JsonObject();
        o.addProperty("entity_id", id);
        o.add("title", detail.get("title"));
        o.add("effective_summary", detail.get("effective_summary"));
        o.addProperty("type", detail.has("type") ? text(detail, "type") : "default");
        o.addProperty("updated_at", published);
        o.addProperty("published_at", published);
        o.add("thumbnail_url", detail.has("thumbnail_url") ? detail.get("thumbnail_url") : JsonNull.INSTANCE);
        if (detail.has("web_url")) {
            o.add("web_url", detail.get("web_url"));
        }
        return o;
    }

    // An article: the detail, with a numeric entity_id and every block list present.
    private Reply article(String id) {
        JsonObject detail = articles.getAsJsonObject(id);
        if (detail == null || !id.matches("\\d+")) {
            return error(404, "no such article");
        }
        JsonObject out = detail.deepCopy();
        out.addProperty("entity_id", Integer.parseInt(id));
        for (String key : ARTICLE_LISTS) {
            if (!out.has(key) || out.get(key).isJsonNull()) {
                out.add(key, new JsonArray());
            }
        }
        return json(200, out);
    }

    /** The page a static article's web_url points at: its title and text. */
    private Reply webPage(String id) {
        JsonObject detail = articles.getAsJsonObject(id);
        if (detail == null) {
            return error(404, "no such page");
        }
        StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(text(detail, "title"))).append("</h1>");
        for (JsonElement block : array(detail, "text_blocks")) {
            String text = text(block.getAsJsonObject(), "body").replaceAll("\\[/?[a-z]+(:\\d+)?]", "");
            html.append("<p>").append(escape(text)).append("</p>");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    // displayee_partners_for: one pair per displayee the partner promotes.
    private Reply partnerPairs(String pid) {
        JsonObject partner = partners.getAsJsonObject(pid);
        if (partner == null) {
            return error(404, "no such partner");
        }
        JsonArray out = new JsonArray();
        for (JsonElement other : array(partner, "displayees")) {
            JsonObject pair = new JsonObject();
            pair.addProperty("displayor_partner_ordinal", out.size() + 1);
            pair.add("displayor_partner", partnerCard(pid));
            pair.add("displayee_partner", partnerCard(other.getAsString()));
            out.add(pair);
        }
        return json(200, out);
    }

    private JsonObject partnerCard(String pid) {
        JsonObject partner = partners.getAsJsonObject(pid);
        JsonObject card = new JsonObject();
        card.addProperty("api_name", pid);
        for (String key : new String[]{"display_name", "summary", "image_url", "app_store_url"}) {
            card.add(key, partner.get(key));
        }
        return card;
    }

    // upload_app_image: keeps the image, serves it under /uploaded/ and makes it the branding image.
    private Reply uploadImage(String pid, JsonObject partner, String ts, JsonObject in) {
        String dataUrl = in.getAsJsonObject("app").getAsJsonObject("branding_image").get("image_url").getAsString();
        byte[] image = Base64.getMimeDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1));
        String name = pid + "/" + ts + ".png";
        uploads.put(name, image);
        String url = "{base}/uploaded/" + name;
        JsonObject style = partner.getAsJsonObject("style_info");
        if (!style.has("branding") || !style.get("branding").isJsonObject()) {
            style.add("branding", new JsonObject());
        }
        style.getAsJsonObject("branding").addProperty("image_url", url);
        JsonObject out = new JsonObject();
        out.addProperty("image_url", url);
        return json(200, out);
    }

    // billing: the free plan becomes current and the plan prompt stops. A paid plan needs a store purchase
    // that this stand-in cannot verify, so it is always refused: no token passes the purchase check.
    private Reply billing(String pid, JsonObject partner, JsonObject in) {
        String plan = text(in, "plan");
        boolean known = false;
        for (JsonElement p : array(plans, "plans")) {
            known |= text(p.getAsJsonObject(), "id").equalsIgnoreCase(String.valueOf(plan));
        }
        if (!known) {
            return error(422, "unknown plan");
        }
        if (!plan.equalsIgnoreCase("free")) {
            return error(402, "the purchase cannot be verified");
        }
        partner.addProperty("current_plan", plan);
        JsonObject payment = new JsonObject();
        payment.addProperty("show", false);
        partner.add("in_app_payment", payment);
        return record("billing", pid, in);
    }

    // account: sets the signing user's password, so Basic sign-in works with it from now on.
    private Reply account(JsonObject user, JsonObject in) {
        String password = text(in, "password");
        if (password == null || password.isEmpty()) {
            return error(422, "password missing");
        }
        user.addProperty("password", password);
        return json(200, new JsonObject());
    }

    // A password reset: a request for a known email is recorded; an unknown one is refused.
    private Reply passwordReset(byte[] body) {
        JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String email = text(in.getAsJsonObject("user"), "email");
        if (email == null || userBy("email", email) == null) {
            return error(404, "unknown email");
        }
        return record("password_reset", null, in.getAsJsonObject("user"));
    }

    // The invite request form; needs an email.
    private Reply inviteRequest(Map<String, String> fields) {
        if (fields.getOrDefault("email", "").isEmpty()) {
            return error(400, "email missing");
        }
        return record("invite_request", null, GSON.toJsonTree(fields).getAsJsonObject());
    }

    /**
     * Keen requires a write or read key on these calls; this stub reads none, so posts and queries
     * for any known partner go through without one.
     */
    private Reply analytics(boolean get, boolean post, String project, String kind, String name,
                            Map<String, String> q, byte[] body) {
        if (!partners.has(project)) {
            return error(404, "no such project");
        }
        if (post && kind.equals("events")) {
            analytics.add(project, name, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            JsonObject out = new JsonObject();
            out.addProperty("created", true);
            return json(200, out);
        }
        // Keen also takes queries as POST with a JSON body; here only a GET with query parameters
        // reaches analytics.query.
        if (get && kind.equals("queries")) {
            JsonObject result = analytics.query(project, name, q);
            return result == null ? error(400, "unsupported query") : json(200, result);
        }
        return error(404, "no such path");
    }

    private Reply record(String kind, String pid, JsonObject in) {
        JsonObject r = in.deepCopy();
        r.addProperty("_kind", kind);
        if (pid != null) {
            r.addProperty("_partner", pid);
        }
        records.add(r);
        return json(200, new JsonObject());
    }

    private JsonObject userBy(String key, String value) {
        for (JsonElement u : users) {
            if (value.equals(text(u.getAsJsonObject(), key))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String iso(long epochSeconds) {
        return ISO.format(Instant.ofEpochSecond(epochSeconds));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private Reply json(int status, JsonElement body) {
        String text = GSON.toJson(body).replace("{base}", "http://127.0.0.1:" + port());
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(status, o);
    }
}
