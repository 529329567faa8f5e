package app.lobby;

import static app.fenlelia.TestSupport.button;
import static app.fenlelia.TestSupport.find;
import static app.fenlelia.TestSupport.png;
import static app.fenlelia.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import app.fenlelia.game.widget.SpinnerView;
import app.fenlelia.popup.AudioChatView;
import app.fenlelia.popup.InfoDialog;
import app.fenlelia.popup.MainMenu;

import gameserver.GameServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Online play: this app (the user Ann) in Robolectric and scripted devices (LobbyPeer) meet
 * through the stand-in lobby and relay, found through the app's "G.servDs" setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlinePlayTest {

    /**
     * Ann's photo is RED (written to foto.png in launch) and every peer's is BLUE, so a centre
     * pixel of 0xffd02020 or 0xff2040d0 tells whose photo arrived where.
     */
    private static final byte[] RED = png(0xffd02020), BLUE = png(0xff2040d0);

    private GameServer server;
    /**
     * Every peer made by peer() lands here so that stopAll closes its socket even when a test
     * fails midway.
     */
    private final List<LobbyPeer> peers = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void startServer() throws IOException {
        // The HTTP port is read back through server.httpPort() in launch, while the lobby must sit
        // on GameServer.LOBBY_PORT because LobbyPeer's constructor connects there.
        server = TestSupport.startServer("--http-port", "0", "--lobby-port", String.valueOf(GameServer.LOBBY_PORT));
    }

    @After
    public void stopAll() throws IOException {
        // A remote table is idled and an open lobby dialog closed before the peers and server go
        // down; serverSocket is a static field, so it is cleared so that the next test does not
        // find this one's socket.
        if (GameCore.gameTable instanceof RemoteGameLink) GameCore.gameTable.onIdle();
        if (GameCore.gameTable != null && GameCore.gameTable.startDialog != null) GameCore.gameTable.startDialog.onClose();
        for (LobbyPeer p : peers) p.close();
        server.stop();
        GameCore.serverSocket = null;
    }

    /**
     * Registration is checked from a peer's side: the server's list must hold Ann with the country
     * and key the app sent.
     */
    @Test
    public void internetInTheMenuOpensTheLobbyAndRegistersTheUser() throws Exception {
        launch();
        openLobby();
        LobbyPeer bob = peer("Bob");
        awaitListed(bob, "Ann|" + country() + "|" + GameCore.userKey);
    }

    @Test
    public void aTableIsJoinedWhenItsHostAccepts() throws Exception {
        launch();
        LobbyView lobby = openLobby();
        String ann = GameCore.userKey;
        // Bob comes after the lobby opened: the polled list shows him; Ann picks him and asks
        LobbyPeer bob = peer("Bob");
        awaitListed(bob, "Ann|");
        TestSupport.waitFor(() -> has(lobby, "Bob"));
        text(lobby, "Bob").performClick();
        tap(button(lobby, 52));
        // Ann's ask carries her key, Bob's key, a 0 and her label "Ann (country)"; Bob's reply
        // ends in _0_, after which the app must show string 59 as a toast.
        assertEquals("join_" + ann + "_bobKey_0Ann (" + country() + ")", bob.await("join_"));
        bob.send("join_" + ann + "_bobKey_0_");
        TestSupport.waitFor(() -> LocalizedStrings.getText(59).equals(ShadowToast.getTextOfLatestToast()));

        // Bob asks Ann: her dialog, No, then Yes on his second ask
        bob.send("join_bobKey_" + ann + "_");
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog instanceof InfoDialog);
        assertTrue(has(GameCore.gameTable.messageDialog, "Bob (Narnia)  " + LocalizedStrings.getText(57)));
        tap(button(GameCore.gameTable.messageDialog, 58));
        assertEquals("join_bobKey_" + ann + "_0_", bob.await("join_"));
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog == null);
        bob.send("join_bobKey_" + ann + "_");
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog instanceof InfoDialog);
        tap(button(GameCore.gameTable.messageDialog, 51));
        assertEquals("stol_4_Ann_Bob_", bob.await("stol_"));
        TestSupport.waitFor(() -> find(lobby, TextView.class).stream().anyMatch(t -> t.getText().toString().contains("1 - Ann\r\n2 - Bob\r\n")));
    }

    /**
     * A four-player table: once each guest has seen game_1_1_, button 3 starts the game and sends
     * each guest a play_ packet.
     */
    @Test
    public void theHostsOptionsReachTheOthersAndStartDealsOneDeckToEverySeat() throws Exception {
        launch();
        LobbyView lobby = openLobby();
        List<LobbyPeer> guests = accept(peer("Bob"), peer("Cid"), peer("Dan"));
        tap(button(lobby, 16));   // Classic -> Passing
        tap(button(lobby, 18));   // teams, open with four players
        for (LobbyPeer p : guests) p.await("game_1_1_");
        tap(button(lobby, 3));

        String deck = null;
        for (int seat = 2; seat <= 4; seat++) {
            // The play_ fields are: [1] the guest's own seat, [2..4] the options, [5] the deck,
            // [6..9] the seated names with a digit in front. All guests must get the same deck.
            String[] play = guests.get(seat - 2).await("play_").split("_");
            assertEquals(String.valueOf(seat), play[1]);
            assertEquals("1_1_0_0Ann_1Bob_1Cid_1Dan", play[2] + "_" + play[3] + "_" + play[4] + "_" + play[6] + "_" + play[7] + "_" + play[8] + "_" + play[9]);
            if (deck == null) deck = play[5];
            assertEquals(deck, play[5]);
        }
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne && GameCore.player4.getCount() == 6 && !GameCore.gameTable.busy);
        assertEquals(1, GameCore.gameType);
        assertEquals(1, GameCore.teamPlay);
        // seat s is dealt deck cards s-1, s+3, s+7, ...; the last one is the trump
        HandLayout[] hands = {GameCore.player1, GameCore.player2, GameCore.player3, GameCore.player4};
        // Hands are compared as sets, so order does not matter. For s = 1 (Bob) the cards are deck
        // positions 1, 5, 9, 13, 17, 21, read as two digits each from characters 2–3, 10–11 and so
        // on.
        for (int s = 0; s < 4; s++) {
            Set<Integer> dealt = new TreeSet<>(), held = new TreeSet<>();
            for (int k = s; k < 24; k += 4) dealt.add(Integer.parseInt(deck.substring(2 * k, 2 * k + 2)));
            for (int i = 0; i < 6; i++) held.add(hands[s].getCard(i).cardIndex);
            assertEquals(dealt, held);
        }
        // The trump suit is the card index at character 70 (the 36th two-digit card) modulo 4.
        assertEquals(Integer.parseInt(deck.substring(70)) % 4, GameCore.trumpSuit);
        GameTableView t = GameCore.gameTable;
        // From seat one the panels run bottom, left, top, right, which gives seats 1 to 4.
        assertEquals("Ann Bob Cid Dan", t.bottomPanel.getLabelText() + " " + t.leftPanel.getLabelText() + " " + t.topPanel.getLabelText() + " " + t.rightPanel.getLabelText());
    }

    /**
     * In a two-player Passing game Bob sits at seat 3, so his photo shows on the top panel and his
     * moves come as packets from seat 3.
     */
    @Test
    public void everyMoveAndPhotoReachesTheOtherTable() throws Exception {
        LobbyPeer bob = startGame(true, "Bob").get(0);
        GameTableView table = GameCore.gameTable;
        // the seat photos: Bob's on Ann's table, Ann's sent to Bob
        TestSupport.waitFor(() -> table.topPanel.getIconBitmap() != GameCore.malePhoto);
        Bitmap shown = table.topPanel.getIconBitmap();
        assertEquals(0xff2040d0, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        byte[] foto = bob.awaitBytes("foto_1_");
        // The first seven bytes are the "foto_1_" header, so the image is decoded from the bytes
        // after it.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(foto, 7, foto.length - 7));
        assertEquals(0xffd02020, sent.getRGB(sent.getWidth() / 2, sent.getHeight() / 2));

        // Ann attacks; Bob passes it on with another card; Ann takes, Bob adds one and is done
        TileView a = GameCore.player1.getCard(0);
        // A drag three card units up plays an attack and sends move_1_<card>_.
        drag(a, a.origin.x, a.origin.y - 3 * GameCore.unitSize);
        assertEquals("move_1_" + a.cardIndex + "_", bob.await("move_"));
        TestSupport.waitFor(() -> GameCore.tablePile.getEntry(0) == a && !table.myTurn);
        int b = GameCore.player3.getCard(0).cardIndex;
        // pere_ passes the attack on with another card, which makes Ann (seat 1) the defender.
        bob.send("pere_3_" + b + "_");
        TestSupport.waitFor(() -> tableCard(2) == b && GameCore.defenderSeat == 1 && table.myTurn);
        swipe(table, 2 * GameCore.unitSize);
        assertEquals("take_1_1_", bob.await("take_"));
        TestSupport.waitFor(() -> GameCore.cardsToAdd > 0 && GameCore.attackerSeat == 3);
        int c = GameCore.player3.getCard(0).cardIndex;
        bob.send("addd_3_" + c + "_");
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() == 3);
        bob.send("nadd_1_1_");
        // Ann played one of six cards and took three, so she holds 6 − 1 + 3 = 8, and every card
        // from the table is now in her hand.
        TestSupport.waitFor(() -> GameCore.player1.getCount() == 8 && GameCore.player3.getCount() == 6 && GameCore.attackerSeat == 3);
        for (int card : new int[] {a.cardIndex, b, c}) assertTrue(GameCore.findCard(1, card) != null);

        // Bob attacks with a card Ann can beat, Ann covers it, Bob is done: the cards go off
        int[] pair = beatable(GameCore.player3, GameCore.player1);
        bob.send("move_3_" + pair[0] + "_");
        TestSupport.waitFor(() -> tableCard(0) == pair[0] && table.myTurn);
        settle();
        TileView cover = GameCore.findCard(1, pair[1]), attack = GameCore.tablePile.getEntry(0);
        // The cover card is dropped one unit below the attack card; the app answers with
        // aper_1_<card>_1_.
        drag(cover, attack.getX(), attack.getY() + GameCore.unitSize);
        assertEquals("aper_1_" + pair[1] + "_1_", bob.await("aper_"));
        TestSupport.waitFor(() -> tableCard(1) == pair[1]);
        bob.send("nmov_1_1_");
        TestSupport.waitFor(() -> GameCore.attackerSeat == 1 && GameCore.tablePile.getCount() == 0 && table.myTurn);

        // Ann attacks, Bob covers, Ann is done
        TileView f = GameCore.player1.getCard(0);
        drag(f, f.origin.x, f.origin.y - 3 * GameCore.unitSize);
        assertEquals("move_1_" + f.cardIndex + "_", bob.await("move_"));
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() == 1);
        int g = GameCore.player3.getCard(0).cardIndex;
        bob.send("answ_3_" + g + "_");
        TestSupport.waitFor(() -> tableCard(1) == g && table.myTurn);
        // A zero-length swipe counts as a pass: the app sends nmov_1_1_ and the attack passes to
        // seat 3.
        swipe(table, 0);
        assertEquals("nmov_1_1_", bob.await("nmov_"));
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() == 0 && GameCore.attackerSeat == 3);
    }

    @Test
    public void textAndVoiceGoToOneSeatOrToAll() throws Exception {
        launch();
        LobbyView lobby = openLobby();
        String ann = GameCore.userKey;
        // Bob hosts; Ann asks to join, then Cid; Bob picks Passing and starts: Ann sits at 3
        LobbyPeer bob = peer("Bob"), cid = peer("Cid");
        awaitListed(bob, "Ann|");
        TestSupport.waitFor(() -> has(lobby, "Bob"));
        text(lobby, "Bob").performClick();
        tap(button(lobby, 52));
        bob.await("join_" + ann);
        bob.send("join_" + ann + "_bobKey_1_");
        awaitListed(cid, "Bob|");
        cid.send("join_cidKey_bobKey_");
        bob.await("join_cidKey");
        bob.send("join_cidKey_bobKey_1_");
        TestSupport.waitFor(() -> find(lobby, TextView.class).stream().anyMatch(t -> t.getText().toString().contains("3 - Cid")));
        bob.send("game_0_1_");
        // A LabelButton of kind 17 shows up only once the app has taken in Bob's game_0_1_.
        TestSupport.waitFor(() -> find(lobby, LabelButton.class).stream().anyMatch(b -> b.getKind() == 17));
        bob.send("play_1_0_0_");
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatThree && GameCore.player3.getCount() == 6 && !GameCore.gameTable.busy);
        GameTableView table = GameCore.gameTable;
        assertEquals("Bob Ann Cid", table.bottomPanel.getLabelText() + " " + table.topPanel.getLabelText() + " " + table.rightPanel.getLabelText());

        // text to Bob only, from the chat button (the table's second icon button)
        tap(find(table, IconButton.class).get(1));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof AudioChatView);
        AudioChatView chat = (AudioChatView) table.optionsDialog;
        find(chat, BorderedEditText.class).get(0).setText("hello Bob");
        tap(button(chat, 34));
        // chat_3_1_ is from seat 3 to seat 1 only, which is why Cid's chat_ list is checked to
        // stay empty further down.
        assertEquals("chat_3_1_hello Bob", bob.await("chat_"));
        TestSupport.waitFor(() -> table.optionsDialog == null);

        // a voice message to everybody: the recorder's file is what goes out
        File out = new File(GameCore.outPath);
        // A leftover one-byte recording is written first. The test then waits for the opened
        // dialog to delete it, so that the file it sends can only be the one written next.
        Files.write(out.toPath(), new byte[] {1});
        table.showChatDialog(true);
        TestSupport.waitFor(() -> table.optionsDialog instanceof AudioChatView && !out.exists());
        byte[] voice = "a short voice message".getBytes(StandardCharsets.US_ASCII);
        Files.write(out.toPath(), voice);
        AudioChatView recorder = (AudioChatView) table.optionsDialog;
        tap(button(recorder, 38));
        // Seat 0 addresses everybody, so both Bob and Cid must receive the same audi_ packet.
        assertEquals("audi_3_0_a short voice message", bob.await("audi_"));
        assertEquals("audi_3_0_a short voice message", cid.await("audi_"));
        // it went out before the microphone's first second was up: the microphone stays off
        Thread.sleep(2500);
        assertFalse(ReflectionHelpers.<Boolean>getField(recorder, "recording"));
        assertEquals(List.of(), cid.all("chat_"));

        // and from the others: Cid's text to all, Bob's voice to Ann
        cid.send("chat_4_0_hi all");
        TestSupport.waitFor(() -> ShadowToast.showedToast("Cid:\r\n\r\nhi all"));
        new File(GameCore.inPath).delete();
        bob.send("audi_1_3_a voice for Ann");
        // "a voice for Ann" is 15 ASCII bytes, so a length of 15 at inPath means the whole relayed
        // payload has been written.
        TestSupport.waitFor(() -> new File(GameCore.inPath).length() == 15);
        assertEquals("a voice for Ann", new String(Files.readAllBytes(new File(GameCore.inPath).toPath()), StandardCharsets.US_ASCII));
    }

    /**
     * Three players: when Cid's socket closes, toasts 46 and 47 appear and the table pauses until
     * the host taps it.
     */
    @Test
    public void aPartnerLeavingIsToldAndTheLastOneSendsTheHostBackToTheLobby() throws Exception {
        List<LobbyPeer> guests = startGame(false, "Bob", "Cid");
        LobbyPeer bob = guests.get(0), cid = guests.get(1);
        GameTableView first = GameCore.gameTable;
        cid.close();
        TestSupport.waitFor(() -> ShadowToast.showedToast(LocalizedStrings.getText(46)) && ShadowToast.showedToast(LocalizedStrings.getText(47)));
        assertTrue(first.paused);

        // the host taps the table: the next game, for the two left
        first.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, GameCore.screenWidth / 2f, GameCore.screenHeight / 2f, 0));
        String[] play = bob.await("play_").split("_");
        // String.split drops trailing empty strings, so the empty fourth seat may be missing
        // altogether. In "0Ann  1Bob " the two empty slots are the seats now unused.
        assertEquals("3 0Ann  1Bob ", play[1] + " " + play[6] + " " + play[7] + " " + play[8] + " " + (play.length > 9 ? play[9] : ""));
        TestSupport.waitFor(() -> GameCore.gameTable != first && GameCore.gameTable instanceof PlayerSeatOne
            && GameCore.player3.getCount() == 6 && !GameCore.player4.active && !GameCore.gameTable.busy);

        // Bob leaves as well: the game is over and Ann is back in a lobby that works
        LobbyPeer dan = peer("Dan");
        ShadowToast.reset();
        bob.close();
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof LobbyView);
        assertTrue(ShadowToast.showedToast(LocalizedStrings.getText(46)));
        awaitListed(dan, "Ann|");
        dan.send("join_danKey_" + GameCore.userKey + "_");
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog instanceof InfoDialog);
        tap(button(GameCore.gameTable.messageDialog, 51));
        assertEquals("stol_4_Ann_Dan_", dan.await("stol_"));
    }

    @Test
    public void closingTheLobbyLeavesTheServer() throws Exception {
        launch();
        openLobby();
        LobbyPeer bob = peer("Bob");
        awaitListed(bob, "Ann|");
        activity.onBackPressed();
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog == null);
        assertEquals(null, GameCore.serverSocket);
        // The server may take a while to drop Ann; the list is polled for up to 40 × 250 ms = 10 s
        // before the final check.
        for (int i = 0; i < 40 && bob.list().contains("Ann|"); i++) Thread.sleep(250);
        assertFalse(bob.list().contains("Ann|"));
    }

    // ---- the user's steps ----

    private void launch() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // G.servDs is the lobby host and G.server the HTTP address with the port read from the
        // server; the other keys set the user's name, gender and animation setting.
        c.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
            .putString("G.servDs", "127.0.0.1")
            .putString("G.server", "127.0.0.1:" + server.httpPort())
            .putString("G.name", "Ann")
            .putInt("G.gender", 0)
            .putInt("G.anim", 50)
            .commit();
        // With isFirstRun false and foto.png present, the app starts straight on its AutoPlayer
        // table with Ann's RED photo.
        c.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        Files.write(new File(c.getFilesDir(), "foto.png").toPath(), RED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer && !GameCore.gameTable.busy);
    }

    /** The table's options button, Internet in the menu, Play. */
    private LobbyView openLobby() throws Exception {
        tap(find(GameCore.gameTable, IconButton.class).get(0));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof MainMenu);
        MainMenu menu = (MainMenu) GameCore.gameTable.optionsDialog;
        LabelButton connection = null;
        // The connection button is the one whose kind lies between 12 and 15; tapping it cycles
        // the kind until it reaches 14, and button 3 beside it then opens the lobby.
        for (LabelButton b : find(menu, LabelButton.class)) if (b.getKind() >= 12 && b.getKind() <= 15) connection = b;
        while (connection.getKind() != 14) tap(connection);
        tap(button((View) connection.getParent(), 3));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof LobbyView);
        LobbyView lobby = (LobbyView) GameCore.gameTable.startDialog;
        // the spinner turns while the lobby connects and registers
        SpinnerView spinner = find(lobby, SpinnerView.class).get(0);
        // The spinner is checked before it stops, which proves that connecting and registering
        // happen after the lobby opens.
        assertTrue(spinner.isSpinning());
        TestSupport.waitFor(() -> !spinner.isSpinning());
        return lobby;
    }

    /** The country LobbyView registers: the device's, in English. */
    private static String country() {
        // Locale.US makes the name English whatever the device's language.
        return Locale.getDefault().getDisplayCountry(Locale.US);
    }

    private LobbyPeer peer(String name) throws IOException {
        // Gender "1" and BLUE for every peer; its key is the lowercased name plus "Key", for
        // example "bobKey".
        LobbyPeer p = new LobbyPeer(name, "1", BLUE);
        peers.add(p);
        return p;
    }

    /** Ann hosts a table for the guests and starts the game from the lobby (seat 1). */
    private List<LobbyPeer> startGame(boolean passing, String... names) throws Exception {
        launch();
        LobbyView lobby = openLobby();
        List<LobbyPeer> guests = new ArrayList<>();
        for (String n : names) guests.add(peer(n));
        accept(guests.toArray(new LobbyPeer[0]));
        // Button 16 switches Classic to Passing before button 3 starts the game.
        if (passing) tap(button(lobby, 16));
        tap(button(lobby, 3));
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne && GameCore.player1.getCount() == 6
            && !GameCore.gameTable.busy);
        // Each guest's play_ is consumed here, so later awaits in a test see only packets sent
        // after the start.
        for (LobbyPeer p : guests) p.await("play_");
        return guests;
    }

    /** Each peer asks to join Ann's table, and Ann says yes in the dialog. */
    private static List<LobbyPeer> accept(LobbyPeer... guests) throws Exception {
        // Guests are handled one at a time, since each ask opens a single dialog that must close
        // before the next ask can be shown.
        for (LobbyPeer p : guests) {
            awaitListed(p, "Ann|");
            p.send("join_" + p.key + "_" + GameCore.userKey + "_");
            TestSupport.waitFor(() -> GameCore.gameTable.messageDialog instanceof InfoDialog);
            tap(button(GameCore.gameTable.messageDialog, 51));
            p.await("stol_");
            TestSupport.waitFor(() -> GameCore.gameTable.messageDialog == null);
        }
        return List.of(guests);
    }

    private static void awaitListed(LobbyPeer peer, String entry) throws Exception {
        for (int i = 0; i < 40 && !peer.list().contains(entry); i++) Thread.sleep(250);
        // After up to 10 s of polling, the assertion message carries the last list fetched, so a
        // failure shows what the server did list.
        assertTrue(peer.list() + " lacks " + entry, peer.list().contains(entry));
    }

    private static int tableCard(int slot) {
        TileView t = GameCore.tablePile.getEntry(slot);
        // An empty slot gives -1, so waitFor conditions can compare card indexes without null
        // checks.
        return t == null ? -1 : t.cardIndex;
    }

    /** A card of the attacker's and one of the defender's that beats it with another rank. */
    private static int[] beatable(HandLayout attacker, HandLayout defender) {
        // Card index modulo 4 is the suit and index divided by 4 the rank. For example, with trump
        // suit 0, d = 9 (rank 2, suit 1) is beaten by e = 13 (rank 3, suit 1) or by e = 4 (a
        // trump).
        for (int i = 0; i < attacker.getCount(); i++) {
            for (int j = 0; j < defender.getCount(); j++) {
                int d = attacker.getCard(i).cardIndex, e = defender.getCard(j).cardIndex;
                boolean beats = d % 4 == e % 4 ? e / 4 > d / 4 : e % 4 == GameCore.trumpSuit;
                if (beats && d / 4 != e / 4) return new int[] {d, e};
            }
        }
        throw new AssertionError("no card to beat");
    }

    // ---- views and touches ----

    static boolean has(View root, String text) {
        // Only a TextView whose whole text equals the string matches; substrings do not count.
        for (TextView t : find(root, TextView.class)) if (t.getText().toString().equals(text)) return true;
        return false;
    }

    static TextView text(View root, String text) {
        for (TextView t : find(root, TextView.class)) if (t.getText().toString().equals(text)) return t;
        throw new AssertionError("no text " + text);
    }

    /** Drags one of Ann's cards up to (x, y), again while the table does not take it yet. */
    private static void drag(TileView card, float x, float y) throws InterruptedException {
        // A card no longer found in Ann's hand means the table took it. Each try waits 100 ms of
        // real time plus 500 ms of looper time, for at most 40 tries.
        for (int i = 0; i < 40 && GameCore.findCard(1, card.cardIndex) != null; i++) {
            TestSupport.drag(card, x, y);
            Thread.sleep(100);
            settle();
        }
    }

    /** A swipe down the middle of the table: short (pass) or long (take). */
    private static void swipe(GameTableView table, int length) {
        float x = GameCore.screenWidth / 2f, y = GameCore.screenHeight / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + length, 0);
        // The table must claim the down event; otherwise the up event would never be taken as a
        // swipe.
        assertTrue(table.onTouchEvent(down));
        table.onTouchEvent(up);
        settle();
    }

    private static void settle() {
        // idleFor runs the paused main looper through 500 ms of its clock, so posted animations
        // and handlers due in that time run before the caller checks state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
