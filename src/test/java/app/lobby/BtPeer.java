package app.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import app.fenlelia.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The other phone at the far end of one RFCOMM link. Robolectric's socket shadow gives the link
 * as two pipes: what the app writes comes out of getOutputStreamSink, and what is written into
 * getInputStreamFeeder is what the app reads. Packets are framed with "<X>" as FenleliaView and
 * RemoteGameLink frame them. The peer answers nothing by itself: the test sends, packet by
 * packet, what that phone would send.
 */
final class BtPeer {

    private final ShadowBluetoothSocket link;
    private final List<byte[]> received = new ArrayList<>();
    private int read = 0;

    BtPeer(BluetoothSocket socket) {
        link = shadowOf(socket);
        Thread reader = new Thread(this::readLoop, "bt-peer");
        reader.setDaemon(true);
        reader.start();
    }

    void send(String packet) throws IOException, InterruptedException {
        send(packet.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Writes one framed packet. A pipe refuses writes while no live thread of the app reads it
     * (between one reader ending and the next starting), so the write is tried again meanwhile,
     * with the app running (as a socket's buffer would hold the bytes).
     */
    void send(byte[] packet) throws IOException, InterruptedException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(packet);
        frame.write("<X>".getBytes(StandardCharsets.ISO_8859_1));
        OutputStream out = link.getInputStreamFeeder();
        for (int tries = 0; ; tries++) {
            try {
                out.write(frame.toByteArray());
                out.flush();
                return;
            } catch (IOException e) {
                if (tries > 200) {
                    throw e;
                }
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    /** send, for use where checked exceptions cannot go (a waitFor condition). */
    void sendQuietly(String packet) {
        try {
            send(packet);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The link drops, as when the other phone leaves or goes out of range. */
    void leave() throws IOException {
        link.getInputStreamFeeder().close();
    }

    /** Waits (running the app meanwhile) for the next packet that starts with the prefix. */
    String next(String prefix) throws InterruptedException {
        return new String(nextBytes(prefix), StandardCharsets.ISO_8859_1);
    }

    byte[] nextBytes(String prefix) throws InterruptedException {
        byte[][] found = new byte[1][];
        TestSupport.waitFor(() -> found[0] != null || (found[0] = take(prefix)) != null);
        return found[0];
    }

    /** Everything received and not yet taken, as text. */
    synchronized List<String> pending() {
        List<String> texts = new ArrayList<>();
        for (int i = read; i < received.size(); i++) {
            texts.add(new String(received.get(i), StandardCharsets.ISO_8859_1));
        }
        return texts;
    }

    /** The next packet that starts with the prefix, if one has come; the ones before it are skipped. */
    synchronized byte[] take(String prefix) {
        for (int i = read; i < received.size(); i++) {
            if (new String(received.get(i), StandardCharsets.ISO_8859_1).startsWith(prefix)) {
                read = i + 1;
                return received.get(i);
            }
        }
        return null;
    }

    private void readLoop() {
        InputStream in = link.getOutputStreamSink();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int tail = 0;
        while (true) {
            int n;
            try {
                n = in.read(buf);
            } catch (IOException e) {
                // The app's thread that wrote last has ended and nothing is waiting: read again.
                n = 0;
            }
            if (n < 0) {
                return;
            }
            if (n == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            for (int i = 0; i < n; i++) {
                packet.write(buf[i]);
                tail = (tail << 8 | (buf[i] & 0xff)) & 0xffffff;
                if (tail == ('<' << 16 | 'X' << 8 | '>')) {
                    byte[] b = packet.toByteArray();
                    byte[] body = new byte[b.length - 3];
                    System.arraycopy(b, 0, body, 0, body.length);
                    synchronized (this) {
                        received.add(body);
                    }
                    packet.reset();
                    tail = 0;
                }
            }
        }
    }
}
