// HTTPS side of the stand-in game server: the pages the app fetches from its "G.server" host.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class WebSide implements HttpHandler {

    // GameCore.pathPrefix, and the folder AdLoader.fetchGallery names itself
    private static final String PREFIX = "/fenlelia/";

    private final GameServer server;
    private final HttpsServer http;
    // last "log" report of each user: name, then the eight percentages in the app's order
    private final Map<String, String[]> results = new LinkedHashMap<>();

    WebSide(GameServer server, int port) throws IOException {
        this.server = server;
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(server.tls()));
        http.createContext("/", this);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals(PREFIX + "log.aspx")) reply(ex, 200, log(q));
            else if (path.equals(PREFIX + "trace.aspx")) reply(ex, 200, trace(q));
            else if (path.equals(PREFIX + "gallery.aspx")) reply(ex, 200, gallery(q));
            else file(ex, path);
        } catch (RuntimeException e) {
            server.print("http " + ex.getRequestURI() + ": " + e);
            reply(ex, 500, "");
        } finally {
            ex.close();
        }
    }

    // log.aspx?a0=<context>&a1=<note>&a2=<message>&us=..&bd=<versionCode>&...
    private String log(Map<String, String> q) {
        String context = q.getOrDefault("a0", ""), user = q.getOrDefault("us", "");
        String message = q.getOrDefault("a2", ""), build = q.getOrDefault("bd", "");
        server.record(new GameServer.Report(context, q.getOrDefault("a1", ""), message, user, build));
        // AboutPanel thanks the user only for exactly "00"
        if (context.equals("feed")) return "00";
        // GameCore.sendLog reads the reply of "log" only
        if (!context.equals("log")) return "OK";
        // MainActivity.startInitThread: name^class1^class2^class3^classM^perk1^perk2^perk3^perkM^
        String[] f = message.split("\\^");
        if (f.length >= 9) {
            synchronized (results) {
                results.put(user.isEmpty() ? f[0] : user, Arrays.copyOf(f, 9));
            }
        }
        String upgrade = server.version > number(build, Integer.MAX_VALUE) ? "1" : "0";
        // GameCore.sendLog: OK|lobby host|http host|ads setting|upgrade|promo|best, 7 fields
        return "OK|" + server.lobbyHost + "|" + server.httpHost + "|" + server.ads + "|" + upgrade
            + "|" + server.promo + "|" + best();
    }

    /**
     * The "best" preference ScoreCard reads: for each of the eight results, in the order the app
     * sends them, the name and percentage of the highest one reported, as 16 '^'-separated
     * fields. A result nobody reported above 0 has an empty name and "0": ScoreCard splits the
     * list with String.split, which drops empty fields at the end, and reads it only when it has
     * all its fields.
     */
    private String best() {
        StringBuilder sb = new StringBuilder();
        synchronized (results) {
            for (int k = 1; k <= 8; k++) {
                String name = "", pct = "0";
                int top = 0;
                for (String[] r : results.values()) {
                    int v = number(r[k], 0);
                    if (v > top) {
                        top = v;
                        name = r[0].replace("^", " ").replace("|", " ");
                        pct = String.valueOf(v);
                    }
                }
                sb.append(k > 1 ? "^" : "").append(name).append('^').append(pct);
            }
        }
        return sb.toString();
    }

    // trace.aspx?a0=trace&a1=<trace file name>&a2=<up to about 500 characters of it>
    private String trace(Map<String, String> q) {
        String name = q.getOrDefault("a1", ""), text = q.getOrDefault("a2", "");
        synchronized (server) {
            server.traces.computeIfAbsent(name, k -> new StringBuilder()).append(text);
        }
        server.print("[trace] " + name + ": " + text);
        if (server.traceDir != null) {
            File f = new File(server.traceDir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".trc");
            try {
                Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                server.print("trace " + f + ": " + e);
            }
        }
        return "OK";
    }

    /**
     * AdLoader.fetchGallery: "count<N>" opens the gallery of /gallery/001.jpg..N (the app shows it
     * only for 100 < N < 1000 and a Russian-region locale), "promo<data>" a promo banner, and
     * anything else the AdMob banner when the log reply's ads setting starts with "adMob".
     */
    private String gallery(Map<String, String> q) {
        server.record(new GameServer.Report("gallery", "", "", q.getOrDefault("us", ""), q.getOrDefault("bd", "")));
        int count = 0;
        while (server.files != null
            && new File(server.files, String.format(Locale.US, "gallery/%03d.jpg", count + 1)).isFile()) {
            count++;
        }
        if (count > 0) return "count" + count;
        if (!server.promo.isEmpty()) return "promo" + server.promo;
        return server.ads.isEmpty() ? "none" : server.ads;
    }

    // GalleryView: /gallery/NNN.jpg and /adv/don.mp3; promo images wherever [img] points
    private void file(HttpExchange ex, String path) throws IOException {
        File f = server.files == null || path.contains("..") ? null : new File(server.files, path);
        if (f == null || !f.isFile()) {
            server.print("http 404 " + path);
            reply(ex, 404, "");
            return;
        }
        String name = f.getName().toLowerCase(Locale.US);
        String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
            : name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // us= and the trace name are sent unencoded; keep such a value as it came
            }
            m.putIfAbsent(k, v);
        }
        return m;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
