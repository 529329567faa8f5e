package app.fenlelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.fenlelia.game.widget.LabelButton;

import gameserver.GameServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Helpers the tests share: waiting on the main looper, finding views, touches and a test photo. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in game server and has this process trust its HTTPS key, as a phone trusts
     * its real server's.
     */
    public static GameServer startServer(String... args) throws IOException {
        GameServer server = GameServer.start(args);
        System.setProperty("javax.net.ssl.trustStore", server.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", GameServer.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    /**
     * Runs the main looper (and lets the app's own threads work) until a condition holds, for up to
     * about 30 s: a deal at the default animation speed alone takes about 10 s here.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Every view of the type under root, root included, depth first. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }

    /** The first button of the given kind under root. */
    public static LabelButton button(View root, int kind) {
        for (LabelButton b : find(root, LabelButton.class)) if (b.getKind() == kind) return b;
        throw new AssertionError("no button of kind " + kind);
    }

    /** One touch event of the action at (x, y), dispatched to the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger down and up on the view, as the widgets read it. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /** Picks the card up where it lies and lets it go with its corner at (x, y). */
    public static void drag(TileView card, float x, float y) {
        touch(card, MotionEvent.ACTION_DOWN, card.origin.x, card.origin.y);
        touch(card, MotionEvent.ACTION_MOVE, x, y + GameCore.unitSize);
        touch(card, MotionEvent.ACTION_UP, x, y + GameCore.unitSize);
    }

    /** A swipe down over the table, left of the cards: short passes, long takes; between games it deals. */
    public static void swipe(GameTableView table, int length) {
        float x = GameCore.tableLeft + GameCore.unitSize;
        float y = GameCore.tableTop + GameCore.unitSize * 3;
        touch(table, MotionEvent.ACTION_DOWN, x, y);
        touch(table, MotionEvent.ACTION_UP, x, y + length);
    }

    /** A 16x16 PNG of one colour, as a peer's photo. */
    public static byte[] png(int argb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }
}
