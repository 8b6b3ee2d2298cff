package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the network. One HTTP server on 127.0.0.1 holds the stand-in servers, and every
 * https://HOST/PATH that the code opens goes to http://127.0.0.1:PORT/HOST/PATH instead, so no
 * product URL changes and nothing leaves this machine.
 */
public final class Loopback {
    /** The port, kept where every class loader of the JVM sees the same value. */
    private static final String PORT_PROPERTY = "standin.port";
    private static HttpServer server;

    private Loopback() {
    }

    /** The server, started and the redirect installed on the first call. */
    public static synchronized HttpServer server() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
            boolean installed = System.getProperty(PORT_PROPERTY) != null;
            System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
            if (!installed) {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        // The URL's own port, user info and fragment are dropped, and the
                        // connection goes over plain HTTP to the local server. A real https URL
                        // would reach its own host and port over TLS. The connection returned here
                        // comes from an http URL, so it is not an HttpsURLConnection, unlike what
                        // a real https URL opens.
                        return new URL("http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + "/"
                                + url.getHost() + url.getFile()).openConnection();
                    }
                } : null);
            }
        }
        return server;
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    public static void respond(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
