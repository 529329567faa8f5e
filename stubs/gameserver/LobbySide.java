// Lobby and game relay of the stand-in game server (app.lobby.LobbyView, app.lobby.RemoteGameLink).
//
// Port <base> (16760) reads "<userKey><X>" and answers "<game port><X>", a port from base+1 to
// base+1000 opened for that one user. On it every packet is "<tag>_<payload><X>": the server asks
// name_, coun_, gend_ and foto_, answers list_ and join_, passes game_ and stol_ between the
// players of a table, deals on play_, and then relays the game packets between the seats.
package gameserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class LobbySide {

    private static final byte[] END = {'<', 'X', '>'};   // GameCore.endMarker
    // GameCore.readPacket takes whatever one read returns as one packet, so two packets must not
    // reach a player together: each is followed by a pause, and a packet the player acknowledges
    // (conf_, foto_, over_) holds the next one back until that answer, for at most 20 s as
    // RemoteGameLink.sendBytes waits.
    private static final long GAP_MS = 100, ACK_MS = 20000;
    // the card moves RemoteGameLink sends and applies: "<verb>_<seat>_<card>_[<slot>_]"
    private static final List<String> MOVES = List.of("move", "answ", "addd", "nmov", "nadd", "take", "pere", "aper");

    private final GameServer server;
    private final ServerSocket handout;
    private final List<Player> players = new ArrayList<>();
    private final List<ServerSocket> waiting = new ArrayList<>();
    private int nextPort = 0;
    private volatile boolean stopped = false;

    private static final class Player {
        final Socket socket;
        final String key;
        String name = "", country = "", gender = "1";
        byte[] photo = null;
        boolean registered = false, arrived = false, closed = false;
        Table table = null;
        Player askedHost = null;      // the host this player asked to join
        int seat = 0;
        final ArrayDeque<Out> queue = new ArrayDeque<>();
        Out awaiting = null;

        Player(Socket socket, String key) { this.socket = socket; this.key = key; }

        String label() { return name.isEmpty() ? key : name; }
    }

    // members.get(0) is the host; a table with fewer than two players is closed
    private static final class Table {
        final List<Player> members = new ArrayList<>();
        boolean playing = false, starting = false;
        int dealtFor = 0;
    }

    private record Out(byte[] data, String ack) {}

    LobbySide(GameServer server, int port) throws IOException {
        this.server = server;
        handout = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        thread(this::acceptHandouts);
    }

    int port() {
        return handout.getLocalPort();
    }

    synchronized void stop() {
        stopped = true;
        close(handout);
        for (ServerSocket s : waiting) close(s);
        for (Player p : players) {
            p.closed = true;
            close(p.socket);
        }
        notifyAll();
    }

    // ---- port hand-out (LobbyView.connectToServer) ----

    private void acceptHandouts() {
        while (!stopped) {
            try {
                Socket s = handout.accept();
                thread(() -> handOut(s));
            } catch (IOException e) {
                if (!stopped) server.print("lobby accept: " + e);
            }
        }
    }

    private void handOut(Socket s) {
        try (s) {
            s.setSoTimeout(10000);
            byte[] frame = readFrame(new BufferedInputStream(s.getInputStream()));
            if (frame == null) return;
            String key = new String(frame, StandardCharsets.UTF_8).trim();
            ServerSocket game = openGamePort();
            thread(() -> awaitPlayer(game, key));
            s.getOutputStream().write((game.getLocalPort() + "<X>").getBytes(StandardCharsets.US_ASCII));
            s.getOutputStream().flush();
            server.print("lobby: " + key + " gets port " + game.getLocalPort());
        } catch (IOException e) {
            server.print("lobby hand-out: " + e);
        }
    }

    private synchronized ServerSocket openGamePort() throws IOException {
        for (int i = 0; i < 1000; i++, nextPort = (nextPort + 1) % 1000) {
            int port = port() + 1 + nextPort;
            if (port > 65535) continue;
            try {
                ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
                nextPort = (nextPort + 1) % 1000;
                waiting.add(s);
                return s;
            } catch (IOException busy) {
                // try the next one
            }
        }
        throw new IOException("no free game port above " + port());
    }

    // the first connection to a handed-out port is that user's lobby and game link
    private void awaitPlayer(ServerSocket game, String key) {
        Player p;
        try (game) {
            game.setSoTimeout(60000);
            p = new Player(game.accept(), key);
        } catch (IOException e) {
            return;
        } finally {
            synchronized (this) {
                waiting.remove(game);
            }
        }
        synchronized (this) {
            for (Player old : players) {
                if (!old.key.equals(key)) continue;
                old.closed = true;
                close(old.socket);
            }
            players.add(p);
            send(p, "name_");
        }
        thread(() -> write(p));
        try {
            InputStream in = new BufferedInputStream(p.socket.getInputStream());
            for (byte[] f; (f = readFrame(in)) != null; ) {
                synchronized (this) {
                    handle(p, f);
                }
            }
        } catch (IOException e) {
            // gone
        }
        synchronized (this) {
            leave(p);
            players.remove(p);
            p.closed = true;
            notifyAll();
            server.print("lobby: " + p.key + " left");
        }
        close(p.socket);
    }

    // ---- packets from a player ----

    private void handle(Player p, byte[] f) {
        String tag = new String(f, 0, Math.min(5, f.length), StandardCharsets.ISO_8859_1);
        String text = f.length > 5 ? new String(f, 5, f.length - 5, StandardCharsets.UTF_8) : "";
        Table t = p.table;
        if (t != null && t.playing) {
            play(p, t, tag, f, text);
            return;
        }
        switch (tag) {
            // LobbyView answers these four asks one by one; the last makes it poll list_
            case "name_" -> { p.name = clean(text); if (!p.registered) send(p, "coun_"); }
            case "coun_" -> { p.country = clean(text); if (!p.registered) send(p, "gend_"); }
            case "gend_" -> { p.gender = text.startsWith("1") ? "1" : "0"; if (!p.registered) send(p, "foto_"); }
            case "foto_" -> {
                p.photo = f.length <= 7 || text.equals("0_") ? null : Arrays.copyOfRange(f, 5, f.length);
                if (!p.registered) server.print("lobby: " + p.key + " is " + p.label() + ", " + p.country);
                p.registered = true;
            }
            // SelectionList.addSortedItems: name|country|key triples; the asker's own entry keeps the
            // list from ever being empty, and the app leaves it out itself
            case "list_" -> {
                StringBuilder sb = new StringBuilder("list_");
                for (Player q : players) {
                    if (!open(q)) continue;
                    sb.append(sb.length() > 5 ? "|" : "").append(q.label()).append('|').append(q.country).append('|').append(q.key);
                }
                send(p, sb.toString());
            }
            case "join_" -> join(p, text.split("_"));
            // the host's options go to the others (LobbyView.applyOptions: round_type_)
            case "game_" -> { if (t != null && t.members.get(0) == p) for (Player m : t.members) if (m != p) send(m, "game_" + text); }
            case "play_" -> { if (t != null && t.members.get(0) == p && t.members.size() >= 2) deal(t, text); }
            // LobbyView opened again after a game
            case "fish_" -> leave(p);
            default -> server.print("lobby: ignored " + tag + " from " + p.key);
        }
    }

    // a host that can take one more player, or a player at no table
    private boolean open(Player q) {
        return q.registered && !q.closed && (q.table == null
            || (q.table.members.get(0) == q && !q.table.playing && q.table.members.size() < 4));
    }

    private Player find(String key) {
        for (Player q : players) if (q.key.equals(key) && !q.closed) return q;
        return null;
    }

    // LobbyView.handleJoin and onDialogResult: "asker_host" asks, "asker_host_1|0" answers
    private void join(Player p, String[] f) {
        if (f.length < 2) return;
        if (f.length == 2) {
            Player host = find(f[1]);
            if (f[0].equals(p.key) && host != null && host != p && p.table == null && open(host)) {
                p.askedHost = host;
                // the host's dialog: gender flag, then the text shown before "wants to join"
                send(host, "join_" + p.key + "_" + host.key + "_" + p.gender + p.label()
                    + (p.country.isEmpty() ? "" : " (" + p.country + ")"));
            } else {
                send(p, "join_" + f[0] + "_" + f[1] + "_0_");
            }
            return;
        }
        Player asker = find(f[0]);
        boolean yes = f[2].startsWith("1");
        if (!f[1].equals(p.key)) return;
        Table t = p.table;
        if (asker == null || asker.askedHost != p) {
            // the host shows its room already; with nobody in it, send it back to the list
            if (yes && t == null) send(p, "stol_");
            return;
        }
        asker.askedHost = null;
        if (!yes || asker.table != null || (t != null && (t.members.get(0) != p || t.playing || t.members.size() >= 4))) {
            send(asker, "join_" + asker.key + "_" + p.key + "_0_");
            if (yes && t == null) send(p, "stol_");
            return;
        }
        if (t == null) {
            t = new Table();
            t.members.add(p);
            p.table = t;
        }
        t.members.add(asker);
        asker.table = t;
        roster(t);
    }

    // LobbyView.showPlayers: seats (4), then the names, host first
    private void roster(Table t) {
        StringBuilder sb = new StringBuilder("stol_4");
        for (Player m : t.members) sb.append('_').append(m.label());
        sb.append('_');
        server.print("lobby: table " + sb.substring(7));
        for (Player m : t.members) send(m, sb.toString());
    }

    /**
     * Sends each player "play_<seat>_<type>_<round>_<first>_<72-digit deck>_<p1>_<p2>_<p3>_<p4>_",
     * every pN "<gender><name>" or empty. Seats are taken as the Bluetooth host gives them
     * (GameTableView): two players sit at 1 and 3, three at 1, 3 and 4, four at 1 to 4.
     */
    private void deal(Table t, String text) {
        String[] f = text.split("_");
        int n = t.members.size();
        String type = digit(f, 0), round = digit(f, 1), first = n == t.dealtFor ? digit(f, 2) : "0";
        int[] seats = n == 2 ? new int[] {1, 3} : n == 3 ? new int[] {1, 3, 4} : new int[] {1, 2, 3, 4};
        String[] who = {"", "", "", "", ""};
        for (int i = 0; i < n; i++) {
            Player m = t.members.get(i);
            m.seat = seats[i];
            m.arrived = false;
            who[m.seat] = m.gender + m.label();
        }
        List<Integer> cards = new ArrayList<>();
        for (int i = 0; i < 36; i++) cards.add(i);
        Collections.shuffle(cards);
        StringBuilder deck = new StringBuilder();
        for (int c : cards) deck.append(c < 10 ? "0" : "").append(c);
        // a game screen answers play_ with over_; the lobby does not answer
        String ack = t.playing ? "over_" : null;
        t.playing = true;
        t.starting = true;
        t.dealtFor = n;
        server.print("lobby: deal " + type + "_" + round + "_" + first + " for " + String.join(",", who).substring(1));
        for (Player m : t.members) {
            String s = "play_" + m.seat + "_" + type + "_" + round + "_" + first + "_" + deck
                + "_" + who[1] + "_" + who[2] + "_" + who[3] + "_" + who[4] + "_";
            queue(m, s.getBytes(StandardCharsets.UTF_8), ack);
        }
    }

    private static String digit(String[] f, int i) {
        return i < f.length && f[i].matches("\\d") ? f[i] : "0";
    }

    // ---- packets from a game screen (RemoteGameLink.MainReader and its senders) ----

    private void play(Player p, Table t, String tag, byte[] f, String text) {
        switch (tag) {
            case "conf_", "over_" -> acknowledged(p, tag);
            case "fish_" -> leave(p);
            case "play_" -> { if (!t.starting) deal(t, text); }
            case "foto_" -> {
                // a bare foto_ answers a photo, or first says the game screen is up
                if (f.length > 5) return;
                if (p.awaiting != null && "foto_".equals(p.awaiting.ack())) acknowledged(p, tag);
                else if (t.starting && !p.arrived) {
                    p.arrived = true;
                    if (t.members.stream().allMatch(m -> m.arrived)) begin(t);
                }
            }
            // chat_/audi_ "<from>_<to>_..." with to 0 for everybody
            case "chat_", "audi_" -> {
                int to = f.length > 7 ? f[7] - '0' : 0;
                List<Player> rs = new ArrayList<>();
                for (Player m : t.members) if (m != p && (to == 0 || m.seat == to)) rs.add(m);
                relay(p, rs, f);
            }
            default -> {
                if (tag.length() == 5 && MOVES.contains(tag.substring(0, 4)) && move(text)) {
                    List<Player> rs = new ArrayList<>(t.members);
                    rs.remove(p);
                    relay(p, rs, f);
                } else {
                    server.print("game: ignored " + new String(f, StandardCharsets.UTF_8) + " from " + p.key);
                }
            }
        }
    }

    // the other players' photos ("foto_<seat>_<png>", each answered by foto_), then a bare foto_,
    // which lets the game screen start (RemoteGameLink.ready)
    private void begin(Table t) {
        t.starting = false;
        for (Player m : t.members) {
            for (Player o : t.members) {
                if (o == m || o.photo == null) continue;
                byte[] head = ("foto_" + o.seat + "_").getBytes(StandardCharsets.US_ASCII);
                byte[] b = Arrays.copyOf(head, head.length + o.photo.length);
                System.arraycopy(o.photo, 0, b, head.length, o.photo.length);
                queue(m, b, "foto_");
            }
            send(m, "foto_");
        }
    }

    // a move the receivers apply: seat 1 to 4 and card 0 to 37, as MainReader checks
    private static boolean move(String text) {
        String[] r = text.split("_");
        try {
            int seat = Integer.parseInt(r[0]), card = Integer.parseInt(r[1]);
            return seat >= 1 && seat <= 4 && card >= 0 && card <= 37;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // The sender is confirmed at once, as the Bluetooth host's relay readers do, and each receiver
    // gets the packet in order; its conf_ lets the next packet go to it.
    private void relay(Player from, List<Player> to, byte[] f) {
        send(from, "conf_");
        for (Player r : to) queue(r, f, "conf_");
    }

    private void acknowledged(Player p, String tag) {
        if (p.awaiting != null && tag.equals(p.awaiting.ack())) {
            p.awaiting = null;
            notifyAll();
        }
    }

    /**
     * A player leaves its table (fish_ or gone). A room closes when its host leaves or one player
     * is left (stol_); a game goes on with two or more, who are told with fish_ and can deal again.
     */
    private void leave(Player p) {
        for (Player q : players) {
            if (q.askedHost == p) {
                q.askedHost = null;
                send(q, "join_" + q.key + "_" + p.key + "_0_");
            }
        }
        p.askedHost = null;
        Table t = p.table;
        if (t == null) return;
        if (t.playing) {
            p.queue.clear();
            p.awaiting = null;
            notifyAll();
        }
        boolean host = t.members.get(0) == p;
        t.members.remove(p);
        p.table = null;
        p.seat = 0;
        if (t.playing && t.members.size() >= 2) {
            t.starting = false;
            for (Player m : t.members) send(m, "fish_");
        } else if (t.playing || host || t.members.size() < 2) {
            for (Player m : t.members) {
                m.table = null;
                m.seat = 0;
                send(m, "stol_");
            }
            t.members.clear();
        } else {
            roster(t);
        }
    }

    // ---- sending ----

    private void send(Player p, String text) {
        queue(p, text.getBytes(StandardCharsets.UTF_8), null);
    }

    private void queue(Player p, byte[] data, String ack) {
        if (p.closed) return;
        p.queue.add(new Out(data, ack));
        notifyAll();
    }

    // one writer per player, so packets leave one by one
    private void write(Player p) {
        try {
            OutputStream out = p.socket.getOutputStream();
            while (true) {
                Out o;
                synchronized (this) {
                    while (!p.closed && (p.queue.isEmpty() || p.awaiting != null)) wait();
                    if (p.closed) return;
                    o = p.queue.poll();
                    if (o.ack() != null) p.awaiting = o;
                }
                byte[] b = Arrays.copyOf(o.data(), o.data().length + 3);
                System.arraycopy(END, 0, b, o.data().length, 3);
                out.write(b);
                out.flush();
                if (o.ack() != null) {
                    synchronized (this) {
                        long end = System.currentTimeMillis() + ACK_MS;
                        while (p.awaiting == o && !p.closed && System.currentTimeMillis() < end) {
                            wait(Math.max(1, end - System.currentTimeMillis()));
                        }
                        if (p.awaiting == o) {
                            p.awaiting = null;
                            server.print("game: no " + o.ack() + " from " + p.key);
                        }
                    }
                }
                Thread.sleep(GAP_MS);
            }
        } catch (IOException | InterruptedException e) {
            close(p.socket);
        }
    }

    // ---- framing ----

    /** One packet without its "<X>", or null at the end of the stream. */
    static byte[] readFrame(InputStream in) throws IOException {
        byte[] a = new byte[256];
        int n = 0;
        for (int b; (b = in.read()) >= 0; ) {
            if (n == a.length) a = Arrays.copyOf(a, n * 2);
            a[n++] = (byte) b;
            if (n < 3 || b != '>' || a[n - 2] != 'X' || a[n - 3] != '<') continue;
            // a photo or voice message is binary: a marker inside it counts only where the
            // sender stopped writing
            boolean binary = n > 24 && ((a[0] == 'f' && a[1] == 'o') || (a[0] == 'a' && a[1] == 'u'));
            if (binary && in.available() > 0) continue;
            return Arrays.copyOf(a, n - 3);
        }
        return null;
    }

    // names and countries go into '_', '|' and '^' separated fields
    private static String clean(String s) {
        return s.replaceAll("[_|^<>\\r\\n]", " ").trim();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "gameserver-lobby");
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException | RuntimeException e) {
            // already closed
        }
    }
}
