/*
 * Stand-in for the outside servers that can't be had here: the file center, its NAS mirror and the
 * SMS center. One small HTTP/1.1 server on loopback (one request a connection; its own, since the
 * JDK's HttpServer refuses the doubled "/" that the image links carry), with a folder on disk as
 * its store. It checks each signed request against the customer id and key it was started with
 * and refuses a wrong one; it stores uploads, serves the stored bytes for every download, play,
 * package and NAS link, answers file and media info, turns images, builds zips, fetches files for
 * web_download and records SMS messages. Its renderers (HTML to PDF, HTML thumbnails, document
 * builds) are plain stand-ins, in StandInRenderers.
 *
 * Paths: /<page>.ashx for the file center, /nas/<path> for the NAS mirror, /sms/sms.do for the SMS
 * center, and any other /<path> serves the stored file at that path.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileCenterStandIn {

    static final Gson GSON = new Gson();
    private static final List<String> SMS_ACTIONS = Arrays.asList("00", "01", "02", "03", "10", "11");

    final Path store;
    private final String customerId;
    private final String customerKey;
    private final String smsCustomerId;
    private final String smsCustomerKey;
    private ServerSocket server;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in");
        thread.setDaemon(true);
        return thread;
    });

    public FileCenterStandIn(Path store, String customerId, String customerKey, String smsCustomerId, String smsCustomerKey) {
        this.store = store.toAbsolutePath().normalize();
        this.customerId = customerId;
        this.customerKey = customerKey;
        this.smsCustomerId = smsCustomerId;
        this.smsCustomerKey = smsCustomerKey;
    }

    /** Starts on 127.0.0.1 at the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        Files.createDirectories(store);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        workers.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket connection = server.accept();
                    workers.execute(() -> exchange(connection));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        return server.getLocalPort();
    }

    /** One request: request line, headers and a Content-Length body in; status, headers and body out. */
    private void exchange(Socket connection) {
        Exchange ex;
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String target = line(in).split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(), header.substring(header.indexOf(':') + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            int mark = target.indexOf('?');
            ex = new Exchange(mark < 0 ? target : target.substring(0, mark), mark < 0 ? null : target.substring(mark + 1), headers, body);
            handle(ex);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + (ex.status / 100 == 2 ? " OK" : " Error")
                    + "\r\nContent-Length: " + ex.data.length + "\r\nConnection: close\r\n");
            ex.responseHeaders.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
            OutputStream out = socket.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(ex.data);
            out.flush();
        } catch (Exception e) {
            return;
        }
        if (ex.after != null) {
            ex.after.run();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
    }

    /** A request and the answer to it. */
    static final class Exchange {
        final String path;
        final String query;
        final Map<String, String> headers;
        final byte[] body;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        int status;
        byte[] data = new byte[0];
        Runnable after;

        Exchange(String path, String query, Map<String, String> headers, byte[] body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /** Reads the project's config.properties, overridden by system properties of the same name. */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = FileCenterStandIn.class.getResourceAsStream("/config.properties")) {
            settings.load(in);
        }
        settings.putAll(System.getProperties());
        FileCenterStandIn standIn = new FileCenterStandIn(Paths.get(settings.getProperty("store", "target/standin-store")),
                settings.getProperty("customerId"), settings.getProperty("customerKey"),
                settings.getProperty("smsCustomerId"), settings.getProperty("smsCustomerKey"));
        int port = standIn.start(URI.create(settings.getProperty("fileServerUrl")).getPort());
        System.out.println("stand-in file center on http://127.0.0.1:" + port + "/ (NAS mirror /nas/, SMS center /sms/), store "
                + standIn.store);
        Thread.currentThread().join();
    }

    private void handle(Exchange ex) throws IOException {
        String path = ex.path.replaceAll("^/+", "");
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(ex.query);
        try {
            if (page.equals("sms.do")) {
                sms(ex, q);
            } else if (page.equals("image.ashx")) {
                reply(ex, 200, GSON.toJson(customerId.equals(q.get("uid")) ? StandInRenderers.image(this, q)
                        : StandInRenderers.result("403", null, "unknown uid")));
            } else if (page.endsWith(".ashx") && !signed(q)) {
                reply(ex, 403, "sign error");
            } else if (page.endsWith(".ashx")) {
                fileCenter(ex, page, q);
            } else {
                path = URLDecoder.decode(path, "UTF-8");
                serve(ex, path.startsWith("nas/") ? path.substring(4) : path, q);
            }
        } catch (Exception e) {
            reply(ex, 500, e.toString());
        }
    }

    private void fileCenter(Exchange ex, String page, Map<String, String> q) throws Exception {
        String file = q.getOrDefault("file", "");
        switch (page) {
            case "upload.ashx":
            case "split.ashx":
                upload(ex, file, q);
                break;
            case "down.ashx":
            case "play.ashx":
                serve(ex, file, q);
                break;
            case "fileinfo.ashx":
                reply(ex, 200, "{\"FileSize\":" + (Files.isRegularFile(resolve(file)) ? Files.size(resolve(file)) : 0) + "}");
                break;
            case "mediainfo.ashx":
                Path media = resolve(file);
                if (!Files.isRegularFile(media)) {
                    reply(ex, 404, "not found: " + file);
                } else {
                    reply(ex, 200, StandInRenderers.mediaInfo(media));
                }
                break;
            case "test.ashx":
                reply(ex, 200, "ok");
                break;
            case "thumb.ashx":
                reply(ex, 200, GSON.toJson(Arrays.asList(StandInRenderers.thumbnail(this, file, q, ex.body, baseUrl(ex)))));
                break;
            case "html2pdf.ashx":
                reply(ex, 200, GSON.toJson(Arrays.asList(StandInRenderers.html2pdf(this, file, q, baseUrl(ex)))));
                break;
            case "doc.ashx":
                reply(ex, 200, GSON.toJson(StandInRenderers.document(this, q.get("mode"), new String(ex.body, StandardCharsets.UTF_8),
                        baseUrl(ex))));
                break;
            case "zipsize.ashx":
            case "zip.ashx":
                zip(ex, page, JsonParser.parseString(new String(ex.body, StandardCharsets.UTF_8)).getAsJsonObject());
                break;
            default:
                reply(ex, 404, "no such page: " + page);
        }
    }

    /** A raw body is stored at the path; a file sent as multipart goes into the path's folder under its own name. */
    private void upload(Exchange ex, String file, Map<String, String> q) throws IOException {
        byte[] body = ex.body;
        String extend = q.getOrDefault("extend", "");
        if (extend.equals("web_download")) {
            webDownload(ex, file, q.get("returnurl"), new String(body, StandardCharsets.UTF_8));
            return;
        }
        String type = ex.headers.get("content-type");
        String target = file.replace('\\', '/');
        if (type != null && type.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            int nameAt = text.indexOf("filename=\"") + 10;
            String name = new String(text.substring(nameAt, text.indexOf('"', nameAt)).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            int start = text.indexOf("\r\n\r\n", nameAt) + 4;
            body = text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
            if (!target.substring(target.lastIndexOf('/') + 1).contains(".")) {
                target = target + "/" + name;
            }
        }
        if (extend.equals("rename")) {
            String ext = target.lastIndexOf('.') > target.lastIndexOf('/') ? target.substring(target.lastIndexOf('.')) : "";
            target = target.substring(0, target.lastIndexOf('/') + 1) + newName() + ext;
        }
        write(target, body);
        reply(ex, 200, GSON.toJson(Arrays.asList(entity(target, UUID.randomUUID().toString(), baseUrl(ex)))));
    }

    /** Fetches each listed URL into the folder, answers the stored list, then posts that list to the return URL. */
    private void webDownload(Exchange ex, String folder, String returnUrl, String list) throws IOException {
        List<Map<String, String>> stored = new ArrayList<>();
        for (JsonElement url : JsonParser.parseString(list).getAsJsonArray()) {
            URLConnection conn = new URL(url.getAsString()).openConnection();
            String disposition = conn.getHeaderField("Content-Disposition");
            String name = disposition != null && disposition.contains("''")
                    ? URLDecoder.decode(disposition.substring(disposition.indexOf("''") + 2), "UTF-8")
                    : conn.getURL().getPath().substring(conn.getURL().getPath().lastIndexOf('/') + 1);
            try (InputStream in = conn.getInputStream()) {
                String target = inFolder(folder, name);
                write(target, in.readAllBytes());
                stored.add(entity(target, UUID.randomUUID().toString(), baseUrl(ex)));
            }
        }
        String result = GSON.toJson(stored);
        reply(ex, 200, result);
        if (returnUrl != null && !returnUrl.isEmpty()) {
            ex.after = () -> {
                try {
                    HttpURLConnection call = (HttpURLConnection) new URL(returnUrl).openConnection();
                    call.setRequestMethod("POST");
                    call.setDoOutput(true);
                    try (OutputStream out = call.getOutputStream()) {
                        out.write(result.getBytes(StandardCharsets.UTF_8));
                    }
                    call.getResponseCode();
                } catch (IOException e) {
                    System.err.println("return URL failed: " + e);
                }
            };
        }
    }

    private void zip(Exchange ex, String page, JsonObject task) throws IOException {
        String[] sources = GSON.fromJson(task.get("sourceFile"), String[].class);
        String[] entries = GSON.fromJson(task.get("entryName"), String[].class);
        long size = 0;
        for (String source : sources) {
            Path file = resolve(source);
            size += Files.isRegularFile(file) ? Files.size(file) : 0;
        }
        if (page.equals("zipsize.ashx")) {
            reply(ex, 200, String.valueOf(size));
            return;
        }
        String zipName = task.get("zipFileName").getAsString();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            for (int i = 0; i < sources.length; i++) {
                if (Files.isRegularFile(resolve(sources[i]))) {
                    zip.putNextEntry(new ZipEntry(entries[i]));
                    zip.write(Files.readAllBytes(resolve(sources[i])));
                }
            }
        }
        write(zipName, zipped.toByteArray());
        reply(ex, 200, GSON.toJson(StandInRenderers.result("200", zipName.replace('\\', '/'), null)));
    }

    /** Serves the stored bytes; down=1 as an attachment, named by title when given. */
    private void serve(Exchange ex, String file, Map<String, String> q) throws IOException {
        Path source = resolve(file);
        if (!Files.isRegularFile(source)) {
            reply(ex, 404, "not found: " + file);
            return;
        }
        String name = q.getOrDefault("title", source.getFileName().toString());
        String type = URLConnection.guessContentTypeFromName(source.getFileName().toString());
        ex.responseHeaders.put("Content-Type", (type == null ? "application/octet-stream" : type)
                + (q.containsKey("charset") ? "; charset=" + q.get("charset") : ""));
        ex.responseHeaders.put("Content-Disposition", ("1".equals(q.get("down")) ? "attachment" : "inline")
                + "; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        send(ex, 200, Files.readAllBytes(source));
    }

    /** sms.do: checks the sign over the decoded content and records the message in sms.log. */
    private void sms(Exchange ex, Map<String, String> q) throws IOException {
        String content = new String(Base64.getDecoder().decode(q.getOrDefault("content", "")), StandardCharsets.UTF_8);
        StringBuilder sign = new StringBuilder();
        String[][] fields = {{"uid", q.get("uid")}, {"rec", q.get("rec")}, {"content", content},
                {"key", smsCustomerKey}, {"action", q.get("action")}};
        for (String[] field : fields) {
            if (field[1] != null && !field[1].trim().isEmpty()) {
                sign.append(sign.length() > 0 ? "&" : "").append(field[0]).append('=').append(field[1]);
            }
        }
        if (!smsCustomerId.equals(q.get("uid")) || !md5(sign.toString()).equals(q.get("sign"))) {
            reply(ex, 200, "result:sign error");
        } else if (!SMS_ACTIONS.contains(q.get("action"))) {
            reply(ex, 200, "result:unknown action");
        } else {
            String line = q.get("action") + "\t" + q.get("rec") + "\t" + content + "\n";
            Files.write(store.resolve("sms.log"), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(ex, 200, "result:ok");
        }
    }

    private boolean signed(Map<String, String> q) {
        String file = q.getOrDefault("file", "");
        String text = "uid=" + q.get("uid") + (file.isEmpty() ? "" : "&file=" + file) + "&sn=" + q.get("sn") + "&key=" + customerKey;
        return customerId.equals(q.get("uid")) && md5(text).equals(q.get("sign"));
    }

    /** A stored path, with \ or /, kept inside the store. */
    Path resolve(String file) {
        Path path = store.resolve(file.replace('\\', '/').replaceAll("^/+", "")).normalize();
        if (!path.startsWith(store)) {
            throw new IllegalArgumentException("outside the store: " + file);
        }
        return path;
    }

    void write(String file, byte[] data) throws IOException {
        Path path = resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    /** The upload answer: uuid, save_file, save_path and a link to the stored file. */
    static Map<String, String> entity(String file, String uuid, String baseUrl) {
        String path = file.replace('\\', '/').replaceAll("^/+", "");
        Map<String, String> entity = new LinkedHashMap<>();
        entity.put("uuid", uuid);
        entity.put("save_file", path.substring(path.lastIndexOf('/') + 1));
        entity.put("save_path", path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
        entity.put("friendly_url", baseUrl + path);
        return entity;
    }

    /** A file name in the folder, which may be written with \\ or /, with or without a closing /. */
    static String inFolder(String folder, String name) {
        return folder.replace('\\', '/').replaceFirst("/*$", "/") + name;
    }

    /** A new unique name: 32 hex digits. */
    static String newName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String baseUrl(Exchange ex) {
        return "http://" + ex.headers.get("host") + "/";
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void reply(Exchange ex, int status, String text) {
        ex.responseHeaders.put("Content-Type", "text/plain; charset=UTF-8");
        send(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange ex, int status, byte[] data) {
        ex.status = status;
        ex.data = data;
    }
}
