// Stand-in for the iFLYOS token and device-code service the Bluetooth setup asks (JDK HttpServer on the
// host and port of ACCESS_TOKEN_URL, one path per URL setting): issues an access token for a known client
// id and secret, a device token for that access token and a device id, and a device code derived from the
// device id and the device token; refuses anything else with 401. Tests start it in-process; main by hand.
package standin;

import com.elreto.main.constant.SmartConfigConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IflyosService implements Closeable {
    private final HttpServer server;
    private final Map<String, String> clients = new ConcurrentHashMap<>();      // client id -> secret
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // token -> client id
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>(); // token -> device id
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String lastDeviceCode;

    public IflyosService() throws IOException {
        URI at = URI.create(SmartConfigConstant.ACCESS_TOKEN_URL);
        server = HttpServer.create(new InetSocketAddress(at.getHost(), at.getPort()), 0);
        server.createContext(at.getPath(), ex -> answer(ex, at.getPath(), this::accessToken));
        String dt = URI.create(SmartConfigConstant.DEVICE_TOKEN_URL).getPath();
        server.createContext(dt, ex -> answer(ex, dt, this::deviceToken));
        // IFlyHome's setting, read here so that a run by hand needs no Retrofit
        String dc = URI.create(System.getProperty("iflyos.device.code.url", "/v1/device_code")).getPath();
        server.createContext(dc, ex -> answer(ex, dc, this::deviceCode));
    }

    public IflyosService knowClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
        return this;
    }

    public IflyosService start() {
        server.start();
        return this;
    }

    interface Handler {
        /** The JSON answer, or null to refuse. */
        String handle(String body, String bearer);
    }

    private void answer(HttpExchange ex, String path, Handler h) throws IOException {
        requests.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String json = "POST".equals(ex.getRequestMethod()) ? h.handle(body, bearer) : null;
        byte[] out = (json != null ? json : "{\"error\":\"unauthorized\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(json != null ? 200 : 401, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String accessToken(String body, String bearer) {
        String id = field(body, "client_id");
        if (!"client_credentials".equals(field(body, "grant_type")) || id == null
                || !field(body, "client_secret").equals(clients.get(id))) {
            return null;
        }
        String token = newToken();
        accessTokens.put(token, id);
        return "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":7200}";
    }

    private String deviceToken(String body, String bearer) {
        String deviceId = field(body, "device_id");
        if (bearer == null || !accessTokens.containsKey(bearer) || deviceId == null
                || field(body, "thirdparty_id") == null) {
            return null;
        }
        String token = newToken();
        deviceTokens.put(token, deviceId);
        return "{\"device_token\":\"" + token + "\"}";
    }

    private String deviceCode(String body, String bearer) {
        String deviceId = form(body, "device_id");
        if (bearer == null || deviceId == null || !deviceId.equals(deviceTokens.get(bearer))
                || !clients.containsKey(String.valueOf(form(body, "client_id")))) {
            return null;
        }
        lastDeviceCode = sha256(deviceId + "\n" + bearer).substring(0, 8).toUpperCase();
        return "{\"device_code\":\"" + lastDeviceCode + "\"}";
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String form(String body, String key) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many requests reached the path of url. */
    public int requests(String url) {
        AtomicInteger n = requests.get(URI.create(url).getPath());
        return n == null ? 0 : n.get();
    }

    /** The device code it gave last, null before any. */
    public String lastDeviceCode() {
        return lastDeviceCode;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Usage: IflyosService clientId clientSecret (address and paths from the iflyos.*.url settings). */
    public static void main(String[] args) throws Exception {
        new IflyosService().knowClient(args[0], args[1]).start();
        System.out.println("iFLYOS service at " + SmartConfigConstant.ACCESS_TOKEN_URL + ", "
                + SmartConfigConstant.DEVICE_TOKEN_URL + ", " + System.getProperty("iflyos.device.code.url"));
    }
}
