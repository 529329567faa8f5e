package app.lobby;

import static org.junit.Assert.fail;

import gameserver.GameServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Another device in the online lobby, talking to the stand-in server over 127.0.0.1 with the
 * packets of LobbyView and RemoteGameLink. By itself it answers only what those classes answer
 * without the user: the registration asks (name_, coun_, gend_, foto_), conf_ for a relayed move,
 * chat or voice message, foto_ for a photo, and a game screen's over_ and first foto_. The test
 * sends everything else and reads what arrived.
 */
final class LobbyPeer implements Closeable {

    final String name, key;
    private final String gender;
    private final byte[] photo;
    private final Socket socket;
    private final List<byte[]> received = new ArrayList<>();
    private int read = 0;
    private boolean registered = false, playing = false;

    LobbyPeer(String name, String gender, byte[] photo) throws IOException {
        this.name = name;
        this.key = name.toLowerCase() + "Key";
        this.gender = gender;
        this.photo = photo;
        int port;
        try (Socket handout = new Socket("127.0.0.1", GameServer.LOBBY_PORT)) {
            handout.getOutputStream().write((key + "<X>").getBytes(StandardCharsets.US_ASCII));
            port = Integer.parseInt(text(readFrame(new BufferedInputStream(handout.getInputStream()))));
        }
        socket = new Socket("127.0.0.1", port);
        Thread reader = new Thread(this::readLoop, "peer-" + name);
        reader.setDaemon(true);
        reader.start();
    }

    void send(String packet) throws IOException {
        send(packet.getBytes(StandardCharsets.UTF_8));
    }

    synchronized void send(byte[] packet) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(packet);
        out.write("<X>".getBytes(StandardCharsets.US_ASCII));
        out.flush();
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
        fail(name + " got no " + prefix + " after " + all());
        return null;
    }

    String await(String prefix) throws InterruptedException {
        return text(awaitBytes(prefix));
    }

    /** Every packet received so far that starts with the prefix. */
    List<String> all(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (received) {
            for (byte[] b : received) if (text(b).startsWith(prefix)) found.add(text(b));
        }
        return found;
    }

    private String all() {
        List<String> found = all("");
        found.replaceAll(s -> s.length() > 40 ? s.substring(0, 40) + "..." : s);
        return found.toString();
    }

    /** The lobby list as the server gives it: name|country|key triples. */
    String list() throws IOException, InterruptedException {
        send("list_");
        return await("list_").substring(5);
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
    }

    private void answer(byte[] f) throws IOException {
        String t = text(f);
        String tag = t.length() >= 5 ? t.substring(0, 5) : t;
        if (t.equals("name_")) send("name_" + name);
        else if (t.equals("coun_")) send("coun_Narnia");
        else if (t.equals("gend_")) send("gend_" + gender);
        else if (t.equals("foto_") && !registered) {
            registered = true;
            byte[] head = "foto_".getBytes(StandardCharsets.US_ASCII);
            byte[] b = Arrays.copyOf(head, head.length + photo.length);
            System.arraycopy(photo, 0, b, head.length, photo.length);
            send(b);
        } else if (tag.equals("play_")) {
            if (playing) send("over_");
            playing = true;
            send("foto_");
        } else if (tag.equals("foto_") && f.length > 5) {
            send("foto_");
        } else if (playing && f.length > 5 && !tag.equals("conf_")
                && List.of("chat_", "audi_", "move_", "answ_", "addd_", "nmov_", "nadd_", "take_", "pere_", "aper_").contains(tag)) {
            send("conf_");
        }
    }

    /** A frame as text, one char a byte. */
    static String text(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /** The next "<X>"-terminated frame, without its end mark; null at the end of the stream. */
    static byte[] readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int n = 0;
        for (int c; (c = in.read()) >= 0; ) {
            b.write(c);
            n++;
            if (n >= 3 && c == '>') {
                byte[] a = b.toByteArray();
                if (a[n - 2] == 'X' && a[n - 3] == '<') return Arrays.copyOf(a, n - 3);
            }
        }
        return null;
    }
}
