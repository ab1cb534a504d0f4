// Stand-in for the app's back-end API (not the real server): an HTTPS server on this machine's
// port 8091, named api.example through stubs/hosts, that answers the API's calls from data.json
// beside this file, checks the app's Basic credentials and keeps changes in memory while it runs.
// It also serves the pictures under pics/ that the data names. Its key is target/test.p12, made by res.sh.
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    private static final Path DIR = Paths.get("stubs", "api");
    private static HttpsServer server;
    private static JsonObject data;

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = JsonParser.parseString(Files.readString(DIR.resolve("data.json"))).getAsJsonObject();
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/test.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8091), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", ApiServer::api);
        server.createContext("/pics/", exchange -> {
            Path pic = DIR.resolve(exchange.getRequestURI().getPath().substring(1));
            boolean found = Files.isRegularFile(pic);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(pic) : new byte[0]);
        });
        server.start();
    }

    private static synchronized void api(HttpExchange exchange) throws IOException {
        String account = "Basic " + Base64.getEncoder().encodeToString(data.get("account").getAsString().getBytes(StandardCharsets.UTF_8));
        if (!account.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, new byte[0]);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement answer;
        switch (exchange.getRequestURI().getPath().substring("/api/".length())) {
            case "user/login":
            case "user/change_pwd": {
                JsonObject user = user(string(body, "email"));
                if (user == null || !user.get("password").getAsString().equals(string(body, "password"))) {
                    answer = status("Usuario o contraseña incorrectos");
                } else {
                    if (body.has("password_new")) {
                        user.addProperty("password", string(body, "password_new"));
                    }
                    answer = status(null);
                }
                break;
            }
            case "content/getGeneros":
                answer = data.get("generos");
                break;
            case "content/getContenidos": {
                int categoria = Integer.parseInt(query.getOrDefault("categoria", "0"));
                JsonArray list = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("contenidos")) {
                    if (categoria == 0 || c.getAsJsonObject().get("genero").getAsInt() == categoria) {
                        JsonObject row = new JsonObject();
                        row.add("id", c.getAsJsonObject().get("id"));
                        row.add("Titulo", c.getAsJsonObject().get("Titulo"));
                        list.add(row);
                    }
                }
                answer = list;
                break;
            }
            case "content/Details":
                answer = content(query.get("content"));
                break;
            case "content/getUrl": {
                JsonElement c = content(query.get("content"));
                JsonObject url = new JsonObject();
                if (!c.isJsonNull()) {
                    url.add("url", c.getAsJsonObject().get("url"));
                }
                answer = c.isJsonNull() ? c : url;
                break;
            }
            case "user/getProfile": {
                JsonObject user = user(query.get("user"));
                JsonObject profile = new JsonObject();
                if (user != null) {
                    profile.add("PicPath", user.getAsJsonObject("profiles").get(query.get("profile")));
                    profile.add("pics", data.get("pics"));
                }
                answer = user == null ? JsonNull.INSTANCE : profile;
                break;
            }
            case "user/update_pic": {
                JsonObject user = user(query.get("user"));
                if (user == null || !data.getAsJsonArray("pics").contains(body.get("pic"))) {
                    answer = status("Imagen no válida");
                } else {
                    user.getAsJsonObject("profiles").add(query.get("profile"), body.get("pic"));
                    answer = status(null);
                }
                break;
            }
            default:
                send(exchange, 404, new byte[0]);
                return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject user(String email) {
        JsonElement user = email == null ? null : data.getAsJsonObject("users").get(email.toLowerCase());
        return user == null ? null : user.getAsJsonObject();
    }

    private static JsonElement content(String id) {
        for (JsonElement c : data.getAsJsonArray("contenidos")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return JsonNull.INSTANCE;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    /** {"status":"OK"}, or {"status":"ERROR","message":message} when message is given. */
    private static JsonObject status(String message) {
        JsonObject status = new JsonObject();
        status.addProperty("status", message == null ? "OK" : "ERROR");
        if (message != null) {
            status.addProperty("message", message);
        }
        return status;
    }

    private static void send(HttpExchange exchange, int code, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
