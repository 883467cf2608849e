/*
 * Stand-in for the app's two servers, which can't be had here: the sign-in server (OAuth: a
 * sign-in page, the token endpoint, token revocation) under /auth and the school API under /api.
 * Plain JDK HTTP server, state in memory, seeded from stubs/server/seed.json. The client id,
 * client password and issuer come from the app's own src/main/assets/config.properties.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.keys.HmacKey;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
    private static final long DAY = 86400000L;
    private static final long LATENCY_MILLIS = 60;
    private static StubServer running;

    private final HttpServer http;
    private final String clientId;
    private final String clientPassword;
    private final String issuer;
    private final String apiBase;
    private final HmacKey key = new HmacKey("stand-in signing key, not a secret, 32+ bytes".getBytes(StandardCharsets.UTF_8));
    private final long now = System.currentTimeMillis();
    private int nextId = 5000;

    final Map<String, JsonObject> institutions = new LinkedHashMap<>();
    final Map<String, JsonObject> peopleByLogin = new LinkedHashMap<>();
    final Map<String, JsonObject> people = new LinkedHashMap<>();
    /** News items of every institution, newest first. */
    final List<JsonObject> news = new ArrayList<>();
    /** Notifications of every person, newest first. */
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> assignments = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> accessTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, String> accessOfRefresh = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final Map<String, List<JsonObject>> devices = new HashMap<>();
    public final Map<String, List<String>> documents = new HashMap<>();
    public final List<String> requests = new ArrayList<>();
    /** Test hook: a request whose URI contains one of these answers 500, with no body. */
    public final List<String> failing = new ArrayList<>();
    /** Test hook: a request whose URI contains one of these answers 401, whatever its token. */
    public final List<String> refusing = new ArrayList<>();
    private final AtomicInteger answering = new AtomicInteger();

    /** Starts the stand-in once per JVM on the port that the app's config.properties names. */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (running == null) {
            Properties config = new Properties();
            try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
                config.load(in);
            }
            running = new StubServer(config, "stubs/server/seed.json");
        }
        return running;
    }

    public StubServer(Properties config, String seedFile) throws IOException {
        clientId = config.getProperty("client.id");
        clientPassword = config.getProperty("client.password");
        issuer = config.getProperty("url.login.base");
        apiBase = config.getProperty("url.api.base");
        try (FileReader reader = new FileReader(seedFile, StandardCharsets.UTF_8)) {
            seed(JsonParser.parseReader(reader).getAsJsonObject());
        }
        URI base = URI.create(apiBase);
        // Sign-in and school API share this one listener, bound to the host and port of
        // url.api.base; the /auth paths are answered there whatever host url.login.base names,
        // which serves here only as the id token's issuer.
        http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        http.createContext("/", this::handle);
        // Like a real server, each request is served on its own thread: an upload still arriving holds up no other.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes every access token stale while the refresh tokens stay live, as after an expiry. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Makes every token stale, so a refresh is refused too. */
    public synchronized void revokeAllTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    public synchronized boolean isRefreshTokenLive(String refreshToken) {
        return refreshTokens.containsKey(refreshToken);
    }

    public synchronized JsonObject notification(String id) {
        for (JsonObject n : notifications) if (n.get("id").getAsString().equals(id)) return n;
        return null;
    }

    public synchronized JsonObject assignment(int id) {
        for (JsonObject a : assignments) if (a.get("id").getAsInt() == id) return a;
        return null;
    }

    public synchronized int unseenCount(String personUuid) {
        int count = 0;
        for (JsonObject n : notifications) {
            if (n.get("person").getAsString().equals(personUuid) && !n.get("isSeen").getAsBoolean()) count++;
        }
        return count;
    }

    // ---- seed data ----

    private void seed(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("institutions")) {
            institutions.put(e.getAsJsonObject().get("uuid").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("people")) {
            JsonObject p = e.getAsJsonObject();
            peopleByLogin.put(p.get("login").getAsString(), p);
            people.put(p.get("uuid").getAsString(), p);
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            addNews(n, n.get("daysAgo").getAsInt());
        }
        int perInstitution = seed.get("newsPerInstitution").getAsInt();
        for (String inst : institutions.keySet()) {
            for (int k = 1; k <= perInstitution; k++) {
                JsonObject n = new JsonObject();
                n.addProperty("id", "news-" + inst + "-" + k);
                n.addProperty("institution", inst);
                n.addProperty("newsTitle", "Notice " + k + " from " + institutions.get(inst).get("name").getAsString());
                n.addProperty("roomName", "Room " + (k % 4 + 1));
                n.addProperty("roomId", "room-" + (k % 4 + 1));
                n.addProperty("authorFullName", "Office");
                n.addProperty("newsText", "<p>Notice number <b>" + k + "</b>.</p>");
                addNews(n, k * k / 3);
            }
        }
        news.sort((a, b) -> a.get("activeFrom").getAsString().compareTo(b.get("activeFrom").getAsString()) < 0 ? 1 : -1);

        for (JsonElement e : seed.getAsJsonArray("assignments")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("assigneeId", 1);
            a.addProperty("openFrom", date(now + a.get("openFromDays").getAsInt() * DAY));
            a.addProperty("openUntil", date(now + a.get("openUntilDays").getAsInt() * DAY));
            for (JsonElement att : a.getAsJsonArray("attachments")) {
                String fileId = storeFile(att.getAsJsonObject().get("name").getAsString(),
                        att.getAsJsonObject().get("content").getAsString().getBytes(StandardCharsets.UTF_8));
                att.getAsJsonObject().addProperty("fileId", fileId);
            }
            for (JsonElement r : a.getAsJsonArray("replies")) {
                JsonObject reply = r.getAsJsonObject();
                reply.addProperty("submittedAt", date(now - reply.get("daysAgo").getAsInt() * DAY));
                JsonArray ids = new JsonArray();
                for (JsonElement f : reply.getAsJsonArray("files")) {
                    ids.add(storeFile(f.getAsString(), ("Contents of " + f.getAsString()).getBytes(StandardCharsets.UTF_8)));
                }
                reply.add("files", ids);
                if (reply.has("evaluation")) {
                    JsonObject ev = reply.getAsJsonObject("evaluation");
                    ev.addProperty("evaluationDate", date(now - ev.get("daysAgo").getAsInt() * DAY));
                }
            }
            assignments.add(a);
        }

        int perPerson = seed.get("notificationsPerPerson").getAsInt();
        List<JsonObject> seeded = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("notifications")) seeded.add(e.getAsJsonObject());
        for (JsonObject person : people.values()) {
            JsonArray insts = person.getAsJsonArray("institutions");
            if (insts.size() == 0) continue;
            String inst = insts.get(0).getAsJsonObject().get("uuid").getAsString();
            for (int k = 1; k <= perPerson; k++) {
                JsonObject n = new JsonObject();
                n.addProperty("person", person.get("uuid").getAsString());
                n.addProperty("eventType", "news.created");
                n.addProperty("title", "News");
                n.addProperty("description", "Notice " + k);
                n.addProperty("hoursAgo", 24 * k);
                JsonObject event = new JsonObject();
                event.addProperty("institutionUuid", inst);
                event.addProperty("newsId", "news-" + inst + "-" + k);
                event.addProperty("roomName", "Room " + (k % 4 + 1));
                n.add("event", event);
                seeded.add(n);
            }
        }
        // The seed's own entries are the newest, in the order given; ids grow with delivery time.
        for (int i = 0; i < seeded.size(); i++) {
            JsonObject n = seeded.get(i);
            long hoursAgo = n.has("hoursAgo") ? n.remove("hoursAgo").getAsLong() : i + 1;
            n.addProperty("isRead", false);
            n.addProperty("isSeen", false);
            n.addProperty("sender", "School");
            n.addProperty("deliveryAt", date(now - hoursAgo * 3600000L));
            JsonObject event = n.getAsJsonObject("event");
            if (event.has("openUntilDays")) event.addProperty("openUntil", date(now + event.remove("openUntilDays").getAsInt() * DAY));
            if (event.has("evaluationDays")) event.addProperty("evaluationDate", date(now + event.remove("evaluationDays").getAsInt() * DAY));
            notifications.add(n);
        }
        notifications.sort((a, b) -> b.get("deliveryAt").getAsString().compareTo(a.get("deliveryAt").getAsString()));
        int id = 1000 + notifications.size();
        for (JsonObject n : notifications) {
            n.addProperty("id", String.valueOf(id--));
            n.getAsJsonObject("event").addProperty("id", n.get("id").getAsString());
        }
    }

    private void addNews(JsonObject n, int daysAgo) {
        n.remove("daysAgo");
        n.addProperty("activeFrom", date(now - daysAgo * DAY - news.size() * 60000L));
        n.addProperty("url", "https://school.example/news/" + n.get("id").getAsString());
        if (n.has("image")) {
            n.addProperty("imageUrl", apiBase + "/images?file=" + n.remove("image").getAsString());
            n.addProperty("imageText", n.get("newsTitle").getAsString());
        }
        news.add(n);
    }

    private String storeFile(String name, byte[] content) {
        String id = String.valueOf(nextId++);
        files.put(id, content);
        fileNames.put(id, name);
        return id;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    // ---- HTTP ----

    private static final class Reply extends Exception {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body, String type) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, body instanceof String ? (String) body : new Gson().toJson(body), "application/json");
    }

    /** Whether a request is still being answered. */
    public boolean isAnswering() {
        return answering.get() > 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            answer(ex);
        } finally {
            answering.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Reply reply;
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            try {
                for (String f : failing) if (ex.getRequestURI().toString().contains(f)) throw json(500, "");
                for (String f : refusing) if (ex.getRequestURI().toString().contains(f)) throw json(401, "{}");
                if (path.startsWith("/auth/")) auth(ex, path.substring(5), body);
                else if (path.startsWith("/api/")) api(ex, path.substring(4), body);
                throw json(404, "{}");
            } catch (Reply r) {
                reply = r;
            } catch (RuntimeException e) {
                // Any runtime failure while handling, such as a body that is not JSON or a missing
                // field, is answered 400 with only the exception's simple class name as the error.
                reply = json(400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            }
        }
        try {
            // A network's round trip: a phone draws its first frame before any answer comes.
            Thread.sleep(LATENCY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (reply.status == 302) ex.getResponseHeaders().add("Location", reply.body);
        byte[] out = reply.type.startsWith("image") || reply.type.startsWith("application/octet")
                ? Base64.getDecoder().decode(reply.body) : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private void auth(HttpExchange ex, String path, byte[] body) throws Reply {
        String method = ex.getRequestMethod();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        // No credentials are asked: any known login in the query signs that person in at once, and
        // an unknown or missing one gets a page of links, one per seeded login; an OAuth
        // authorization server authenticates the user itself.
        if (method.equals("GET") && path.equals("/authorize")) {
            JsonObject person = peopleByLogin.get(query.get("login"));
            if (person == null) {
                StringBuilder page = new StringBuilder("<html><body><h1>Sign in</h1><ul>");
                for (String login : peopleByLogin.keySet()) {
                    page.append("<li><a href=\"/auth/authorize?").append(ex.getRequestURI().getRawQuery())
                            .append("&login=").append(login).append("\">").append(login).append("</a></li>");
                }
                throw new Reply(200, page.append("</ul></body></html>").toString(), "text/html");
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[] {person.get("uuid").getAsString(), query.getOrDefault("state", "")});
            throw new Reply(302, "http://localhost/?code=" + code + "&state=" + query.getOrDefault("state", ""), "text/plain");
        }
        if (method.equals("POST") && path.equals("/tokens")) {
            String expected = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientPassword).getBytes(StandardCharsets.UTF_8));
            // The client is checked only by an exact match of the Basic header built from
            // config.properties; a client id and password sent in the form body are not accepted.
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) throw json(401, "{}");
            Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
            if ("authorization_code".equals(params.get("grant_type")) && codes.containsKey(params.get("code"))) {
                String[] grant = codes.remove(params.get("code"));
                throw json(200, issueTokens(grant[0], grant[1]));
            }
            if ("refresh_token".equals(params.get("grant_type")) && refreshTokens.containsKey(params.get("refresh_token"))) {
                String refresh = params.get("refresh_token");
                String person = refreshTokens.remove(refresh);
                accessTokens.remove(accessOfRefresh.remove(refresh));
                // A refresh drops the old refresh token and its access token and issues a new
                // pair; the new id token has no nonce claim.
                throw json(200, issueTokens(person, null));
            }
            throw json(400, "{\"error\":\"invalid_grant\"}");
        }
        Matcher revoke = Pattern.compile("/tokens/([^/]+)").matcher(path);
        // Revocation takes the refresh token from the path, needs no client authentication and
        // answers 404 for an unknown token; the OAuth revocation endpoint is a POST that
        // authenticates the client and answers 200 for an unknown token too.
        if (method.equals("DELETE") && revoke.matches()) {
            String refresh = revoke.group(1);
            if (refreshTokens.remove(refresh) == null) throw json(404, "{}");
            accessTokens.remove(accessOfRefresh.remove(refresh));
            throw json(200, "{}");
        }
    }

    private JsonObject issueTokens(String personUuid, String nonce) {
        JsonObject person = people.get(personUuid);
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, personUuid);
        refreshTokens.put(refresh, personUuid);
        accessOfRefresh.put(refresh, access);

        JwtClaims claims = new JwtClaims();
        claims.setIssuer(issuer);
        claims.setAudience(clientId);
        claims.setSubject(personUuid);
        // Only the id token carries an expiry, 60 minutes on; access and refresh tokens here stay
        // live until a refresh, expireAccessTokens or revokeAllTokens drops them.
        claims.setExpirationTimeMinutesInTheFuture(60);
        claims.setIssuedAtToNow();
        if (nonce != null) claims.setClaim("nonce", nonce);
        claims.setClaim("uuid", personUuid);
        for (String name : new String[] {"email", "name", "given_name", "family_name"}) {
            claims.setClaim(name, person.get(name).getAsString());
        }
        List<Map<String, Object>> insts = new ArrayList<>();
        for (JsonElement e : person.getAsJsonArray("institutions")) {
            JsonObject inst = institutions.get(e.getAsJsonObject().get("uuid").getAsString());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uuid", inst.get("uuid").getAsString());
            m.put("installationId", inst.get("installationId").getAsString());
            m.put("name", inst.get("name").getAsString());
            m.put("role", e.getAsJsonObject().get("role").getAsString());
            insts.add(m);
        }
        claims.setClaim("institutions", insts);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.HMAC_SHA256);
        jws.setKey(key);
        jws.setDoKeyValidation(false);
        // The token answer has no token_type, which OAuth requires, and no expires_in.
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", access);
        tokens.addProperty("refresh_token", refresh);
        try {
            tokens.addProperty("id_token", jws.getCompactSerialization());
        } catch (org.jose4j.lang.JoseException e) {
            throw new IllegalStateException(e);
        }
        return tokens;
    }

    /** The person whose live access token the request carries, or a 401. */
    private String caller(HttpExchange ex) throws Reply {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // Only a Bearer header is read; a token in a query parameter or form body is not looked
        // at, and the 401 comes without a WWW-Authenticate header.
        String person = header != null && header.startsWith("Bearer ") ? accessTokens.get(header.substring(7)) : null;
        if (person == null) throw json(401, "{}");
        return person;
    }

    private void requirePerson(HttpExchange ex, String personUuid) throws Reply {
        if (!caller(ex).equals(personUuid)) throw json(401, "{}");
    }

    private String roleAt(String personUuid, String institutionUuid) throws Reply {
        for (JsonElement e : people.get(personUuid).getAsJsonArray("institutions")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(institutionUuid)) {
                return e.getAsJsonObject().get("role").getAsString();
            }
        }
        throw json(404, "{}");
    }

    private void api(HttpExchange ex, String path, byte[] body) throws Reply {
        String method = ex.getRequestMethod();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Matcher m;
        if (method.equals("GET") && path.equals("/images")) {
            // Every image request gets the same generated PNG; the file named in the query is
            // ignored.
            throw new Reply(200, Base64.getEncoder().encodeToString(png(0x1565c0)), "image/png");
        }
        if (method.equals("GET") && (m = Pattern.compile("/files/(\\d+)").matcher(path)).matches()) {
            byte[] content = files.get(m.group(1));
            if (content == null) throw json(404, "{}");
            throw new Reply(200, Base64.getEncoder().encodeToString(content), "application/octet-stream");
        }
        if (method.equals("POST") && path.equals("/feedback")) {
            caller(ex);
            feedback.add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            throw json(200, "{}");
        }
        if ((m = Pattern.compile("/persons/([^/]+)/(devices|notifications)(?:/([^/]+))?").matcher(path)).matches()) {
            requirePerson(ex, m.group(1));
            String person = m.group(1);
            if (m.group(2).equals("devices") && method.equals("POST")) {
                devices.computeIfAbsent(person, k -> new ArrayList<>())
                        .add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                throw json(200, "{}");
            }
            if (m.group(2).equals("notifications") && m.group(3) == null && method.equals("GET")) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject n : notifications) if (n.get("person").getAsString().equals(person)) mine.add(n);
                JsonObject list = new JsonObject();
                list.add("notifications", page(mine, query));
                list.addProperty("unreadCount", String.valueOf(unseenCount(person)));
                throw json(200, list);
            }
            if (m.group(2).equals("notifications") && m.group(3) != null) {
                JsonObject n = notification(m.group(3));
                if (n == null || !n.get("person").getAsString().equals(person)) throw json(404, "{}");
                if (method.equals("PUT")) {
                    JsonObject change = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (change.has("isRead")) n.addProperty("isRead", change.get("isRead").getAsBoolean());
                    if (change.has("isSeen")) {
                        for (JsonObject other : notifications) {
                            if (other.get("person").getAsString().equals(person)
                                    && other.get("id").getAsInt() <= n.get("id").getAsInt()) other.addProperty("isSeen", true);
                        }
                    }
                }
                throw json(200, n);
            }
        }
        if ((m = Pattern.compile("/institutions/([^/]+)/persons/([^/]+)/(.*)").matcher(path)).matches()) {
            String inst = m.group(1);
            String person = m.group(2);
            String rest = m.group(3);
            requirePerson(ex, person);
            roleAt(person, inst);
            Matcher n;
            // An optional roles/<role>/ segment is accepted and ignored, so every person with any
            // role at the institution sees the same news.
            if (method.equals("GET") && (n = Pattern.compile("(?:roles/[^/]+/)?news(?:/([^/]+))?").matcher(rest)).matches()) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject item : news) if (item.get("institution").getAsString().equals(inst)) items.add(item);
                if (n.group(1) != null) {
                    for (JsonObject item : items) if (item.get("id").getAsString().equals(n.group(1))) throw json(200, item);
                    throw json(404, "{}");
                }
                JsonObject list = new JsonObject();
                list.add("result", page(items, query));
                list.addProperty("statusCode", "200");
                throw json(200, list);
            }
            if (rest.equals("documents") && method.equals("POST")) {
                if (!institutions.get(inst).get("documentsEnabled").getAsBoolean()) throw json(403, "{}");
                String[] upload = multipartFile(ex, body);
                documents.computeIfAbsent(person, k -> new ArrayList<>()).add(upload[0]);
                throw json(200, "{}");
            }
            if (rest.equals("assignments") && method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonObject a : assignments) {
                    // A request without a status parameter lists nothing, since no state equals
                    // null.
                    if (a.get("institution").getAsString().equals(inst) && state(a).equals(query.get("status"))) list.add(render(a, inst, person));
                }
                JsonObject embedded = new JsonObject();
                embedded.add("assignment", list);
                JsonObject response = new JsonObject();
                response.add("_embedded", embedded);
                throw json(200, response);
            }
            if ((n = Pattern.compile("assignments/(\\d+)(?:/(uploads|replies)(?:/(\\d+)/attachments)?)?").matcher(rest)).matches()) {
                JsonObject a = assignment(Integer.parseInt(n.group(1)));
                if (a == null || !a.get("institution").getAsString().equals(inst)) throw json(404, "{}");
                if (n.group(2) == null && method.equals("GET")) throw json(200, render(a, inst, person));
                if ("uploads".equals(n.group(2)) && method.equals("POST")) {
                    String[] upload = multipartFile(ex, body);
                    JsonObject file = new JsonObject();
                    file.addProperty("id", Integer.parseInt(upload[1]));
                    file.addProperty("name", upload[0]);
                    JsonArray filesArray = new JsonArray();
                    filesArray.add(file);
                    JsonObject embedded = new JsonObject();
                    embedded.add("files", filesArray);
                    JsonObject response = new JsonObject();
                    response.add("_embedded", embedded);
                    throw json(200, response);
                }
                if ("replies".equals(n.group(2))) {
                    JsonObject posted = method.equals("POST") ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;
                    if (n.group(3) == null && posted != null) {
                        JsonObject reply = new JsonObject();
                        reply.addProperty("id", nextId++);
                        reply.addProperty("isDraft", false);
                        reply.addProperty("submittedAt", date(System.currentTimeMillis()));
                        reply.addProperty("comment", posted.get("comment").getAsString());
                        reply.addProperty("submittedBy", posted.get("submittedBy").getAsString());
                        JsonArray ids = new JsonArray();
                        for (JsonElement att : posted.getAsJsonArray("attachments")) ids.add(att.getAsJsonObject().get("id").getAsString());
                        reply.add("files", ids);
                        a.getAsJsonArray("replies").add(reply);
                        throw json(201, renderReply(reply, inst, person, a));
                    }
                    JsonObject reply = null;
                    for (JsonElement r : a.getAsJsonArray("replies")) {
                        if (n.group(3) != null && r.getAsJsonObject().get("id").getAsString().equals(n.group(3))) reply = r.getAsJsonObject();
                    }
                    if (reply == null) throw json(404, "{}");
                    if (posted != null) {
                        reply.getAsJsonArray("files").add(posted.get("id").getAsString());
                        throw json(201, "{}");
                    }
                    if (method.equals("GET")) {
                        JsonArray list = new JsonArray();
                        for (JsonElement f : reply.getAsJsonArray("files")) list.add(fileLink(f.getAsString()));
                        JsonObject embedded = new JsonObject();
                        embedded.add("attachment", list);
                        JsonObject response = new JsonObject();
                        response.add("_embedded", embedded);
                        throw json(200, response);
                    }
                }
            }
        }
    }

    private static JsonArray page(List<JsonObject> newestFirst, Map<String, String> query) {
        // Limit defaults to 30, and an olderThanId that matches nothing gives an empty page rather
        // than the newest items. Example: ids 1005 to 1001 newest first, olderThanId=1004 and
        // limit=2 start at index 2 and give 1003 and 1002.
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 30;
        int start = 0;
        if (query.containsKey("olderThanId")) {
            start = newestFirst.size();
            for (int i = 0; i < newestFirst.size(); i++) {
                if (newestFirst.get(i).get("id").getAsString().equals(query.get("olderThanId"))) start = i + 1;
            }
        }
        JsonArray out = new JsonArray();
        for (int i = start; i < Math.min(newestFirst.size(), start + limit); i++) out.add(newestFirst.get(i));
        return out;
    }

    /** notsubmitted: no reply or only drafts; evaluated: a reply evaluated; notevaluated: submitted, not evaluated. */
    private static String state(JsonObject a) {
        String state = "notsubmitted";
        for (JsonElement r : a.getAsJsonArray("replies")) {
            JsonObject reply = r.getAsJsonObject();
            if (reply.has("evaluation") && "evaluated".equals(reply.getAsJsonObject("evaluation").get("status").getAsString())) return "evaluated";
            if (!reply.get("isDraft").getAsBoolean()) state = "notevaluated";
        }
        return state;
    }

    private JsonObject fileLink(String fileId) {
        JsonObject links = new JsonObject();
        links.addProperty("self", apiBase + "/files/" + fileId + "?file=" + fileNames.get(fileId));
        JsonObject file = new JsonObject();
        file.addProperty("name", fileNames.get(fileId));
        file.add("_links", links);
        return file;
    }

    private JsonObject renderReply(JsonObject reply, String inst, String person, JsonObject a) {
        JsonObject out = reply.deepCopy();
        out.remove("files");
        out.remove("daysAgo");
        JsonObject links = new JsonObject();
        String self = apiBase + "/institutions/" + inst + "/persons/" + person + "/assignments/" + a.get("id").getAsInt()
                + "/replies/" + reply.get("id").getAsString();
        links.addProperty("self", self);
        links.addProperty("attachments", self + "/attachments");
        out.add("_links", links);
        if (out.has("evaluation")) out.getAsJsonObject("evaluation").remove("daysAgo");
        return out;
    }

    private JsonObject render(JsonObject a, String inst, String person) {
        JsonObject out = new JsonObject();
        for (String field : new String[] {"id", "assigneeId", "title", "description", "openFrom", "openUntil",
                "isGroupAssignment", "isOneTryOnly", "roomTitle"}) {
            out.add(field, a.get(field));
        }
        out.addProperty("isEvaluated", state(a).equals("evaluated"));
        JsonArray attachments = new JsonArray();
        for (JsonElement att : a.getAsJsonArray("attachments")) attachments.add(fileLink(att.getAsJsonObject().get("fileId").getAsString()));
        JsonArray replies = new JsonArray();
        for (JsonElement r : a.getAsJsonArray("replies")) replies.add(renderReply(r.getAsJsonObject(), inst, person, a));
        JsonObject embedded = new JsonObject();
        embedded.add("attachments", attachments);
        // As a HAL server does, an empty list is left out.
        if (replies.size() > 0) embedded.add("replies", replies);
        out.add("_embedded", embedded);
        return out;
    }

    /** Stores the multipart body's "file" part; answers its file name and new id. */
    private String[] multipartFile(HttpExchange ex, byte[] body) throws Reply {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) throw json(400, "{}");
        // The boundary is everything after boundary= to the header's end; a quoted boundary, or
        // one followed by another parameter, is not stripped, so no part is found and the upload
        // gets a 400.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            // Only a part whose disposition has name="file" directly followed by its filename is
            // taken; other parts, or the same fields in another order, are skipped.
            Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0) {
                String content = part.substring(start + 4);
                // The CRLF before the next boundary belongs to that boundary.
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                String id = storeFile(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                return new String[] {name.group(1), id};
            }
        }
        throw json(400, "{}");
    }

    public synchronized byte[] file(String name) {
        for (Map.Entry<String, String> e : fileNames.entrySet()) if (e.getValue().equals(name)) return files.get(e.getKey());
        return null;
    }

    /** A small solid PNG, the image that news items link to. */
    static byte[] png(int rgb) {
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        int length = data.length;
        out.writeBytes(new byte[] {(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
