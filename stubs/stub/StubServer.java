/*
 * A stand-in for the app's server (https://app.service.example/, ApiConfig), which can't be had
 * here: a small HTTP server on 127.0.0.1 that answers every ApiService call the app makes, from
 * state it keeps in memory (Store), in the tab-separated replies that the app's callers parse.
 * The app is pointed at it with the system property api.base.url (AppController).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    /** One call: computes the reply text from the request and the stored state. */
    public interface Endpoint {
        String answer(Request request) throws Exception;
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private HttpServer http;

    public StubServer() {
        StartEndpoints.register(this);
        MainEndpoints.register(this);
        RegistrationEndpoints.register(this);
        SearchEndpoints.register(this);
        MessageEndpoints.register(this);
        BoardEndpoints.register(this);
        AccountEndpoints.register(this);
        PointEndpoints.register(this);
    }

    /** Registers the endpoint that answers /api/name. */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Stands for a call that the network loses: the connection closes with no reply. */
    private static final Endpoint LOST = request -> null;

    /** From now on /api/name fails as a lost connection does (the app's call fails). */
    public void lose(String name) {
        on(name, LOST);
    }

    /** Starts on 127.0.0.1 and the given port (0: any free one); returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The full URL of a path on this server; "" stays "". */
    public String url(String path) {
        return path.isEmpty() ? "" : baseUrl() + path;
    }

    /** The URL of a member's photo; one under /avatar/ (the app's mark of a default) when there is none. */
    public String photo(Store.User user) {
        return url(user.picture.isEmpty() ? "avatar/" + (user.sex == 1 ? "female" : "male") + ".png" : user.picture);
    }

    public void stop() {
        http.stop(0);
    }

    /** Requests that have arrived and not yet been answered. */
    public int inFlight() {
        return inFlight.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = Request.parse(exchange);
            int status = 200;
            String type = "text/plain; charset=utf-8";
            byte[] body;
            Store.Upload file = path.startsWith("/files/") ? store.file(path.substring(7)) : null;
            if (path.startsWith("/api/") && endpoints.get(path.substring(5)) == LOST) {
                exchange.close();
                return;
            }
            try {
                if (path.startsWith("/api/") && endpoints.containsKey(path.substring(5))) {
                    synchronized (store) {
                        body = endpoints.get(path.substring(5)).answer(request).getBytes(StandardCharsets.UTF_8);
                    }
                } else if (file != null) {
                    type = file.contentType;
                    body = file.bytes;
                } else {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /** The reply to a call whose one-time key no member holds. */
    public static final String NOT_LOGGED_IN = row("FAILED", "ログインしてください。");

    /** Joins the fields of one reply row with tabs. */
    public static String row(Object... fields) {
        StringBuilder text = new StringBuilder();
        for (Object field : fields) {
            if (text.length() > 0) {
                text.append('\t');
            }
            text.append(field);
        }
        return text.toString();
    }

    /** A member's area as lists show it: "日本 東京都 新宿区" (stored as the app sends it, "日本, 東京都, 新宿区"). */
    static String area(Store.User user) {
        return user.address.replace(",", "");
    }

    /** A member's age in years from the birthday, "" when unknown. */
    static String age(Store.User user) {
        if (user.birthday.isEmpty()) {
            return "";
        }
        return String.valueOf(Period.between(LocalDate.parse(user.birthday), LocalDate.now(ZoneId.of("Asia/Tokyo"))).getYears());
    }

    /** Text in one cell: the app reads "||" as a line break. */
    static String text(String text) {
        return text.replace("\t", " ").replace("\r", "").replace("\n", "||");
    }
}
