/*
 * A small stand-in for the app's backend, which can't be had here: run `java stubs/Backend.java PORT`.
 * It listens on 127.0.0.1:PORT, takes POST /update-user-fcm-token, prints the token from its JSON
 * body {"token": "..."}, and answers every other request 404.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final Pattern TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 404;
            if (exchange.getRequestMethod().equals("POST")
                    && exchange.getRequestURI().getPath().equals("/update-user-fcm-token")) {
                status = 200;
                Matcher matcher = TOKEN.matcher(body);
                if (matcher.find()) {
                    System.out.println("token: " + matcher.group(1));
                }
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("backend listening on 127.0.0.1:" + args[0]);
    }
}
