/*
 * Runs a JDK HttpServer on a free loopback port that answers every path with status 200 and the
 * body its function returns for that path; url gives the base URL, ending in a slash.
 */
package t.sdk.api;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/** An HTTP server on this machine that answers each request path with the body that it gives. */
public class LocalServer {
    public static HttpServer serve(Function<String, String> bodyForPath) throws IOException {
        // Port 0 has the system pick a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodyForPath.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // An empty body gives length 0, which this API treats as a chunked response of unknown
            // length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
