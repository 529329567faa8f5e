// A plain stand-in for the game's server, which is not rebuilt. It is written from what the app
// sends and reads (GameCore.fetchPage and sendLog, AboutPanel, CrashReporter, AdLoader,
// GalleryView, LobbyView, RemoteGameLink) and answers only from its start options and from what
// it has received. It listens on 127.0.0.1 only; its HTTP side speaks HTTPS, with the key in
// --keystore or, without it, a self-signed one for 127.0.0.1 that keytool makes once per process
// (keyStore()): whoever calls it trusts that store, as a test does through javax.net.ssl.trustStore.
//
//   java -cp <classes> gameserver.GameServer [options]
//
// Tests start it in-process with GameServer.start("--http-port", "0", "--lobby-port", "0").
package gameserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

    /** LobbyView.connectToServer always connects to port 0x4178 and accepts game ports above it up to 0x4560. */
    public static final int LOBBY_PORT = 16760;

    static final String USAGE = "options: --http-port N (8080, 0 = free) --lobby-port N (16760, 0 = free)"
        + " --lobby-host H (127.0.0.1) --http-host H[:P] (127.0.0.1:<http port>) --ads S (\"\", e.g. adMob1)"
        + " --version N (0: newest versionCode, upgrade flag when above the app's bd=)"
        + " --promo TEXT ([mess]1[/mess][img]url[/img][link]url[/link][text]a^b[/text])"
        + " --files DIR (serves /gallery/NNN.jpg, /adv/... from DIR) --traces DIR (keeps trace.aspx texts)"
        + " --keystore FILE (PKCS12, password changeit; made for 127.0.0.1 when left out)";

    /** The password of the key store and of its key. */
    public static final String STORE_PASSWORD = "changeit";

    /** One log.aspx request: a0 (context), a1 (note), a2 (message), us (user) and bd (build). */
    public record Report(String context, String note, String message, String user, String build) {}

    // start options
    int httpPort = 8080;
    int lobbyPort = LOBBY_PORT;
    String lobbyHost = "127.0.0.1";
    String httpHost = null;
    String ads = "";
    int version = 0;
    String promo = "";
    File files = null;
    File traceDir = null;
    File keyStore = null;

    // what was received
    private final List<Report> reports = new ArrayList<>();
    final Map<String, StringBuilder> traces = new LinkedHashMap<>();

    private WebSide web;
    private LobbySide lobby;

    private GameServer() {
    }

    public static void main(String[] args) throws IOException {
        GameServer s = start(args);
        s.print("https on 127.0.0.1:" + s.httpPort() + " (key store " + s.keyStore() + ")" + ", lobby on 127.0.0.1:" + s.lobbyPort()
            + " (game ports " + (s.lobbyPort() + 1) + ".." + (s.lobbyPort() + 1000) + ")");
    }

    /** Starts both sides; a port of 0 picks a free one. */
    public static GameServer start(String... args) throws IOException {
        GameServer s = new GameServer();
        for (int i = 0; i < args.length; i++) {
            String v = i + 1 < args.length ? args[i + 1] : null;
            if (v == null) throw new IllegalArgumentException(args[i] + " needs a value; " + USAGE);
            switch (args[i++]) {
                case "--http-port": s.httpPort = Integer.parseInt(v); break;
                case "--lobby-port": s.lobbyPort = Integer.parseInt(v); break;
                case "--lobby-host": s.lobbyHost = v; break;
                case "--http-host": s.httpHost = v; break;
                case "--ads": s.ads = v; break;
                case "--version": s.version = Integer.parseInt(v); break;
                case "--promo": s.promo = v; break;
                case "--files": s.files = new File(v); break;
                case "--traces": s.traceDir = new File(v); break;
                case "--keystore": s.keyStore = new File(v); break;
                default: throw new IllegalArgumentException("unknown option " + args[i - 1] + "; " + USAGE);
            }
        }
        // the log reply is split on '|' (GameCore.sendLog), so no field may hold one
        for (String f : new String[] {s.lobbyHost, s.httpHost, s.ads, s.promo}) {
            if (f != null && f.indexOf('|') >= 0) throw new IllegalArgumentException("'|' in " + f);
        }
        if (s.traceDir != null) s.traceDir.mkdirs();
        s.web = new WebSide(s, s.httpPort);
        if (s.httpHost == null) s.httpHost = "127.0.0.1:" + s.web.port();
        try {
            s.lobby = new LobbySide(s, s.lobbyPort);
        } catch (IOException e) {
            s.web.stop();
            throw e;
        }
        return s;
    }

    /**
     * The PKCS12 key store of the HTTPS side: --keystore, or one this process makes once in the
     * temporary folder with keytool, a self-signed key for 127.0.0.1.
     */
    public synchronized File keyStore() throws IOException {
        if (keyStore != null) return keyStore;
        File f = new File(System.getProperty("java.io.tmpdir"), "gameserver-" + ProcessHandle.current().pid() + ".p12");
        if (!f.isFile()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", f.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD, "-alias", "gameserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
                .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            try {
                if (p.waitFor() != 0) throw new IOException("keytool: " + out);
            } catch (InterruptedException e) {
                throw new IOException("keytool interrupted", e);
            }
            f.deleteOnExit();
        }
        return keyStore = f;
    }

    /** The HTTPS side's key and certificate, from keyStore(), for a server socket of TLS. */
    public SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("key store " + keyStore + ": " + e, e);
        }
    }

    public int httpPort() {
        return web.port();
    }

    public int lobbyPort() {
        return lobby.port();
    }

    public void stop() {
        web.stop();
        lobby.stop();
    }

    /** Every log.aspx request so far (log, feed, err, dbg, exc, mem, AD, link, over__, ...) and gallery.aspx. */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** Crash traces from trace.aspx, by file name (a1), the chunks joined in arrival order. */
    public synchronized Map<String, String> traces() {
        Map<String, String> m = new LinkedHashMap<>();
        traces.forEach((k, v) -> m.put(k, v.toString()));
        return m;
    }

    synchronized void record(Report r) {
        reports.add(r);
        print("[" + r.context() + "] " + r.note() + " | " + r.message() + " (us=" + r.user() + " bd=" + r.build() + ")");
    }

    void print(String line) {
        synchronized (System.out) {
            System.out.println("gameserver: " + line);
        }
    }
}
