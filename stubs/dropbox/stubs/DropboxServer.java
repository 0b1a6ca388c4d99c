/*
 * Serves the upload-session calls from an in-process HTTP server on the loopback, with the SDK's
 * https URLs for its host redirected there. A test starts it, reads finished files with file, and
 * can drop one append reply with loseNextAppendReply.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Dropbox API's upload sessions, the calls that the app's uploader makes: start,
 * append and finish. It keeps each session's bytes, checks the offsets that the client sends, and
 * on finish keeps the file under the path given. The SDK reaches it under the host name that the
 * app's setting jalvebex.dropboxHost names: in this process that name's https addresses are served
 * by this server, and no other https address is reachable.
 */
public class DropboxServer implements HttpHandler {

    public static final String HOST = "dropbox.stand-in";

    private static volatile int port;

    private final HttpServer server;
    private final Map<String, ByteArrayOutputStream> sessions = new HashMap<String, ByteArrayOutputStream>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int lostReplies;

    private DropboxServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at a free port and points the app's setting at it. */
    public static synchronized DropboxServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        DropboxServer dropbox = new DropboxServer(server);
        server.createContext("/2/files/", dropbox);
        server.start();
        if (port == 0)
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LocalHttps() : null);
        port = server.getAddress().getPort();
        System.setProperty("jalvebex.dropboxHost", HOST);
        return dropbox;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("jalvebex.dropboxHost");
    }

    /** The next append is kept, but its reply is lost as on a dropped connection. */
    public synchronized void loseNextAppendReply() {
        lostReplies++;
    }

    /** The bytes of the file finished at this path, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Serves the stand-in's host from this server, over plain HTTP on the loopback. */
    private static class LocalHttps extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOST.equals(url.getHost()))
                throw new IOException("no network here: " + url.getHost());
            return new URL("http", "127.0.0.1", port, url.getFile()).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return openConnection(url);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/2/files/".length());
        String argument = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        }
        // Any non-empty Bearer value passes here, whereas Dropbox checks that the token is valid.
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
            reply(exchange, 401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
            return;
        }
        synchronized (this) {
            if (call.equals("upload_session/start")) {
                String id = "session" + (sessions.size() + 1);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                body.writeTo(data);
                sessions.put(id, data);
                reply(exchange, 200, "{\"session_id\": \"" + id + "\"}");
                return;
            }
            ByteArrayOutputStream data = argument == null ? null : sessions.get(field(argument, "session_id"));
            boolean finish = call.equals("upload_session/finish");
            if (data == null || !(finish || call.equals("upload_session/append_v2"))) {
                reply(exchange, 409, "{\"error_summary\": \"not_found/\", \"error\": {\".tag\": \"not_found\"}}");
                return;
            }
            long offset = Long.parseLong(field(argument, "offset"));
            if (offset != data.size()) {
                String error = "{\".tag\": \"incorrect_offset\", \"correct_offset\": " + data.size() + "}";
                reply(exchange, 409, "{\"error_summary\": \"incorrect_offset/\", \"error\": "
                        + (finish ? "{\".tag\": \"lookup_failed\", \"lookup_failed\": " + error + "}" : error) + "}");
                return;
            }
            body.writeTo(data);
            if (!finish && lostReplies > 0) {
                lostReplies--;
                exchange.close();
                return;
            }
            if (!finish) {
                reply(exchange, 200, "null");
                return;
            }
            String path = field(argument, "path");
            files.put(path, data.toByteArray());
            sessions.remove(field(argument, "session_id"));
            String name = path.substring(path.lastIndexOf('/') + 1);
            // The id only counts finished files, and rev and both times are fixed, whereas Dropbox
            // gives each file its own.
            reply(exchange, 200, "{\".tag\": \"file\", \"name\": \"" + name + "\", \"id\": \"id:" + files.size()
                    + "\", \"client_modified\": \"2026-01-01T00:00:00Z\", \"server_modified\": \"2026-01-01T00:00:00Z\""
                    + ", \"rev\": \"0123456789abcdef\", \"size\": " + data.size() + ", \"path_lower\": \""
                    + path.toLowerCase() + "\", \"path_display\": \"" + path + "\"}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
