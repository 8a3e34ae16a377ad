/*
 * Stand-in for the app's config server (not the real one), a program of its own:
 *     java stubs/configserver/ConfigServer.java [PORT [CONFIG_FILE]]
 * (8765 and stubs/configserver/config.json by default). It answers
 * GET /api/android.php?action=configplayer&os=android&version=..&token=..&time=..&deviceid=..
 * with the AppConfig JSON kept in CONFIG_FILE, when the token decodes with the shared key to the
 * given time; a wrong token gets 403 and any other action 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ConfigServer {
    /** The app's api_key string: the token is AES-256/CBC of the time, in Base64, zero IV. */
    static final String KEY = "Q5fndMtpgJkysFk0OPkRC4aW04Hr6OVP";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path config = Paths.get(args.length > 1 ? args[1] : "stubs/configserver/config.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/android.php", exchange -> answer(exchange, config));
        server.start();
        System.out.println("Config server on http://localhost:" + port + " serving " + config);
    }

    static void answer(HttpExchange exchange, Path config) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        int status = 200;
        byte[] body;
        if (!"configplayer".equals(query.get("action"))) {
            status = 404;
            body = "unknown action".getBytes(UTF_8);
        } else if (!tokenMatches(query.get("token"), query.get("time"))) {
            status = 403;
            body = "bad token".getBytes(UTF_8);
        } else {
            body = Files.readAllBytes(config);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        System.out.println(exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static boolean tokenMatches(String token, String time) {
        if (token == null || time == null) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            return time.equals(new String(cipher.doFinal(Base64.getMimeDecoder().decode(token)), UTF_8));
        } catch (Exception e) {
            return false;
        }
    }
}
