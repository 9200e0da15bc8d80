/*
 * Stand-in for the app's update, telemetry and account server, which is not part of this source.
 * It runs on this machine (JDK HTTP server) and answers the paths the app asks for:
 *
 *   POST api/v1/updates/manifest            the call-blocker update manifest, built from the package
 *                                           files held in stubs/standin/data (name-semver.json: the
 *                                           JSON list of entries, served zlib-deflated as
 *                                           packages/name-semver.ref with its real md5 and size)
 *   GET  packages/{file}                    a package file (these two need the API token)
 *   GET  v1/database/domains-phishing/version.chk                  the newest phishing version
 *   GET  v1/database/domains-phishing/data/domains-phishing.v{N}.ref.yaml  its manifest (md5, size)
 *   GET  v1/database/domains-phishing/data/domains-phishing.v{N}.ref       the file itself
 *   POST {stream}/record/                   a telemetry record, kept (see records)
 *   POST private/auth/signup|by_email|google  accounts, kept in memory
 *
 * The API token is accepted only when it equals "API_TOKEN_PREFIX" followed by the system property
 * antiscam.native.token (none is accepted while it is unset). The server reads the data files
 * relative to the working directory (the project root) at start, and sets no global state: the
 * caller points the app at url() through the system property antiscam.server.url.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {

    public static final Path DATA_DIR = Paths.get("stubs", "standin", "data");

    private static final String PHISHING = "v1/database/domains-phishing/";
    private static final Pattern PACKAGE_FILE = Pattern.compile("(.+)-(\\d+(?:\\.\\d+)*)\\.json");
    private static final Pattern PHISHING_FILE = Pattern.compile("domains-phishing\\.v(.+)\\.ref");
    private static final Pattern TOKEN = Pattern.compile("token=\"([^\"]*)\"");

    private final Gson gson = new Gson();
    private final HttpServer server;
    /** Served files by path (packages/..., v1/database/...); a test may damage one with corrupt(). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Package> packages = new ArrayList<>();
    /** Phishing versions, sorted: the last one is the newest. */
    private final TreeMap<String, String> phishingVersions = new TreeMap<>();
    private final Map<String, List<String>> records = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    /** A call-blocker package as the manifest lists it. */
    private static class Package {
        final String name;
        final String semver;
        final String md5;
        final long size;
        final String file;

        Package(String name, String semver, byte[] bytes) {
            this.name = name;
            this.semver = semver;
            this.md5 = md5(bytes);
            this.size = bytes.length;
            this.file = name + "-" + semver + ".ref";
        }
    }

    private static class Account {
        final String id = UUID.randomUUID().toString();
        final String email;
        final String password;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private StandInServer(int port) throws IOException {
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(DATA_DIR)) {
            for (Path file : dir) {
                String name = file.getFileName().toString();
                byte[] bytes = Files.readAllBytes(file);
                Matcher pkg = PACKAGE_FILE.matcher(name);
                Matcher phishing = PHISHING_FILE.matcher(name);
                if (pkg.matches()) {
                    byte[] deflated = deflate(bytes);
                    Package p = new Package(pkg.group(1), pkg.group(2), deflated);
                    files.put("packages/" + p.file, deflated);
                    packages.add(p);
                } else if (phishing.matches()) {
                    files.put(PHISHING + "data/" + name, bytes);
                    phishingVersions.put(phishing.group(1), name);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the telemetry records sent to a stream, oldest first. */
    public List<String> records(String stream) {
        return new ArrayList<>(records.getOrDefault(stream, Collections.emptyList()));
    }

    /**
     * Changes one byte of a served file (e.g. "packages/mbios.db.numbers-1.0.2020030101.ref"),
     * keeping its size, and leaves the manifests as they are: a damaged download.
     */
    public void corrupt(String path) {
        byte[] bytes = files.get(path).clone();
        bytes[bytes.length / 2] ^= 1;
        files.put(path, bytes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            if (path.equals("api/v1/updates/manifest") || path.startsWith("packages/")) {
                if (!tokenAccepted(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 401, error("unauthorized", "API token refused"));
                } else if (path.startsWith("packages/")) {
                    sendFile(exchange, path);
                } else if (method.equals("POST")) {
                    send(exchange, 200, manifest());
                } else {
                    send(exchange, 405, error("method_not_allowed", method));
                }
            } else if (path.equals(PHISHING + "version.chk")) {
                send(exchange, 200, phishingVersions.isEmpty() ? "" : phishingVersions.lastKey() + "\n");
            } else if (path.startsWith(PHISHING + "data/") && path.endsWith(".ref.yaml")) {
                sendPhishingManifest(exchange, path.substring(0, path.length() - ".yaml".length()));
            } else if (path.startsWith(PHISHING + "data/")) {
                sendFile(exchange, path);
            } else if (path.startsWith("private/auth/") && method.equals("POST")) {
                account(exchange, path.substring("private/auth/".length()), gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
            } else if (path.endsWith("/record/") && method.equals("POST")) {
                records.computeIfAbsent(path.substring(0, path.length() - "/record/".length()), k -> Collections.synchronizedList(new ArrayList<>()))
                        .add(new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "{}");
            } else {
                send(exchange, 404, error("not_found", path));
            }
        } finally {
            exchange.close();
        }
    }

    private boolean tokenAccepted(String authorization) {
        String token = System.getProperty("antiscam.native.token");
        Matcher matcher = TOKEN.matcher(authorization == null ? "" : authorization);
        return token != null && matcher.find() && matcher.group(1).equals("API_TOKEN_PREFIX" + token);
    }

    private String manifest() {
        List<Map<String, Object>> received = new ArrayList<>();
        for (Package pkg : packages) {
            Map<String, Object> fileHash = new TreeMap<>();
            fileHash.put("url", url() + "packages/" + pkg.file);
            fileHash.put("file_size", pkg.size);
            fileHash.put("original_filename", pkg.file);
            fileHash.put("content_type", "application/octet-stream");
            Map<String, Object> available = new TreeMap<>();
            available.put("semver", pkg.semver);
            available.put("channel", "release");
            available.put("md5", pkg.md5);
            available.put("file_hash", fileHash);
            Map<String, Object> entry = new TreeMap<>();
            entry.put("name", pkg.name);
            entry.put("available_packages", Collections.singletonList(available));
            received.add(entry);
        }
        Map<String, Object> manifest = new TreeMap<>();
        manifest.put("product", "mbacp-c");
        manifest.put("build", "consumer");
        manifest.put("semver", "1.0.0");
        manifest.put("packages", received);
        Map<String, Object> response = new TreeMap<>();
        response.put("status", "ok");
        response.put("manifest", manifest);
        return gson.toJson(response);
    }

    private void sendPhishingManifest(HttpExchange exchange, String filePath) throws IOException {
        byte[] file = files.get(filePath);
        if (file == null) {
            send(exchange, 404, error("not_found", filePath));
            return;
        }
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        Matcher version = PHISHING_FILE.matcher(name);
        version.matches();
        send(exchange, 200, "version:\n  current: v" + version.group(1) + "\n"
                + "filename: " + name + "\n"
                + "package:\n  md5: " + md5(file) + "\n  size: " + file.length + "\n");
    }

    private void account(HttpExchange exchange, String action, JsonObject request) throws IOException {
        String email = string(request, "email");
        String password = string(request, "password");
        Account account;
        switch (action) {
            case "signup":
                if (email == null || password == null) {
                    send(exchange, 400, accountError("invalid_request", "Email and password are needed"));
                    return;
                }
                account = new Account(email, password);
                if (accounts.putIfAbsent(email, account) != null) {
                    send(exchange, 409, accountError("account_exists", "An account with this email exists"));
                    return;
                }
                break;
            case "by_email":
                account = email == null ? null : accounts.get(email);
                if (account == null || !account.password.equals(password)) {
                    send(exchange, 401, accountError("invalid_credentials", "Wrong email or password"));
                    return;
                }
                break;
            case "google":
                String idToken = string(request, "id_token");
                if (idToken == null || idToken.isEmpty()) {
                    send(exchange, 401, accountError("invalid_token", "No Google token"));
                    return;
                }
                account = accounts.computeIfAbsent("google:" + idToken, k -> new Account(null, null));
                break;
            default:
                send(exchange, 404, error("not_found", action));
                return;
        }
        Map<String, Object> user = new TreeMap<>();
        user.put("id", account.id);
        user.put("email", account.email);
        user.put("memberships", Collections.singletonList(Collections.singletonMap("account", Collections.singletonMap("id", account.id))));
        Map<String, Object> response = new TreeMap<>();
        response.put("success", true);
        response.put("user", user);
        send(exchange, 200, gson.toJson(response));
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    /** The error shape the app parses (ErrorResponse): {"error": code, "message": text}. */
    private String error(String code, String message) {
        Map<String, String> error = new TreeMap<>();
        error.put("error", code);
        error.put("message", message);
        return gson.toJson(error);
    }

    /** An account answer that failed: success false and the error in the ErrorResponse shape. */
    private String accountError(String code, String message) {
        return "{\"success\":false,\"error\":" + error(code, message) + "}";
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        byte[] file = files.get(path);
        if (file == null) {
            send(exchange, 404, error("not_found", path));
        } else {
            send(exchange, 200, file);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] deflate(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(bytes);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
