package masp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A stand-in for the MASP server and the file server, for this machine only (it listens on 127.0.0.1). The real
 * servers cannot be had here; this one is written from the app's requests (exbase/http/**, module/masp/**) and
 * keeps its state in memory and in its data folder.
 *
 * Start: {@code stubs/masp-server/run [port] [dataFolder]} (default 8686 and ./masp-data), or in a test
 * {@code MaspServer.start(0, dir)} (port 0 picks a free port; {@link #port()}, {@link #stop()}).
 *
 * Data folder:
 *   apk/VERSION.apk         the client program; the highest VERSION is the one offered and served
 *                           (an empty apk/VERSION.force beside it makes that upgrade forced, appObject.type 1)
 *   themes/ID/              one theme, ID = its themeIdentifier: config.xml (elements with one attribute holding
 *                           the value: themeIdentifier, serverAddress, version, LoginUrl..., and for this server
 *                           the optional name and defaultTheme), its pages, and preview.png (preview image)
 *   files/FILEID            files kept by the file server
 *   logs/crash-*.json       each crash-log form posted, as a JSON object of its fields
 *   anything                served as is by GET /PATH
 *
 * Requests:
 *   POST /masp/services     form HEADER (JSON of raw/header: deviceId, appVersion, ...), SERVICE, PARAMS (JSON).
 *                           JSON answers are {"RESULTS": ...}; downloads are the bytes with File-Size; a failure is a
 *                           non-200 status with {"ERRORS": ..., "ERROR_DETAILS": ...} (the app's HttpErrorBean).
 *   POST /fs                the file server (see fileServer).
 *   POST any other path     a crash-log form (appLog.* fields): stored under logs/, answered 200 "OK".
 *   GET /PATH               the file PATH under the data folder.
 */
public class MaspServer {

    /** A file server login lasts this long (the app logs in again when a request gets 403). */
    private static final long LOGIN_LIFETIME = 30 * 60 * 1000;
    private static final String SESSION_COOKIE = "FSSESSION";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /** Registrations by the HEADER's deviceId. */
    private final Map<String, Terminal> terminals = new ConcurrentHashMap<>();
    /** File server logins: session cookie value to expiry time. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger logCount = new AtomicInteger();

    private static class Terminal {
        String remark;
        String phoneNum;
        String activationCode;
        boolean activated;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
        File dir = new File(args.length > 1 ? args[1] : "masp-data");
        MaspServer s = start(port, dir);
        System.out.println("MASP stand-in on http://127.0.0.1:" + s.port() + ", data folder " + dir.getAbsolutePath());
    }

    public static MaspServer start(int port, File dataDir) throws IOException {
        return new MaspServer(port, dataDir);
    }

    private MaspServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Ends every file server login: the next file request without a new login gets 403. */
    public void expireLogins() {
        sessions.clear();
    }

    /** The activation code an administrator would hand the device (also printed); null if it never registered. */
    public String activationCode(String deviceId) {
        Terminal t = terminals.get(deviceId);
        return t == null ? null : t.activationCode;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else if ("/masp/services".equals(path)) {
                masp(ex);
            } else if ("/fs".equals(path)) {
                fileServer(ex);
            } else {
                crashLog(ex);
            }
        } catch (Exception e) {
            if (ex.getResponseCode() == -1) {
                sendError(ex, e instanceof IllegalArgumentException ? 400 : 500, e.toString());
            }
        } finally {
            ex.close();
        }
    }

    // ---- MASP services ----

    private void masp(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(readBody(ex));
        JsonObject header = parseJson(form.get("HEADER"));
        JsonObject params = parseJson(form.get("PARAMS"));
        String service = form.getOrDefault("SERVICE", "");
        switch (service) {
            case "AppSupport.update.checkUpdate":
                sendResults(ex, checkUpdate(header, params));
                break;
            case "AppSupport.ClientProgram.getProgramByClientType": {
                File apk = latestApk();
                if (apk == null) {
                    sendError(ex, 404, "no client program");
                } else {
                    ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + apk.getName());
                    sendBytes(ex, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                }
                break;
            }
            case "AppSupport.ThemeStyle.getAllTheme":
                sendResults(ex, allThemes());
                break;
            case "AppSupport.ThemeStyle.downloadThemeStyle": {
                File dir = themeDir(str(params, "themeId"));
                if (dir == null) {
                    sendError(ex, 404, "no theme " + str(params, "themeId"));
                } else {
                    // The app keeps this header as the theme's lastModifiedDate and sends it back as
                    // themeVersion in checkUpdate, so it carries the theme's version.
                    ex.getResponseHeaders().add("Last-Modified-Time", themeValue(dir, "version"));
                    ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + dir.getName() + ".zip");
                    sendBytes(ex, "application/zip", zip(dir));
                }
                break;
            }
            case "AppSupport.ThemeStyle.getThemeStylePreviewImage": {
                File dir = themeDir(str(params, "iconFileId"));
                File image = dir == null ? null : new File(dir, "preview.png");
                if (image == null || !image.isFile()) {
                    sendError(ex, 404, "no preview image " + str(params, "iconFileId"));
                } else {
                    sendBytes(ex, "image/png", Files.readAllBytes(image.toPath()));
                }
                break;
            }
            case "AppSupport.Terminal.registerTerminal":
                sendResults(ex, registerTerminal(str(header, "deviceId"), params));
                break;
            case "AppSupport.Terminal.terminalRegisteredNew":
                sendResults(ex, registration(terminals.get(str(header, "deviceId"))));
                break;
            default:
                sendError(ex, 400, "unknown SERVICE " + service);
        }
    }

    /** UpdateCheckBean: app (a newer APK than HEADER appVersion), appObject, theme (themeId held in another version). */
    private JsonObject checkUpdate(JsonObject header, JsonObject params) {
        JsonObject result = new JsonObject();
        File apk = latestApk();
        boolean app = false;
        if (apk != null) {
            String version = apkVersion(apk);
            app = compareVersions(version, str(header, "appVersion")) > 0;
            JsonObject appObject = new JsonObject();
            appObject.addProperty("type", new File(apk.getParentFile(), version + ".force").exists() ? 1 : 0);
            appObject.addProperty("version", version);
            appObject.addProperty("downloadUrl", "http://127.0.0.1:" + port() + "/apk/" + apk.getName());
            result.add("appObject", appObject);
        }
        result.addProperty("app", app);
        File theme = themeDir(str(params, "themeId"));
        result.addProperty("theme", theme != null && !themeValue(theme, "version").equals(str(params, "themeVersion")));
        return result;
    }

    private JsonArray allThemes() {
        JsonArray list = new JsonArray();
        File[] dirs = new File(dataDir, "themes").listFiles();
        if (dirs == null) {
            return list;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            if (themeDir(dir.getName()) == null) {
                continue;
            }
            String name = themeValue(dir, "name");
            JsonObject theme = new JsonObject();
            theme.addProperty("id", dir.getName());
            theme.addProperty("themeIdentifier", dir.getName());
            theme.addProperty("name", name.isEmpty() ? dir.getName() : name);
            // The preview image is asked for by this id (getThemeStylePreviewImage); empty when there is none.
            theme.addProperty("iconFileId", new File(dir, "preview.png").isFile() ? dir.getName() : "");
            theme.addProperty("defaultTheme", "true".equals(themeValue(dir, "defaultTheme")));
            theme.addProperty("lastModifiedDate", themeValue(dir, "version"));
            list.add(theme);
        }
        return list;
    }

    /**
     * Registers the device (remark, phoneNum) on its first call and gives it an activation code; a call with
     * activationCode activates it when the code is its code. A wrong code changes nothing: status stays "0".
     */
    private JsonObject registerTerminal(String deviceId, JsonObject params) {
        Terminal t = terminals.computeIfAbsent(deviceId, id -> {
            Terminal n = new Terminal();
            n.activationCode = String.format("%06d", random.nextInt(1000000));
            System.out.println("activation code for device " + id + ": " + n.activationCode);
            return n;
        });
        synchronized (t) {
            t.remark = str(params, "remark");
            t.phoneNum = str(params, "phoneNum");
            if (params.has("activationCode") && t.activationCode.equals(str(params, "activationCode"))) {
                t.activated = true;
            }
            return registration(t);
        }
    }

    /** RegistBean: status "1" when activated, else "0"; registered; remark. */
    private JsonObject registration(Terminal t) {
        JsonObject r = new JsonObject();
        r.addProperty("status", t != null && t.activated ? "1" : "0");
        r.addProperty("registered", t != null);
        r.addProperty("remark", t == null ? "" : t.remark);
        return r;
    }

    private File latestApk() {
        File[] apks = new File(dataDir, "apk").listFiles((d, name) -> name.endsWith(".apk"));
        File latest = null;
        for (File apk : apks == null ? new File[0] : apks) {
            if (latest == null || compareVersions(apkVersion(apk), apkVersion(latest)) > 0) {
                latest = apk;
            }
        }
        return latest;
    }

    private static String apkVersion(File apk) {
        return apk.getName().substring(0, apk.getName().length() - ".apk".length());
    }

    /** Compares the numbers in two versions one by one: "1.10" is newer than "1.9"; "" counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        String[] y = b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    /** The folder of a held theme, or null (also for identifiers that are not a plain folder name). */
    private File themeDir(String id) {
        if (!isPlainName(id)) {
            return null;
        }
        File dir = new File(dataDir, "themes/" + id);
        return new File(dir, "config.xml").isFile() ? dir : null;
    }

    /** The value (first attribute) of the first such element in the theme's config.xml, or "". */
    private static String themeValue(File dir, String element) {
        try {
            Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(dir, "config.xml")).getElementsByTagName(element).item(0);
            NamedNodeMap attributes = node == null ? null : node.getAttributes();
            return attributes == null || attributes.getLength() == 0 ? "" : attributes.item(0).getNodeValue();
        } catch (Exception e) {
            throw new IllegalStateException("bad config.xml in " + dir, e);
        }
    }

    /** The folder's files zipped, paths relative to it (config.xml at the root). */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    // ---- file server ----

    /**
     * One URL, /fs, told apart by the fields (as FSMethod, FSUploadMethod and FSDownloadMethod send them):
     *   account + token             log in: Set-Cookie FSSESSION, RESULTS = the session
     *   multipart, suffix + section create a file: RESULTS = new file id, SAVEDBYTECOUNT = bytes saved
     *   multipart, fileId + section append the section to that file: RESULTS = fileId, SAVEDBYTECOUNT
     *   fileId and a Range header   206 with those bytes of the file (Content-Range says which)
     *   fileId alone                RESULTS = the file's size in bytes
     * Everything but the login needs a live login cookie, else 403; an unknown file id is 404.
     */
    private void fileServer(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readBody(ex);
        Map<String, String> form = new HashMap<>();
        byte[] section = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            section = parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), form);
        } else {
            form = parseForm(body);
        }

        if (form.containsKey("account")) {
            String session = newId();
            sessions.put(session, System.currentTimeMillis() + LOGIN_LIFETIME);
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
            sendResults(ex, gson.toJsonTree(session));
            return;
        }
        if (!loggedIn(ex)) {
            sendError(ex, 403, "not logged in, or the login has expired");
            return;
        }

        String fileId = form.get("fileId");
        if (section != null) {
            boolean create = fileId == null;
            if (create) {
                String suffix = form.getOrDefault("suffix", "");
                fileId = newId() + (suffix.matches("[A-Za-z0-9]{1,16}") ? "." + suffix : "");
            }
            File file = storedFile(fileId);
            if (file == null || !create && !file.isFile()) {
                sendError(ex, 404, "no file " + fileId);
                return;
            }
            file.getParentFile().mkdirs();
            synchronized (this) {
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    out.write(section);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("RESULTS", fileId);
            result.addProperty("SAVEDBYTECOUNT", section.length);
            sendJson(ex, 200, result);
            return;
        }

        File file = storedFile(fileId);
        if (file == null || !file.isFile()) {
            sendError(ex, fileId == null ? 400 : 404, fileId == null ? "no fileId" : "no file " + fileId);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            sendResults(ex, gson.toJsonTree(String.valueOf(file.length())));
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (!m.matches()) {
            sendError(ex, 400, "bad Range " + range);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? file.length() - 1 : Math.min(Long.parseLong(m.group(2)), file.length() - 1);
        if (from > to) {
            sendError(ex, 416, "Range " + range + " is outside the file (" + file.length() + " bytes)");
            return;
        }
        byte[] bytes = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        // 206, as an HTTP server answers a Range request
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length());
        send(ex, 206, "application/octet-stream", bytes);
    }

    private boolean loggedIn(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile(SESSION_COOKIE + "=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
        Long expiry = m.find() ? sessions.get(m.group(1)) : null;
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private File storedFile(String fileId) {
        return isPlainName(fileId) ? new File(dataDir, "files/" + fileId) : null;
    }

    // ---- crash log, plain files ----

    private void crashLog(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(readBody(ex));
        File dir = new File(dataDir, "logs");
        dir.mkdirs();
        File log = new File(dir, "crash-" + System.currentTimeMillis() + "-" + logCount.incrementAndGet() + ".json");
        Files.write(log.toPath(), gson.toJson(form).getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "text/plain;charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File base = dataDir.getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath()) || !file.isFile()) {
            sendError(ex, 404, "not found: " + path);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        sendBytes(ex, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    // ---- helpers ----

    private static boolean isPlainName(String name) {
        return name != null && name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Lenient, as the app sends {clientType:21} too; missing or empty gives {}. */
    private static JsonObject parseJson(String json) {
        try {
            return json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad JSON: " + json);
        }
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Puts the text parts into form and returns the content of the (last) file part, or null. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> form) {
        byte[] delimiter = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        // The body starts with the delimiter without its CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || end < 0) {
                throw new IllegalArgumentException("bad multipart body");
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                file = content;
            } else if (name.find()) {
                form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end;
        }
        return file;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void sendResults(HttpExchange ex, JsonElement results) throws IOException {
        JsonObject o = new JsonObject();
        o.add("RESULTS", results);
        sendJson(ex, 200, o);
    }

    private void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("ERRORS", message);
        o.addProperty("ERROR_DETAILS", "");
        sendJson(ex, code, o);
    }

    private void sendJson(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json;charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** A download: the bytes, with their size in File-Size as MaspDownFileMethod reads it. */
    private void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().add("File-Size", String.valueOf(bytes.length));
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The JDK server closes the connection after a request asking for that, but does not say so; a client
        // keeping it for its next request (the JDK one does) would meet a reset.
        if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Connection"))) {
            ex.getResponseHeaders().set("Connection", "close");
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
