// Stand-in for the app's own REST server (which can't be had): the HTTP entry, serving the library's Retrofit paths.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every call is {@code POST /<methodName>} with {@code {"Data": ...}} and answers the APIResponse envelope;
 * data lives in memory, seeded from {@code stubserver.seed} (default stubs/server/seed.json). Chat messages are
 * published to the MQTT broker {@code stubserver.mqtt} (default tcp://127.0.0.1:1883).
 */
public final class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Fills the reply from the request's Data. */
    interface Handler {
        void handle(JsonElement data, Reply r);
    }

    /** The app's APIResponse: Status 1 = success, 0 = failure (Message says why), other codes as callers test. */
    static final class Reply {
        int Status = 1;
        String Message = "";
        JsonElement Data;
        int RowsCounter;
        int PrevRowsCounter;
        int NextRowsCounter;

        void fail(String message) {
            Status = 0;
            Message = message;
        }
    }

    private final Store store;
    private final Chat chat;
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ApiServer(int port) throws IOException {
        store = new Store(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        chat = new Chat(store, System.getProperty("stubserver.mqtt", "tcp://127.0.0.1:1883"));
        new Accounts(store).register(routes);
        new Notices(store).register(routes);
        new Results(store).register(routes);
        new Reminders(store).register(routes);
        chat.register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        chat.close();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8024);
        System.out.println("stubserver: listening on http://localhost:" + server.getPort() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        if (PAGES.containsKey(path)) {
            type = "text/html; charset=utf-8";
            body = PAGES.get(path);
        } else {
            Handler h = routes.get(path.substring(1));
            Reply r = new Reply();
            if (h == null) {
                code = 404;
                r.fail("Không có đường dẫn " + path);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                r.fail("Chỉ nhận POST");
            } else {
                try {
                    JsonElement req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    JsonElement data = req.isJsonObject() ? req.getAsJsonObject().get("Data") : null;
                    synchronized (store) {
                        h.handle(data == null ? JsonNull.INSTANCE : data, r);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    r = new Reply();
                    r.fail("Yêu cầu không xử lý được: " + e.getMessage());
                }
            }
            synchronized (store) {
                body = GSON.toJson(r);
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The web pages that the app's URL strings point at. */
    private static final Map<String, String> PAGES = Map.of(
            "/web/guide.html", page("Hướng dẫn sử dụng",
                    "<h3>Đo huyết áp</h3><p>Bật Bluetooth, quấn vòng bít lên cánh tay, ngồi yên rồi bấm <b>Đo</b>. "
                            + "Kết quả được lưu và gửi cho bác sĩ của bạn.</p>"
                            + "<h3>Đo lưu động (holter)</h3><p>Đặt giờ bắt đầu, giờ kết thúc và số phút giữa hai lần đo; "
                            + "máy sẽ tự đo theo lịch. Khi kết thúc, nhập giờ ngủ và giờ thức để xem báo cáo.</p>"
                            + "<h3>Nhắc nhở</h3><p>Tạo lịch nhắc đo huyết áp hoặc uống thuốc và xác nhận khi đã làm.</p>"
                            + "<h3>Hỏi đáp</h3><p>Nhắn tin hoặc gọi cho bác sĩ của bạn từ mục Hỏi đáp.</p>"),
            "/web/termofuse.html", page("Điều khoản sử dụng",
                    "<p>1. Ứng dụng giúp bạn theo dõi huyết áp; kết quả không thay cho chẩn đoán của bác sĩ.</p>"
                            + "<p>2. Số điện thoại và số đo của bạn chỉ được chia sẻ với bác sĩ theo dõi bạn.</p>"
                            + "<p>3. Bạn chịu trách nhiệm giữ kín mật khẩu và thông tin tài khoản.</p>"
                            + "<p>4. Khi có dấu hiệu bất thường, hãy gọi tổng đài hoặc đến cơ sở y tế gần nhất.</p>"));

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + content + "</body></html>";
    }
}
