/*
 * Runs a throwaway HTTP server on the loopback address, on a port the system picks. Each serve
 * call adds a handler for one path prefix and returns the full URL for it. Every hit is recorded
 * in requests in arrival order, so tests can serve canned bodies and then check what was fetched.
 */
package com.mivodor.dx;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A web server on this machine for the tests: fixed replies by path, and the requests it saw. */
class WebServer implements AutoCloseable {
    /**
     * Handlers append here on the server's own thread while the test thread reads, so the list has
     * to be a concurrent one.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    WebServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    String serve(String path, String reply) {
        return serve(path, reply.getBytes(StandardCharsets.UTF_8));
    }

    String serve(String path, byte[] reply) {
        // HttpServer refuses a second context for a path that is already served, so each path can
        // be given only one reply per server.
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A URL that nothing answers any more. */
    static String unreachable() throws IOException {
        // The server is stopped when the try block ends, so the returned URL names a port that
        // nothing listens on any more.
        try (WebServer closed = new WebServer()) {
            return closed.serve("/gone", "");
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
