/*
 * Stand-in for the entitlement (licence) server the entitlement client calls over HTTP. It listens
 * on this machine, reads every request (method, operation path, and the JSON sent in the body or,
 * URL-encoded, as the last path segment) and keeps it, and refuses each one: an operation under its
 * base path gets the one-line reply {"responseCode":"REQUEST_REFUSED"}, any other path 404 with no
 * body. It registers, activates and licenses nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EntitlementServer {

    /** A request the server read. */
    public static class Request {
        public final String method;
        /** The path, less the JSON segment when the JSON came in the path. */
        public final String path;
        /** The JSON (or, for a file upload, the file) that came with the request. */
        public final String content;

        Request(String method, String path, String content) {
            this.method = method;
            this.path = path;
            this.content = content;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + content;
        }
    }

    public static final String REFUSAL = "{\"responseCode\":\"REQUEST_REFUSED\"}";

    private final HttpServer server;

    private final String basePath;

    private final List<Request> requests = new CopyOnWriteArrayList<Request>();

    private EntitlementServer(int port, String basePath) throws IOException {
        this.basePath = basePath;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port (0: any free one) serving the operations under the base path. */
    public static EntitlementServer start(int port, String basePath) throws IOException {
        return new EntitlementServer(port, basePath);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Request> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String content = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int last = path.lastIndexOf('/');
        String segment = URLDecoder.decode(path.substring(last + 1), StandardCharsets.UTF_8);
        if (content.isEmpty() && segment.startsWith("{")) {
            content = segment;
            path = path.substring(0, last);
        }
        Request request = new Request(exchange.getRequestMethod(), path, content);
        requests.add(request);
        System.out.println("entitlement server: " + request);
        byte[] reply = path.startsWith(basePath + "/") ? (REFUSAL + "\n").getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(reply.length > 0 ? 200 : 404, reply.length > 0 ? reply.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Runs a server: port (default 8089) and base path (default /aerp), as the client's settings name them. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "/aerp");
    }
}
