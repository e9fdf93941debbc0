package stubs;

/*
 * CloudStub: a stand-in for the vendor's cloud server that the app asks for its newest version
 * (Util.versionCheckToServer, run by MenuActivity and Table_Flow on every start). Plain Java 17,
 * JDK only (com.sun.net.httpserver). Listens on 127.0.0.1 only.
 * Run on its own:  java stubs/CloudStub.java [port] [version] [check]   (defaults: 8089, 1.0.0, Y)
 * In-process:      CloudStub cloud = new CloudStub(0, "2.0.0", "Y"); cloud.start(); cloud.getPort(); cloud.stop();
 * The app finds it through its settings: SharedPreferences "VacronMobi", key "server_url" =
 * "http://127.0.0.1:<port>/cloudWeb/pushAction.do" (without it the app asks Constants.SERVER_URL).
 *
 * Protocol:
 *   GET <server_url>?cmd=versionCheck&platform=android&app=<package name>&version=<app versionName>
 *   -> 200, Content-Type: application/json, body: a JSON array of seven strings, which Util hands to
 *      the handlers as msg.obj (Object[7]):
 *      [0] "Y" when the app's version is current, "N" when the server offers a newer version
 *          (dotted numeric compare; the handlers show the blocking update dialog on "N")
 *      [1] the server's version number ("" when it offers none); Util saves it to the app's private
 *          file "ServerVersionNum"
 *      [2] the version-number check switch, "Y" or "N", as the server is started with
 *      [3] where the new version can be had ("" when none is offered)
 *      [4] release note ("" when none is offered)
 *      [5] release date of the offered version, yyyy-MM-dd ("" when none is offered)
 *      [6] the package name the answer is for (echo of app)
 *   Any other cmd, or no version -> 404 / 400. A stopped server (or no server) makes Util send obj null.
 * Switches: setVersion(String) (null or "" = offer none), setCheck("Y"/"N"); requests() counts the
 * version checks asked.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudStub {

    private final int port;
    private volatile String version;
    private volatile String check;
    private final String released = LocalDate.now().toString();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public CloudStub(int port, String version, String check) {
        this.port = port;
        this.version = version;
        this.check = check;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public int requests() {
        return requests.get();
    }

    public static void main(String[] args) throws Exception {
        CloudStub stub = new CloudStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "1.0.0", args.length > 2 ? args[2] : "Y");
        stub.start();
        System.out.println("CloudStub on 127.0.0.1:" + stub.getPort() + " offering version " + stub.version);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String item : query == null ? new String[0] : query.split("&")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                p.put(item.substring(0, eq), URLDecoder.decode(item.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"versionCheck".equals(p.get("cmd"))) {
            reply(ex, 404, "");
            return;
        }
        String appVersion = p.get("version");
        if (appVersion == null) {
            reply(ex, 400, "");
            return;
        }
        requests.incrementAndGet();
        String offered = version == null ? "" : version;
        boolean none = offered.isEmpty();
        String app = p.getOrDefault("app", "");
        String[] fields = {
                !none && older(appVersion, offered) ? "N" : "Y",
                offered,
                check == null ? "Y" : check,
                none ? "" : "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/download/" + app + "-" + offered + ".apk",
                none ? "" : "Version " + offered + " is available.",
                none ? "" : released,
                app};
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < fields.length; i++) {
            json.append(i > 0 ? "," : "").append('"')
                    .append(fields[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        reply(ex, 200, json.append(']').toString());
    }

    /** Whether dotted version a is older than b (numeric parts, missing parts are 0). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? number(x[i]) : 0;
            int v = i < y.length ? number(y[i]) : 0;
            if (u != v) {
                return u < v;
            }
        }
        return false;
    }

    private static int number(String part) {
        int n = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
