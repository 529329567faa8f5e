package app.lobby;

import static app.fenlelia.TestSupport.button;
import static app.fenlelia.TestSupport.drag;
import static app.fenlelia.TestSupport.find;
import static app.fenlelia.TestSupport.png;
import static app.fenlelia.TestSupport.swipe;
import static app.fenlelia.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.widget.TextView;

import app.fenlelia.GameCore;
import app.fenlelia.GameTableView;
import app.fenlelia.HandLayout;
import app.fenlelia.MainActivity;
import app.fenlelia.TestSupport;
import app.fenlelia.TileView;
import app.fenlelia.game.card.AutoPlayer;
import app.fenlelia.game.widget.BorderedEditText;
import app.fenlelia.game.widget.IconButton;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.popup.AudioChatView;
import app.fenlelia.popup.InfoDialog;
import app.fenlelia.popup.MainMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Wi-Fi play (connection kind 15, LobbyView2): this app (the user Ann) in Robolectric, and the
 * other phones as scripted peers (WifiPeer) over real sockets on 127.0.0.1. Robolectric's
 * NsdManager stands for service discovery: the test hands the found and resolved services to the
 * app's own listeners, as the network would. Cards are named by index: rank index / 4 (0 = six ..
 * 8 = ace), suit index % 4.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WifiPlayTest {

    private static final String TYPE = "_http._tcp.";
    private static final int RED = 0xffd02020, BLUE = 0xff2040d0, GREEN = 0xff20a020, GOLD = 0xffd0b020;

    private final List<WifiPeer> peers = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private volatile boolean stopped = false;
    private MainActivity activity;

    @After
    public void stopAll() throws IOException {
        stopped = true;
        if (GameCore.gameTable instanceof RemoteGameLink) GameCore.gameTable.onIdle();
        if (GameCore.gameTable != null && GameCore.gameTable.startDialog != null) GameCore.gameTable.startDialog.onClose();
        for (WifiPeer p : peers) p.close();
        for (ServerSocket s : servers) s.close();
        GameCore.closeSockets(3);
    }

    /** The menu's Wi-Fi opens the lobby, which advertises this table and lists the others found. */
    @Test
    public void advertisesItsTableAndListsTheTablesOfOthers() throws Exception {
        launch();
        LobbyView2 lobby = openLobby();
        // Another phone reaches the advertised table.
        WifiPeer.join(advertisedPort(), png(BLUE)).close();
        // The app's own advertisement comes back from the network too, and is left out.
        announce(service("fenlelia_Bob"), service("fenlelia_Ann"), service("fenlelia_Cid"));
        TestSupport.waitFor(() -> texts(lobby).size() == 2);
        assertEquals(List.of("Bob", "Cid"), texts(lobby));
    }

    /** Picking a table asks its host; a refusal shows "Rejected", a new try is seated and takes the host's options. */
    @Test
    public void joinsAPickedTableAfterARefusal() throws Exception {
        launch();
        LobbyView2 lobby = openLobby();
        ServerSocket bobsTable = server();
        announce(service("fenlelia_Bob"));

        WifiPeer bob = joinFromTheList(lobby, bobsTable);
        assertEquals("join_0Ann", bob.await("join_"));
        bob.send("join_0_");
        TestSupport.waitFor(() -> LocalizedStrings.getText(59).equals(ShadowToast.getTextOfLatestToast()));

        WifiPeer bob2 = joinFromTheList(lobby, bobsTable);
        assertEquals("join_0Ann", bob2.await("join_"));
        // The host's phone sends the table and its photo request at once.
        bob2.send("stol_2_Bob_Ann_");
        bob2.send("foto_");
        assertEquals(RED, photoColor(bob2.awaitBytes("foto_"), 5));
        TestSupport.waitFor(() -> texts(lobby).toString().contains("1 - Bob\r\n2 - Ann\r\n"));
        // The host's options are taken and confirmed.
        bob2.send("game_0_1_");
        assertEquals("conf_", bob2.await("conf_"));
        TestSupport.waitFor(() -> GameCore.gameType == 1 && find(lobby, LabelButton.class).stream().anyMatch(b -> b.getKind() == 17));
    }

    /** A join opens the host's dialog: No refuses the phone, Yes seats it at the table. */
    @Test
    public void hostAcceptsOrRefusesAJoin() throws Exception {
        launch();
        LobbyView2 lobby = openLobby();
        int port = advertisedPort();

        WifiPeer bob = askToJoin(port, "join_1Bob");
        assertEquals("Bob  " + LocalizedStrings.getText(57), texts(GameCore.gameTable.messageDialog).get(0));
        tap(button(GameCore.gameTable.messageDialog, 58));
        assertEquals("join_0_", bob.await("join_"));

        WifiPeer bob2 = askToJoin(port, "join_1Bob");
        tap(button(GameCore.gameTable.messageDialog, 51));
        assertEquals("stol_2_Ann_Bob_", bob2.await("stol_"));
        assertEquals("foto_", bob2.await("foto_"));
        assertEquals("game_0_0_", bob2.await("game_"));
        TestSupport.waitFor(() -> texts(lobby).toString().contains("1 - Ann\r\n2 - Bob\r\n"));
    }

    /** The host's options reach both partners, and Start deals one deck with each on its seat. */
    @Test
    public void hostsOptionsAndStartReachThePartners() throws Exception {
        WifiPeer[] both = hostWithBobAndCid();
        WifiPeer bob = both[0], cid = both[1];
        LobbyView2 lobby = (LobbyView2) GameCore.gameTable.startDialog;

        tap(button(lobby, 16));
        assertEquals("game_0_1_", bob.await("game_0_1"));
        assertEquals("game_0_1_", cid.await("game_0_1"));

        tap(button(lobby, 3));
        String toBob = bob.await("play_"), toCid = cid.await("play_");
        assertTrue(toBob, toBob.matches("play_3_1_0_0_\\d{72}_0Ann__1Bob_0Cid"));
        assertEquals("play_4_" + toBob.substring(7), toCid);
        String deck = toBob.split("_")[5];

        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne && !GameCore.gameTable.busy && dealt());
        GameTableView table = GameCore.gameTable;
        assertEquals(1, GameCore.gameType);
        // The deal goes round from seat 1: one card each to seats 1, 3 and 4, six times.
        assertHand(GameCore.player1, deck, 0, 3, 6, 9, 12, 15);
        assertHand(GameCore.player3, deck, 1, 4, 7, 10, 13, 16);
        assertHand(GameCore.player4, deck, 2, 5, 8, 11, 14, 17);
        assertEquals(18, GameCore.deckPile.getCount());
        assertEquals("Ann", table.bottomPanel.getLabelText());
        assertEquals("Bob", table.topPanel.getLabelText());
        assertEquals("Cid", table.rightPanel.getLabelText());
        // Photos: the partners' on their seats here, and this user's sent to both of them.
        TestSupport.waitFor(() -> color(table.topPanel.getIconBitmap()) == BLUE && color(table.rightPanel.getIconBitmap()) == GREEN);
        assertEquals(RED, photoColor(bob.awaitBytes("foto_1_"), 7));
        assertEquals(GREEN, photoColor(bob.awaitBytes("foto_4_"), 7));
        assertEquals(RED, photoColor(cid.awaitBytes("foto_1_"), 7));
        assertEquals(BLUE, photoColor(cid.awaitBytes("foto_3_"), 7));

        // The first move goes to both; Bob takes, which Cid hears through this table; both add nothing.
        waitForYourTurn();
        TileView attack = GameCore.player1.getCard(0);
        drag(attack, GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        assertEquals("move_1_" + attack.cardIndex + "_", bob.await("move_"));
        assertEquals("move_1_" + attack.cardIndex + "_", cid.await("move_"));
        bob.send("take_1_1_");
        assertEquals("take_1_1_", cid.await("take_"));
        TestSupport.waitFor(() -> GameCore.cardsToAdd > 0 && GameCore.attackerSeat == 1 && cardsTakeTouches());
        swipe(GameCore.gameTable, GameCore.unitSize / 2);
        assertEquals("nadd_1_1_", bob.await("nadd_"));
        assertEquals("nadd_1_1_", cid.await("nadd_"));
        TestSupport.waitFor(() -> GameCore.attackerSeat == 4 && cardsTakeTouches());
        cid.send("nadd_1_1_");
        assertEquals("nadd_1_1_", bob.await("nadd_"));
        TestSupport.waitFor(() -> holds(GameCore.player3, attack.cardIndex));
    }

    /**
     * Seated at Bob's table (seat 3, Passing): his moves show on this table and this user's
     * touches reach him: attack, transfer, cover, add, pass, take. Then his next game.
     */
    @Test
    public void movesOnOneTableAreShownOnTheOther() throws Exception {
        launch();
        LobbyView2 lobby = openLobby();
        ServerSocket bobsTable = server();
        announce(service("fenlelia_Bob"));
        WifiPeer bob = joinFromTheList(lobby, bobsTable);
        bob.await("join_");
        bob.send("stol_2_Bob_Ann_");
        bob.send("foto_");
        bob.await("foto_");
        // Bob (seat 1) gets 0 4 8 13 10 20 and Ann (seat 3) 1 5 9 12 16 22; the ace 35 is trump.
        bob.send("play_3_" + deck("1_0_0_", 0, 1, 4, 5, 8, 9, 13, 12, 10, 16, 20, 22) + "_1Bob__0Ann_");
        assertEquals("over_", bob.await("over_"));
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatThree);
        GameTableView table = GameCore.gameTable;
        assertEquals("foto_", bob.await("foto_"));
        bob.sendPhoto("foto_1_");
        bob.await("foto_");
        bob.send("foto_");
        TestSupport.waitFor(() -> !table.busy && dealt());
        assertHand(GameCore.player1, 0, 4, 8, 10, 13, 20);
        assertHand(GameCore.player3, 1, 5, 9, 12, 16, 22);
        assertEquals("Bob", table.bottomPanel.getLabelText());
        assertEquals("Ann", table.topPanel.getLabelText());
        TestSupport.waitFor(() -> color(table.bottomPanel.getIconBitmap()) == BLUE);

        // Bob attacks with a six; Ann passes it on with her six, and Bob covers both.
        bob.send("move_1_0_");
        TestSupport.waitFor(() -> onTable(0));
        waitForYourTurn();
        drag(card(GameCore.player3, 1), GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        assertEquals("pere_3_1_", bob.await("pere_"));
        TestSupport.waitFor(() -> onTable(0, -1, 1) && cardsTakeTouches());
        bob.send("aper_1_4_1_");
        TestSupport.waitFor(() -> onTable(0, 4, 1) && cardsTakeTouches());
        bob.send("aper_1_13_3_");
        TestSupport.waitFor(() -> onTable(0, 4, 1, 13));
        // Ann adds a nine, Bob covers it, and Ann passes.
        waitForYourTurn();
        drag(card(GameCore.player3, 12), GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        assertEquals("move_3_12_", bob.await("move_"));
        TestSupport.waitFor(() -> onTable(0, 4, 1, 13, 12) && cardsTakeTouches());
        bob.send("aper_1_20_5_");
        TestSupport.waitFor(() -> onTable(0, 4, 1, 13, 12, 20));
        waitForYourTurn();
        swipe(GameCore.gameTable, GameCore.unitSize / 2);
        assertEquals("nmov_1_1_", bob.await("nmov_"));
        // The redeal: Bob, who beat off, attacks; Ann takes, Bob adds the other eight.
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() == 0 && GameCore.player1.getCount() == 6 && GameCore.attackerSeat == 1 && cardsTakeTouches());
        bob.send("move_1_8_");
        TestSupport.waitFor(() -> onTable(8));
        waitForYourTurn();
        swipe(GameCore.gameTable, GameCore.unitSize * 2);
        assertEquals("take_1_1_", bob.await("take_"));
        // Bob may add once his table has taken in the take, as this one has.
        TestSupport.waitFor(() -> GameCore.cardsToAdd > 0 && cardsTakeTouches());
        bob.send("addd_1_10_");
        TestSupport.waitFor(() -> onTable(8, 10) && cardsTakeTouches());
        bob.send("nadd_1_1_");
        TestSupport.waitFor(() -> holds(GameCore.player3, 8) && holds(GameCore.player3, 10));
        // The redeal is over once the next round's roles are chosen (which clears the taker's mark).
        TestSupport.waitFor(() -> GameCore.player1.getCount() == 6 && GameCore.takerSeat == 0);

        // Bob's next game: this table answers and deals his new deck.
        bob.send("play_3_" + deck("0_0_0_", 35, 34, 33, 32, 31, 30, 29, 28, 27, 26, 25, 24) + "_1Bob__0Ann_");
        assertEquals("over_", bob.await("over_"));
        TestSupport.waitFor(() -> GameCore.gameTable != table && GameCore.gameTable instanceof PlayerSeatThree);
        bob.send("foto_");
        TestSupport.waitFor(() -> !GameCore.gameTable.busy && dealt());
        assertHand(GameCore.player3, 34, 32, 30, 28, 26, 24);
        assertEquals(0, GameCore.gameType);
    }

    /**
     * At the table with Bob and Cid: Bob's text reaches this user and Cid, this user's voice
     * reaches both and Bob's reaches this user, and when Cid leaves the game stops and the next
     * one starts with Bob.
     */
    @Test
    public void chatAndAPartnerLeaving() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WifiPeer[] both = hostWithBobAndCid();
        WifiPeer bob = both[0], cid = both[1];
        tap(button((LobbyView2) GameCore.gameTable.startDialog, 3));
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne && !GameCore.gameTable.busy && dealt());
        GameTableView table = GameCore.gameTable;
        cid.await("foto_1_");

        // Text: Bob writes to everybody.
        bob.send("chat_3_0_Hello all");
        TestSupport.waitFor(() -> ("Bob:\r\n\r\nHello all").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cid.await("chat_").startsWith("chat_3_0_Hello all"));

        // Voice: this user records (the microphone's file stands for the recording) and sends it to all.
        tap(find(table, IconButton.class).get(1));
        TestSupport.waitFor(() -> table.optionsDialog instanceof AudioChatView);
        Thread.sleep(1500);
        byte[] voice = "voice of Ann, recorded".getBytes("ISO-8859-1");
        Files.write(new File(GameCore.outPath).toPath(), voice);
        tap(button(table.optionsDialog, 38));
        byte[] expected = ("audi_1_0_" + new String(voice, "ISO-8859-1")).getBytes("ISO-8859-1");
        assertArrayEquals(expected, bob.awaitBytes("audi_"));
        assertArrayEquals(expected, cid.awaitBytes("audi_"));
        // Bob's voice to this user is saved where the player plays it from.
        byte[] bobsVoice = "voice of Bob".getBytes("ISO-8859-1");
        bob.send(("audi_3_1_" + new String(bobsVoice, "ISO-8859-1")).getBytes("ISO-8859-1"));
        File heard = new File(GameCore.inPath);
        TestSupport.waitFor(() -> heard.exists() && Arrays.equals(bobsVoice, read(heard)));

        // Cid leaves: the game stops, Bob hears of it, and a tap on the table deals the next game for two.
        cid.close();
        TestSupport.waitFor(() -> table.paused && LocalizedStrings.getText(47).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fish_", bob.await("fish_"));
        swipe(GameCore.gameTable, 0);
        String next = bob.await("play_");
        assertTrue(next, next.matches("play_3_\\d_0_0_\\d{72}_0Ann__1Bob__"));
        TestSupport.waitFor(() -> GameCore.gameTable != table && GameCore.gameTable instanceof PlayerSeatOne && !GameCore.gameTable.busy && dealt());
        assertHand(GameCore.player1, next.split("_")[5], 0, 2, 4, 6, 8, 10);
        assertHand(GameCore.player3, next.split("_")[5], 1, 3, 5, 7, 9, 11);
        assertTrue(!GameCore.player4.active);
        bob.send("chat_3_1_Again");
        TestSupport.waitFor(() -> ("Bob:\r\n\r\nAgain").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Bob leaves the right seat before the start: Cid moves over from the top seat, and his photo with him. */
    @Test
    public void theTopPartnerMovesUpWhenTheRightOneLeaves() throws Exception {
        WifiPeer[] both = hostWithBobAndCid();
        WifiPeer bob = both[0], cid = both[1];
        LobbyView2 lobby = (LobbyView2) GameCore.gameTable.startDialog;
        bob.close();
        // The seat asks Cid for his photo again.
        cid.await("foto_");
        TestSupport.waitFor(() -> texts(lobby).toString().contains("2 - Cid"));
        tap(button(lobby, 3));
        assertTrue(cid.await("play_").startsWith("play_3_"));
        // The game starts, with Cid's photo at his new seat.
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne && color(GameCore.gameTable.topPanel.getIconBitmap()) == GREEN);
        waitForYourTurn();
    }

    /** Cid leaves the top seat before the start: Dan moves up from the left seat, and his photo with him. */
    @Test
    public void theLeftPartnerMovesUpWhenTheTopOneLeaves() throws Exception {
        WifiPeer cid = hostWithBobAndCid()[1];
        LobbyView2 lobby = (LobbyView2) GameCore.gameTable.startDialog;
        WifiPeer dan = askToJoin(advertisedPort(), "join_0Dan", GOLD);
        tap(button(GameCore.gameTable.messageDialog, 51));
        dan.await("game_");
        cid.close();
        dan.await("foto_");
        TestSupport.waitFor(() -> texts(lobby).toString().contains("3 - Dan"));
        tap(button(lobby, 3));
        assertTrue(dan.await("play_").startsWith("play_4_"));
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne && color(GameCore.gameTable.rightPanel.getIconBitmap()) == GOLD);
        waitForYourTurn();
    }

    /** Back leaves the lobby: the table is no longer advertised, and the seated phone is let go. */
    @Test
    public void leavingTheLobbyWithdrawsTheTable() throws Exception {
        launch();
        openLobby();
        WifiPeer bob = askToJoin(advertisedPort(), "join_1Bob");
        tap(button(GameCore.gameTable.messageDialog, 51));
        bob.await("foto_");
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog == null);
        activity.onBackPressed();
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog == null);
        assertNull(nsd().getRegistrationListener(service("fenlelia_Ann")));
        TestSupport.waitFor(bob::closed);
        // the lobby's thread may drop the last listener between two looks: look once
        TestSupport.waitFor(() -> {
            List<NsdManager.DiscoveryListener> listening = nsd().getDiscoveryListeners(TYPE);
            return listening == null || listening.isEmpty();
        });
    }

    // ---- the user's steps ----

    private void launch() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
            .putString("G.server", "127.0.0.1:9")
            .putString("G.name", "Ann")
            .putInt("G.gender", 0)
            .putInt("G.anim", 50)
            .commit();
        c.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        Files.write(new File(c.getFilesDir(), "foto.png").toPath(), png(RED));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer && !GameCore.gameTable.busy);
    }

    /** The table's options button, Wi-Fi in the menu, Play. */
    private LobbyView2 openLobby() throws Exception {
        tap(find(GameCore.gameTable, IconButton.class).get(0));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof MainMenu);
        MainMenu menu = (MainMenu) GameCore.gameTable.optionsDialog;
        LabelButton connection = null;
        for (LabelButton b : find(menu, LabelButton.class)) if (b.getKind() >= 12 && b.getKind() <= 15) connection = b;
        while (connection.getKind() != 15) tap(connection);
        List<LabelButton> buttons = find(menu, LabelButton.class);
        tap(buttons.get(buttons.size() - 1));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof LobbyView2);
        return (LobbyView2) GameCore.gameTable.startDialog;
    }

    /** Taps the table in the lobby's list, then connect, and lets the network resolve it. */
    private WifiPeer joinFromTheList(LobbyView2 lobby, ServerSocket table) throws Exception {
        NsdServiceInfo found = service("fenlelia_Bob");
        TestSupport.waitFor(() -> texts(lobby).contains("Bob"));
        for (TextView t : find(lobby, TextView.class)) if (t.getText().toString().equals("Bob")) t.performClick();
        // The table is seen in this round of discovery too, so connect finds it however the rounds fall.
        List<NsdManager.DiscoveryListener> listening = nsd().getDiscoveryListeners(TYPE);
        if (listening != null) for (NsdManager.DiscoveryListener l : listening) l.onServiceFound(found);
        tap(button(lobby, 52));
        TestSupport.waitFor(() -> nsd().getResolveListeners(found) != null);
        NsdServiceInfo resolved = service("fenlelia_Bob");
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(table.getLocalPort());
        nsd().getResolveListeners(found).get(0).onServiceResolved(resolved);
        WifiPeer peer = WifiPeer.host(table, png(BLUE));
        peers.add(peer);
        return peer;
    }

    /** A phone connects to this app's table and asks to join; the host's dialog opens. */
    private WifiPeer askToJoin(int port, String join) throws Exception {
        return askToJoin(port, join, BLUE);
    }

    private WifiPeer askToJoin(int port, String join, int photo) throws Exception {
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog == null);
        WifiPeer peer = WifiPeer.join(port, png(photo));
        peers.add(peer);
        peer.send(join);
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog instanceof InfoDialog);
        return peer;
    }

    /** This app hosts, and Bob (seat 3) and then Cid (seat 4) are let in. */
    private WifiPeer[] hostWithBobAndCid() throws Exception {
        launch();
        LobbyView2 lobby = openLobby();
        int port = advertisedPort();
        WifiPeer bob = askToJoin(port, "join_1Bob", BLUE);
        tap(button(GameCore.gameTable.messageDialog, 51));
        bob.await("game_");
        WifiPeer cid = askToJoin(port, "join_0Cid", GREEN);
        tap(button(GameCore.gameTable.messageDialog, 51));
        assertEquals("stol_3_Ann_Bob_Cid_", cid.await("stol_"));
        assertEquals("stol_3_Ann_Bob_Cid_", bob.await("stol_"));
        cid.await("game_");
        TestSupport.waitFor(() -> texts(lobby).toString().contains("3 - Cid"));
        return new WifiPeer[] {bob, cid};
    }

    // ---- the network ----

    private ServerSocket server() throws IOException {
        ServerSocket s = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        servers.add(s);
        return s;
    }

    private static NsdServiceInfo service(String name) {
        NsdServiceInfo s = new NsdServiceInfo();
        s.setServiceName(name);
        s.setServiceType(TYPE);
        return s;
    }

    /** The port of the table this app advertises as "fenlelia_Ann". */
    private static int advertisedPort() throws Exception {
        NsdServiceInfo own = service("fenlelia_Ann");
        TestSupport.waitFor(() -> nsd().getRegistrationListener(own) != null);
        return nsd().getRegisteredServiceInfo(nsd().getRegistrationListener(own)).getPort();
    }

    /** Each round of discovery the app starts finds these services, as it would on the network. */
    private void announce(NsdServiceInfo... services) {
        Thread t = new Thread(() -> {
            Set<NsdManager.DiscoveryListener> told = new HashSet<>();
            while (!stopped) {
                try {
                    // The shadow's lists are not made for other threads: a read that meets a change is retried.
                    List<NsdManager.DiscoveryListener> listening = nsd().getDiscoveryListeners(TYPE);
                    if (listening != null) {
                        for (NsdManager.DiscoveryListener l : listening) {
                            if (told.add(l)) for (NsdServiceInfo s : services) l.onServiceFound(s);
                        }
                    }
                } catch (RuntimeException e) {
                    System.out.println("announce: " + e);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static ShadowNsdManager nsd() {
        return shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
    }

    /** A deck code: the kind fields, the given cards dealt first, then the rest, the ace 35 last (trump). */
    private static String deck(String kind, int... first) {
        StringBuilder code = new StringBuilder(kind);
        List<Integer> rest = new ArrayList<>();
        for (int c = 0; c < 36; c++) rest.add(c);
        for (int c : first) {
            code.append(String.format("%02d", c));
            rest.remove(Integer.valueOf(c));
        }
        rest.remove(Integer.valueOf(35));
        for (int c : rest) code.append(String.format("%02d", c));
        return first[0] == 35 ? code.toString() : code.append("35").toString();
    }

    // ---- the table ----

    private static boolean dealt() {
        return GameCore.player1.getCount() == 6 && GameCore.player3.getCount() == 6;
    }

    private static void waitForYourTurn() throws InterruptedException {
        TestSupport.waitFor(() -> GameCore.gameTable.myTurn && cardsTakeTouches() && !GameCore.gameTable.busy);
    }

    /** The table's gate for card touches (what TileView reads as "dragging"). */
    private static boolean cardsTakeTouches() {
        try {
            Field f = GameTableView.class.getDeclaredField("moveGateOpen");
            f.setAccessible(true);
            return f.getBoolean(GameCore.gameTable);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The table slots from 0 hold these cards (-1 for an empty slot), and nothing lies after them. */
    private static boolean onTable(int... cards) {
        for (int i = 0; i < 12; i++) {
            TileView t = GameCore.tablePile.getEntry(i);
            int want = i < cards.length ? cards[i] : -1;
            if ((t == null ? -1 : t.cardIndex) != want) return false;
        }
        return true;
    }

    private static boolean holds(HandLayout hand, int index) {
        for (int i = 0; i < hand.getCount(); i++) if (hand.getCard(i).cardIndex == index) return true;
        return false;
    }

    private static TileView card(HandLayout hand, int index) {
        for (int i = 0; i < hand.getCount(); i++) if (hand.getCard(i).cardIndex == index) return hand.getCard(i);
        throw new AssertionError("no card " + index);
    }

    private static void assertHand(HandLayout hand, int... cards) {
        int[] held = new int[hand.getCount()];
        for (int i = 0; i < held.length; i++) held[i] = hand.getCard(i).cardIndex;
        Arrays.sort(held);
        int[] expected = cards.clone();
        Arrays.sort(expected);
        assertEquals(Arrays.toString(expected), Arrays.toString(held));
    }

    /** The hand holds the deck code's entries at these places. */
    private static void assertHand(HandLayout hand, String deck, int... places) {
        int[] cards = new int[places.length];
        for (int i = 0; i < places.length; i++) cards[i] = Integer.parseInt(deck.substring(places[i] * 2, places[i] * 2 + 2));
        assertHand(hand, cards);
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** The colour in the middle of the PNG photo that starts at this byte of a packet. */
    private static int photoColor(byte[] packet, int from) throws IOException {
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(packet, from, packet.length - from));
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static int color(Bitmap b) {
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    // ---- views and touches ----

    private static List<String> texts(View root) {
        List<String> t = new ArrayList<>();
        for (TextView v : find(root, TextView.class)) if (!(v instanceof BorderedEditText)) t.add(v.getText().toString());
        return t;
    }
}
