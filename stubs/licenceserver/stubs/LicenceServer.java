/*
 * Answers every request, whatever its path, method or body, with status 200 and an error element
 * holding REFUSAL; start points jalvebex.licenseServer at its loopback port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's licence server. It answers every registration request, as the real
 * server answers a refusal, with an error message, and never issues a licence.
 */
public class LicenceServer implements HttpHandler {

    public static final String REFUSAL = "This licence server issues no licences: registration refused.";

    private final HttpServer server;

    private LicenceServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at a free port and points the app's setting at it. */
    public static LicenceServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LicenceServer licenceServer = new LicenceServer(server);
        server.createContext("/", licenceServer);
        server.start();
        System.setProperty("jalvebex.licenseServer",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/signLicense.cgi");
        return licenceServer;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = ("<error>" + REFUSAL + "</error>\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
