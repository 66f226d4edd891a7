// Stand-in for the shop's login server, which can't be had here. It answers the app's
// GET /app/wap/index.php?url=api&para=login&username=..&password=.. on 127.0.0.1:80 with
// {"status":"success"} when the password hash matches the user's in stubs/users.properties,
// else {"status":"fail"}. Run from the project's root: java stubs/shop/ShopServer.java
package shop;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties users = new Properties();
        try (Reader in = new FileReader("stubs/users.properties", UTF_8)) {
            users.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/app/wap/index.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : Objects.toString(exchange.getRequestURI().getRawQuery(), "").split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
            String hash = users.getProperty(query.getOrDefault("username", ""));
            boolean success = "api".equals(query.get("url")) && "login".equals(query.get("para"))
                    && hash != null && hash.equals(query.get("password"));
            byte[] body = ("{\"status\":\"" + (success ? "success" : "fail") + "\"}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
    }
}
