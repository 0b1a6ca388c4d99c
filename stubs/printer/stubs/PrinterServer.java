/*
 * Runs an HTTP server on loopback at a system-chosen port and publishes its URL in the
 * jalvebex.printer property until stop clears it; received returns a copy of the uploads, taken
 * under the same lock that handle writes under.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the DNP photo printer's upload service. It takes a picture sent by HTTP PUT with
 * its name in the "filename" header, keeps what it received, and answers 201 Created, as the
 * printer does once it has queued a print. Anything else it answers 405.
 */
public class PrinterServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, byte[]> received = new LinkedHashMap<String, byte[]>();

    private PrinterServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the printer on 127.0.0.1 at a free port and points the app's setting at it. */
    public static PrinterServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PrinterServer printer = new PrinterServer(server);
        server.createContext("/uploadphoto.php", printer);
        server.start();
        System.setProperty("jalvebex.printer", "http://127.0.0.1:" + server.getAddress().getPort() + "/uploadphoto.php");
        return printer;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("jalvebex.printer");
    }

    /** The pictures received so far, by file name. */
    public synchronized Map<String, byte[]> received() {
        return new LinkedHashMap<String, byte[]>(received);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestHeaders().getFirst("filename");
        if (!"PUT".equals(exchange.getRequestMethod()) || name == null) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        }
        synchronized (this) {
            received.put(name, body.toByteArray());
        }
        exchange.sendResponseHeaders(201, -1);
        exchange.close();
    }
}
