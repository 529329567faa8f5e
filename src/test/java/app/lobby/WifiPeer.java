package app.lobby;

import static app.lobby.LobbyPeer.readFrame;
import static app.lobby.LobbyPeer.text;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The other phone on the Wi-Fi: one TCP connection to this app over 127.0.0.1, speaking the
 * packets of LobbyView2 and RemoteGameLink ("tag_fields<X>"). By itself it answers only what
 * those classes answer without the user: conf_ for options and for moves, chat and voice, over_
 * for play_, foto_ for a photo, the joiner's photo when the host asks foto_, and the first foto_
 * of a new game screen. The test sends everything else and reads what arrived.
 */
final class WifiPeer implements Closeable {

    private final Socket socket;
    private final byte[] photo;
    private final boolean joiner;
    private final List<byte[]> received = new ArrayList<>();
    private int read = 0;
    private volatile boolean playing = false;

    private WifiPeer(Socket socket, byte[] photo, boolean joiner) {
        this.socket = socket;
        this.photo = photo;
        this.joiner = joiner;
        Thread reader = new Thread(this::readLoop, "wifi-peer");
        reader.setDaemon(true);
        reader.start();
    }

    /** A phone that joins the table advertised on this port. */
    static WifiPeer join(int port, byte[] photo) throws IOException {
        return new WifiPeer(new Socket("127.0.0.1", port), photo, true);
    }

    /** A phone that hosts: the first connection the app makes to the server socket. */
    static WifiPeer host(ServerSocket server, byte[] photo) throws IOException {
        return new WifiPeer(server.accept(), photo, false);
    }

    void send(String packet) throws IOException {
        playing |= packet.startsWith("play_");
        send(packet.getBytes(StandardCharsets.ISO_8859_1));
    }

    synchronized void send(byte[] packet) throws IOException {
        OutputStream out = socket.getOutputStream();
        byte[] b = Arrays.copyOf(packet, packet.length + 3);
        System.arraycopy("<X>".getBytes(StandardCharsets.US_ASCII), 0, b, packet.length, 3);
        out.write(b);
        out.flush();
    }

    void sendPhoto(String head) throws IOException {
        byte[] h = head.getBytes(StandardCharsets.US_ASCII);
        byte[] b = Arrays.copyOf(h, h.length + photo.length);
        System.arraycopy(photo, 0, b, h.length, photo.length);
        send(b);
    }

    /** The next packet not read yet that starts with the prefix; the ones before it are skipped. */
    byte[] awaitBytes(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        synchronized (received) {
            while (true) {
                for (int i = read; i < received.size(); i++) {
                    if (text(received.get(i)).startsWith(prefix)) {
                        read = i + 1;
                        return received.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                received.wait(left);
            }
        }
        assertNotNull("got no " + prefix + " after " + all(), null);
        return null;
    }

    String await(String prefix) throws InterruptedException {
        return text(awaitBytes(prefix));
    }

    /** Every packet received so far, photos cut short. */
    String all() {
        List<String> found = new ArrayList<>();
        synchronized (received) {
            for (byte[] b : received) found.add(b.length > 40 ? text(b).substring(0, 40) + "..." : text(b));
        }
        return found.toString();
    }

    boolean closed() {
        return socket.isClosed();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void readLoop() {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            for (byte[] f; (f = readFrame(in)) != null; ) {
                answer(f);
                synchronized (received) {
                    received.add(f);
                    received.notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void answer(byte[] f) throws IOException {
        String t = text(f);
        String tag = t.length() >= 5 ? t.substring(0, 5) : t;
        if (joiner && t.equals("foto_") && !playing) {
            sendPhoto("foto_");
        } else if (tag.equals("game_")) {
            send("conf_");
        } else if (tag.equals("play_")) {
            send("over_");
            playing = true;
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            send("foto_");
        } else if (playing && tag.equals("foto_") && f.length > 5) {
            send("foto_");
        } else if (playing && List.of("chat_", "audi_", "move_", "answ_", "addd_", "nmov_", "nadd_", "take_", "pere_", "aper_").contains(tag)) {
            send("conf_");
        }
    }
}
