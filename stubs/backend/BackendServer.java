// Stand-in for the app's backend (the hosts https://backend.example and https://api.server.example),
// which can't be had here: a small HTTP server on the loopback address that serves every path the
// request classes call, with its state in memory. The app is pointed at it with the system
// property crave.backend (see network/ApiClient).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads each request (path, query, multipart form fields and files, X-USERTOKEN) into a
 * {@link Call}, hands it to {@link Api} and writes back the JSON object it answers. Requests are
 * handled one at a time on the server's thread, so the state needs no locking.
 */
public class BackendServer {

    private final int port;
    private Api api;
    private HttpServer server;

    /**
     * @param port the loopback port to listen on; 0 picks a free one
     */
    public BackendServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        api = new Api(this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The base URL, e.g. http://127.0.0.1:8080, to set as crave.backend.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The push token the user of this session token last sent to notify/update_device; null for none.
     */
    public String getDeviceToken(String sessionToken) {
        return api.device(sessionToken);
    }

    /**
     * The analytics events received, oldest first.
     */
    public List<Object> getAnalytics() {
        return new ArrayList<>(api.analytics);
    }

    /**
     * Runs the server on the port given as the first argument (8080 without one) until killed.
     */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("backend stand-in at " + server.getUrl());
    }

    /**
     * One request: its path segments (the hosts' "///" collapsed), query and form fields, files
     * and the signed-in user (null for none or an unknown token).
     */
    static class Call {
        String[] path;
        String token;
        Api.User me;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Api.Upload> files = new HashMap<>();

        /**
         * A form field or query parameter; null when absent.
         */
        String get(String name) {
            return fields.get(name);
        }

        String get(String name, String otherwise) {
            String value = get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        boolean flag(String name) {
            return "1".equals(get(name)) || "true".equals(get(name));
        }

        int number(String name, int otherwise) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call();
            call.path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/+");
            for (int i = 0; i < call.path.length; i++) {
                call.path[i] = URLDecoder.decode(call.path[i], "UTF-8");
            }
            call.token = exchange.getRequestHeaders().getFirst("X-USERTOKEN");
            readFields(exchange.getRequestURI().getRawQuery(), call.fields);
            // The app appends query values raw, so a missing one arrives as the text "null".
            call.fields.values().removeIf("null"::equals);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readFields(new String(body, StandardCharsets.UTF_8), call.fields);
            }

            if (call.path.length == 3 && call.path[0].equals("files")) {
                Api.Upload upload = api.file(call.path[1]);
                if (upload == null) {
                    send(exchange, 404, "application/json", "{\"status\":404,\"message\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    String mime = URLConnection.guessContentTypeFromName(upload.name);
                    send(exchange, 200, mime != null ? mime : "application/octet-stream", upload.data);
                }
                return;
            }

            JSONObject reply = api.answer(call);
            String location = reply.optString("redirect", null);
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
                send(exchange, 302, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String text = JSONObject.quote(String.valueOf(e));
            send(exchange, 500, "application/json", ("{\"status\":500,\"message\":" + text + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * "a=1&b=x%20y" into the map. Later values win.
     */
    private static void readFields(String text, Map<String, String> fields) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            fields.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Splits a multipart/form-data body at its boundary. A part with a filename becomes a file,
     * any other a form field.
     */
    private void readMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with the boundary line without the CRLF before it.
        int start = startsWith(body, delimiter, 2, 0) ? -2 : indexOf(body, delimiter, 0);
        while (start != -1) {
            int partStart = start + delimiter.length;
            if (partStart + 2 > body.length || (body[partStart] == '-' && body[partStart + 1] == '-')) {
                break;
            }
            partStart += 2;
            int end = indexOf(body, delimiter, partStart);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            if (name != null && fileName != null) {
                call.files.put(name, api.store(fileName, content));
            } else if (name != null) {
                call.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end;
        }
    }

    /**
     * The value of name="..." in the Content-Disposition header.
     */
    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Where pattern next starts in data at or after from; -1 when it doesn't.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (startsWith(data, pattern, 0, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether data holds pattern, from its byte patternFrom on, at index at.
     */
    private static boolean startsWith(byte[] data, byte[] pattern, int patternFrom, int at) {
        if (at + pattern.length - patternFrom > data.length) {
            return false;
        }
        for (int j = patternFrom; j < pattern.length; j++) {
            if (data[at + j - patternFrom] != pattern[j]) {
                return false;
            }
        }
        return true;
    }
}
