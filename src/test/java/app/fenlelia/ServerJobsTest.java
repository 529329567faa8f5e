package app.fenlelia;

import static app.fenlelia.TestSupport.button;
import static app.fenlelia.TestSupport.drag;
import static app.fenlelia.TestSupport.find;
import static app.fenlelia.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import app.fenlelia.game.card.AutoPlayer;
import app.fenlelia.game.card.GameView;
import app.fenlelia.game.widget.BorderedEditText;
import app.fenlelia.game.widget.IconButton;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.game.widget.SnapScrollView;
import app.fenlelia.popup.AboutPanel;
import app.fenlelia.popup.AdLinkView;
import app.fenlelia.popup.GalleryView;
import app.fenlelia.popup.MainMenu;
import app.fenlelia.popup.ScoreCard;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the game's server, each against the stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private GameServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void newProcess() {
        // the ads setting lives in a static that only a reply sets; each test starts as a new process
        GameCore.adSetting = "";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // The computer's moves run on threads of their own; a paused table starts no more.
        if (GameCore.gameTable != null) GameCore.gameTable.paused = true;
    }

    /**
     * Starts the stand-in, points the app at it through its "G.server" setting and launches the
     * app, with the fastest animation setting.
     */
    private void launch(String name, String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of("--http-port", "0", "--lobby-port", "0"));
        args.addAll(List.of(options));
        server = TestSupport.startServer(args.toArray(new String[0]));
        prefs().edit().putString("G.server", "127.0.0.1:" + server.httpPort()).putString("G.name", name).putInt("G.anim", 50).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer && !GameCore.gameTable.busy);
    }

    /** The setting of a game of two. */
    private static void twoPlayers() {
        prefs().edit().putInt("G.igrokov", 2).commit();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void startupReportTakesInTheReplyAndScoreCardShowsTheBestList() throws Exception {
        // 15 wins in 30 easy classic games: the report carries 50 for that result
        prefs().edit().putInt("G.cla1g", 30).putInt("G.cla1w", 15).commit();
        launch("Ann", "--lobby-host", "127.0.0.2", "--ads", "plain");
        TestSupport.waitFor(() -> prefs().contains("best"));
        GameServer.Report log = server.reports().stream().filter(r -> r.context().equals("log")).findFirst().get();
        assertEquals("Ann^50^0^0^0^0^0^0^0^", log.message());
        assertEquals("127.0.0.2", GameCore.serverHost);
        assertEquals("127.0.0.1:" + server.httpPort(), GameCore.mirrorHost);
        assertEquals("plain", GameCore.adSetting);
        assertEquals(0, prefs().getInt("G.upgrade", -1));

        // the menu's Play opens the start panel, whose Statistics button opens the score card
        tap(find(GameCore.gameTable, IconButton.class).get(0));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof MainMenu);
        tap(play(GameCore.gameTable.optionsDialog));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof GameView);
        tap(button(GameCore.gameTable.startDialog, 41));
        TestSupport.waitFor(() -> GameCore.gameTable.scoreDialog instanceof ScoreCard);
        List<String> text = drawnText(GameCore.gameTable.scoreDialog);
        int row = text.lastIndexOf("Ann");
        assertTrue(text.toString(), row > 0);
        assertEquals("50 %", text.get(row + 1));
        // a stored list with the Classic bests only: Passing shows none of them
        activity.onBackPressed();
        TestSupport.waitFor(() -> GameCore.gameTable.scoreDialog == null);
        prefs().edit().putString("best", "Bob^40^Cid^30^Dan^20^Eve^10").commit();
        tap(button(GameCore.gameTable.startDialog, 41));
        TestSupport.waitFor(() -> GameCore.gameTable.scoreDialog instanceof ScoreCard);
        assertTrue(drawnText(GameCore.gameTable.scoreDialog).contains("Bob"));
        tap(find(GameCore.gameTable.scoreDialog, LabelButton.class).get(0));
        text = drawnText(GameCore.gameTable.scoreDialog);
        assertFalse(text.toString(), text.contains("Bob") || text.contains("40 %"));

        // the hosts are saved with the other settings when the app stops
        controller.pause().stop();
        assertEquals("127.0.0.2", prefs().getString("G.servDs", ""));
        assertEquals("127.0.0.1:" + server.httpPort(), prefs().getString("G.server", ""));
    }

    @Test
    public void upgradePromptTakesThePlaceOfEveryNewGameAndOpensTheStorePage() throws Exception {
        twoPlayers();
        launch("Ann", "--version", "2");
        TestSupport.waitFor(() -> prefs().getInt("G.upgrade", 0) == 1);
        // a tap on the table after the game shows the prompt instead of dealing a new game
        winTheGame();
        float x = (GameCore.tableLeft + GameCore.tableRight) / 2f, y = (GameCore.tableTop + GameCore.tableBottom) / 2f;
        tapAt(GameCore.gameTable, x, y, y);
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog instanceof AdLinkView);
        tap(button(GameCore.gameTable.promoDialog, 25));
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog == null);
        assertEquals(0, GameCore.player1.getCount());
        // so does the menu's Play, instead of the start panel
        tap(find(GameCore.gameTable, IconButton.class).get(0));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof MainMenu);
        tap(play(GameCore.gameTable.optionsDialog));
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog instanceof AdLinkView);
        assertNull(GameCore.gameTable.startDialog);

        tap(button(GameCore.gameTable.promoDialog, 22));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.fenlelia", store.getDataString());
        TestSupport.waitFor(() -> server.reports().stream().anyMatch(r -> r.context().equals("link")));
    }

    @Test
    public void feedbackIsThankedOrAnsweredWithTheErrorMessage() throws Exception {
        launch("Ann");
        tap(find(GameCore.gameTable, IconButton.class).get(0));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof MainMenu);
        tap(button(GameCore.gameTable.optionsDialog, 5));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof AboutPanel);
        BorderedEditText field = find(GameCore.gameTable.startDialog, BorderedEditText.class).get(0);
        field.setText("Nice game & cards, 100%");
        tap(button(GameCore.gameTable.startDialog, 33));
        TestSupport.waitFor(() -> ShadowToast.showedToast(LocalizedStrings.getText(26)));
        assertEquals("", field.readText());
        GameServer.Report feed = server.reports().stream().filter(r -> r.context().equals("feed")).findFirst().get();
        assertEquals("Nice game & cards, 100%", feed.note());

        server.stop();
        field.setText("Anyone there?");
        tap(button(GameCore.gameTable.startDialog, 33));
        TestSupport.waitFor(() -> LocalizedStrings.getText(27).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anyone there?", field.readText());
    }

    @Test
    public void errorDebugAndExceptionReportsReachTheServer() throws Exception {
        launch("Ann");
        GameCore.reportError("H_L", "index 7 & up");
        GameCore.logDebug("A_Sb", "zero-size bitmap");
        GameCore.reportException("G_NG1", "da_1_0 ü");
        List<String> sent = List.of("err H_L index 7 & up", "dbg A_Sb zero-size bitmap", "exc G_NG1 da_1_0 ü");
        TestSupport.waitFor(() -> server.reports().stream().map(r -> r.context() + " " + r.note() + " " + r.message()).toList().containsAll(sent));
        // the new game's mode toast may come after it: the error toast need not be the latest
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(LocalizedStrings.getText(27)));
    }

    @Test
    @Config(qualifiers = "ru-rRU-w360dp-h640dp-xhdpi")
    public void wonGameOpensTheGalleryWhenTheServerHasOne() throws Exception {
        File files = temp.newFolder("files");
        new File(files, "gallery").mkdirs();
        for (int i = 1; i <= 101; i++) writeImage(new File(files, String.format("gallery/%03d.jpg", i)));
        twoPlayers();
        launch("Ann", "--files", files.getPath());
        winTheGame();
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog instanceof GalleryView);
        // the items near the shown one load their pictures from the server
        TestSupport.waitFor(() -> find(GameCore.gameTable.promoDialog, ImageView.class).stream().anyMatch(v -> v.getDrawable() != null));
        // pictures that arrive after the panel closed are not kept: here the server answers only then
        GalleryView gallery = (GalleryView) GameCore.gameTable.promoDialog;
        SnapScrollView scroll = find(gallery, SnapScrollView.class).get(0);
        int length = scroll.getChildAt(0).getWidth();
        try (ServerSocket late = server.tls().getServerSocketFactory().createServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            late.setSoTimeout(5000);
            GameCore.mirrorHost = "127.0.0.1:" + late.getLocalPort();
            // a quarter of the list away: five items to load
            scroll.scrollTo(scroll.getScrollX() < length / 2 ? length * 3 / 4 : length / 4, 0);
            // the scroller reports where it settled once it has been still for a while
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            activity.onBackPressed();
            for (int k = 0; k < 5; k++) {
                try (Socket s = late.accept()) {
                    s.getInputStream().read(new byte[1024]);
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                    s.getOutputStream().write(TestSupport.png(0xff336699));
                }
            }
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (ImageView v : find(gallery, ImageView.class)) {
            assertTrue(v.getDrawable() == null || ((BitmapDrawable) v.getDrawable()).getBitmap().isRecycled());
        }
    }

    @Test
    public void wonGameShowsThePromoWithItsImageTextAndLink() throws Exception {
        File files = temp.newFolder("files");
        new File(files, "adv").mkdirs();
        writeImage(new File(files, "adv/promo.png"));
        int port = freePort();
        twoPlayers();
        launch("Ann", "--http-port", String.valueOf(port), "--files", files.getPath(), "--promo",
            "[mess]0[/mess][img]https://127.0.0.1:" + port + "/adv/promo.png[/img][link]https://example.org/cards[/link][text]New decks^Try them[/text]");
        // the startup reply already carries the promo: it is shown once the table is free
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog instanceof AdLinkView);
        tap(button(GameCore.gameTable.promoDialog, 25));
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog == null);

        winTheGame();
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog instanceof AdLinkView);
        AdLinkView promo = (AdLinkView) GameCore.gameTable.promoDialog;
        assertEquals("New decks\r\nTry them\r\n", find(promo, TextView.class).get(0).getText().toString());
        assertTrue(drawnBitmapSizes(promo).contains(8));
        tap(button(promo, 22));
        assertEquals("https://example.org/cards", shadowOf(activity).getNextStartedActivity().getDataString());
        TestSupport.waitFor(() -> server.reports().stream().anyMatch(r -> r.context().equals("link") && r.message().equals("example.org/cards")));
    }

    @Test
    public void wonGameShowsTheAdMobBannerWhenTheAdsSettingSaysSo() throws Exception {
        twoPlayers();
        launch("Ann", "--ads", "adMob1");
        // the startup reply's ads setting shows the banner once the table is free
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog instanceof AdLinkView);
        assertEquals(1, find(GameCore.gameTable.promoDialog, AdView.class).size());
        activity.onBackPressed();
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog == null);

        winTheGame();
        TestSupport.waitFor(() -> GameCore.gameTable.promoDialog instanceof AdLinkView);
        assertEquals(1, find(GameCore.gameTable.promoDialog, AdView.class).size());
        TestSupport.waitFor(() -> server.reports().stream().filter(r -> r.context().equals("AD") && r.note().equals("r_am_OK")).count() == 2);
    }

    /**
     * Wins the first game from its last card: a whole game against the computer takes about a
     * minute and is not always won, so the deck is taken as played out and all but one of the
     * player's cards as gone. The player (seat 1, the first attacker) then plays that card, as a
     * user would, and the table ends the game. Needs a game of two (see twoPlayers).
     */
    private void winTheGame() throws Exception {
        GameTableView table = GameCore.gameTable;
        TestSupport.waitFor(() -> GameCore.attackerSeat == 1 && table.moveGateOpen && !table.busy);
        GameCore.deckPile.clear();
        while (GameCore.player1.getCount() > 1) GameCore.player1.removeCard(GameCore.player1.getCard(1));
        TileView card = GameCore.player1.getCard(0);
        drag(card, card.origin.x, card.origin.y - 4 * GameCore.unitSize);
        // with no card left the turn moves on by itself, and the game ends
        TestSupport.waitFor(() -> table.paused);
    }

    private static void tapAt(View view, float x, float y, float upY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, upY, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sizes of the bitmaps a view draws. */
    static List<Integer> drawnBitmapSizes(View view) {
        List<Integer> sizes = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                sizes.add(bitmap.getWidth());
            }
        };
        view.draw(canvas);
        return sizes;
    }

    private static void writeImage(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static List<String> drawnText(View view) {
        List<String> text = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.add(s);
            }
        };
        view.draw(canvas);
        return text;
    }

    /** The menu's Play button: the last button of kind 3 (the counters' arrows come first). */
    static LabelButton play(View menu) {
        List<LabelButton> threes = new ArrayList<>();
        for (LabelButton b : find(menu, LabelButton.class)) if (b.getKind() == 3) threes.add(b);
        return threes.get(threes.size() - 1);
    }
}
