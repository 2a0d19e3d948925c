// Stand-in for the servers the de.elvivio library calls: the cloud push backend, an OAuth token endpoint, the update info and build downloads.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Routes of {@link BackendServer} below "/cloud/", "/oauth/" and "/app/"; state in memory. */
final class LibraryRoutes {

    /** The pre-shared key of the push project ("Authorization: APLCloudPSK key"). */
    static final String PUSH_SECRET = "push-project-secret";
    /** The one OAuth client that may ask for tokens (HTTP Basic). */
    static final String OAUTH_CLIENT_ID = "renvevia-app", OAUTH_CLIENT_SECRET = "oauth-client-secret";
    /** Lifetime of an access token in seconds. */
    static final long TOKEN_LIFETIME = 60;

    private final BiPredicate<String, String> credentials;
    private final JsonArray supportedVersions;
    final Map<String, JsonObject> installations = new LinkedHashMap<>();
    final List<JsonObject> pushTracking = new ArrayList<>();
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();

    LibraryRoutes(BiPredicate<String, String> credentials, JsonArray supportedVersions) {
        this.credentials = credentials;
        this.supportedVersions = supportedVersions;
    }

    /** The answer, or {@code this} when the path is none of these routes. */
    Object route(String method, String path, String body, String auth) {
        if (path.startsWith("/cloud/") && path.contains("/push/")) return push(method, path.substring(path.indexOf("/push/")), body, auth);
        switch (method + " " + path) {
            case "POST /oauth/token": return token(body, auth);
            case "GET /oauth/userinfo": {
                // This stub keeps no issue time, so an access token stays valid here long after
                // the 60 seconds announced as expires_in, unless a refresh grant for the same
                // address removes it; an OAuth 2.0 server keeping to the lifetime it sends would
                // reject the token after that time.
                String email = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
                if (email == null) throw new BackendServer.ApiError(401, "Der Zugangsschlüssel ist ungültig.");
                JsonObject o = new JsonObject();
                o.addProperty("email", email);
                return o;
            }
            case "GET /app/supported-versions": return supportedVersions.deepCopy();
            default: break;
        }
        if (method.equals("GET") && path.startsWith("/app/builds/")) return build(path.substring("/app/builds/".length()));
        return this;
    }

    private Object push(String method, String path, String body, String auth) {
        if (!("APLCloudPSK " + PUSH_SECRET).equals(auth)) throw new BackendServer.ApiError(401, "Unbekanntes Projekt.");
        String[] seg = path.split("/"); // "", "push", "installations"|"tracking", id, "subscribedChannels"
        if (seg.length < 3) throw new BackendServer.ApiError(404, "Diese Seite gibt es nicht.");
        if (seg[2].equals("tracking") && seg.length == 4 && method.equals("POST")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            if (!installations.containsKey(o.get("installationId").getAsString())) throw new BackendServer.ApiError(404, "Unbekannte Installation.");
            o.addProperty("notificationId", seg[3]);
            pushTracking.add(o);
            return null;
        }
        if (!seg[2].equals("installations")) throw new BackendServer.ApiError(404, "Diese Seite gibt es nicht.");
        if (seg.length == 3 && method.equals("POST")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            if (!o.has("firebaseToken")) throw new BackendServer.ApiError(400, "Das Token fehlt.");
            String id = UUID.randomUUID().toString();
            o.addProperty("objectId", id);
            o.addProperty("created", now());
            o.addProperty("updated", now());
            o.add("subscribedChannels", new JsonArray());
            installations.put(id, o);
            return o;
        }
        JsonObject installation = seg.length > 3 ? installations.get(seg[3]) : null;
        if (installation == null) throw new BackendServer.ApiError(404, "Unbekannte Installation.");
        if (seg.length == 4 && method.equals("PATCH")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("objectId")) installation.add(e.getKey(), e.getValue());
            }
            installation.addProperty("updated", now());
            return null;
        }
        if (seg.length == 5 && seg[4].equals("subscribedChannels")) {
            if (method.equals("GET")) return installation.get("subscribedChannels").deepCopy();
            if (method.equals("PUT")) {
                installation.add("subscribedChannels", JsonParser.parseString(body).getAsJsonArray());
                installation.addProperty("updated", now());
                return null;
            }
        }
        throw new BackendServer.ApiError(404, "Diese Seite gibt es nicht.");
    }

    /** Password and refresh-token grants; the body is JSON or form-encoded. */
    private Object token(String body, String auth) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((OAUTH_CLIENT_ID + ":" + OAUTH_CLIENT_SECRET).getBytes(UTF_8));
        if (!basic.equals(auth)) throw new BackendServer.ApiError(401, "Unbekannter Client.");
        Map<String, String> p = new HashMap<>();
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
            }
        }
        String email;
        if ("password".equals(p.get("grant_type"))) {
            email = p.get("username") == null ? null : p.get("username").trim().toLowerCase(Locale.ROOT);
            if (email == null || !credentials.test(email, p.get("password"))) throw new BackendServer.ApiError(400, "E-Mail-Adresse oder Passwort ist falsch.");
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            email = refreshTokens.remove(String.valueOf(p.get("refresh_token")));
            if (email == null) throw new BackendServer.ApiError(400, "Der Erneuerungsschlüssel ist ungültig.");
            accessTokens.values().remove(email);
        } else {
            throw new BackendServer.ApiError(400, "Diese Art der Anmeldung gibt es nicht.");
        }
        JsonObject o = new JsonObject();
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", TOKEN_LIFETIME);
        o.addProperty("scope", "profile");
        return o;
    }

    /** The build of a listed version, as "renvevia-<version_name>.apk": an archive naming its version. */
    private Object build(String name) {
        for (JsonElement v : supportedVersions) {
            String version = v.getAsJsonObject().get("version_name").getAsString();
            if (name.equals("renvevia-" + version + ".apk")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
                    zip.write(version.repeat(1000).getBytes(UTF_8));
                    zip.closeEntry();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return new BackendServer.Raw("application/vnd.android.package-archive", bytes.toByteArray());
            }
        }
        throw new BackendServer.ApiError(404, "Diese Version gibt es nicht.");
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
