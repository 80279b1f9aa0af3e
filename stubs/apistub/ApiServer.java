// API stand-in for the app's back end: a small HTTP server (JDK com.sun.net.httpserver) on loopback that
// answers every path the app calls, in memory, seeded from stubs/apistub/seed.json. The work is in Store.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    private static final Pattern NAME = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final Store store;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(baseUrl(), readSeed());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on the port (0 = a free one). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in listening on " + server.baseUrl());
    }

    private static String readSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/apistub/seed.json"));
        return new String(seed, UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=utf-8";
        int code = 200;
        if (Store.isFile(path)) {
            out = store.file(path);
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".png") ? "image/png" : "image/jpeg";
            if (out == null) {
                out = new byte[0];
                code = 404;
            }
        } else {
            Map<String, String> params = new HashMap<>();
            Map<String, Store.Upload> uploads = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/")) {
                multipart(body, contentType, params, uploads);
            } else {
                form(new String(body, UTF_8), params);
            }
            String answer;
            try {
                answer = store.call(path, params, uploads);
            } catch (RuntimeException e) {
                answer = Store.fail("1", String.valueOf(e));
            }
            out = answer.getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** application/x-www-form-urlencoded pairs (also the query string). */
    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** multipart/form-data: text fields into params, file parts into uploads. */
    private static void multipart(byte[] body, String contentType, Map<String, String> params, Map<String, Store.Upload> uploads) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            Matcher file = FILENAME.matcher(head);
            byte[] bytes = value.getBytes(ISO_8859_1);
            if (file.find()) {
                uploads.put(name.group(1), new Store.Upload(file.group(1), bytes));
            } else {
                params.put(name.group(1), new String(bytes, UTF_8));
            }
        }
    }
}
