package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the outside web servers the app talks to (the forecast service, the recitation file
 * hosts, the error-report server), on loopback. The app reaches it as its HTTP proxy, through
 * Java's http.proxyHost and http.proxyPort settings, so the addresses in the code stay as they are.
 * A GET answers the file at the request's path in the folder (404 when there is none); each POST is
 * stored in the folder at the request's path, as the next number there: N.body and N.headers.
 * Start: java server.WebServer FOLDER PORT
 */
public class WebServer {

    public static HttpServer start(final File folder, int port) throws IOException {
        final AtomicInteger posts = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body;
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                file.mkdirs();
                int post = posts.incrementAndGet();
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, new File(file, post + ".body").toPath());
                }
                StringBuilder headers = new StringBuilder();
                exchange.getRequestHeaders().forEach((name, values) ->
                        headers.append(name).append(": ").append(String.join(", ", values)).append('\n'));
                Files.write(new File(file, post + ".headers").toPath(), headers.toString().getBytes("UTF-8"));
                body = new byte[0];
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "Not found".getBytes("UTF-8");
            }
            reply(exchange, status, body);
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on " + server.getAddress());
    }
}
