// Stand-in for MailChimp's list-member API (a server that cannot be reached here): a small HTTP
// server on this machine that takes the member PUTs, keeps them for the tests and answers with
// the member JSON, as MailChimp does.
package com.lantenor.teon.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MailChimpServer implements AutoCloseable {
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    public final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public MailChimpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/3.0/lists/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8)));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    // The list-member address that the game's MailChimpUrl setting takes
    public String membersUrl(String listId) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/3.0/lists/" + listId + "/members/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
