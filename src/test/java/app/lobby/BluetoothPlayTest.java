package app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.fenlelia.TestSupport.drag;
import static app.fenlelia.TestSupport.find;
import static app.fenlelia.TestSupport.swipe;
import static app.fenlelia.TestSupport.tap;
import static app.fenlelia.TestSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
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
import app.fenlelia.game.widget.IconLabelRow;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.popup.AudioChatView;
import app.fenlelia.popup.MainMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Bluetooth play, tried as a user would: Bluetooth chosen in the menu and Play. Robolectric stands
 * for the radio; a test sends the broadcasts the system would send (adapter on, devices found,
 * service records fetched) and plays the other phones with {@link BtPeer}, packet by packet.
 * The user here is Ann; the other phones are Kim (a host), Bob and Cid (joiners).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BluetoothPlayTest.Radio.class)
public class BluetoothPlayTest {

    static final String SERVICE = "00001300-0000-1000-8000-240822011607";
    static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00, YELLOW = 0xffffff00;

    /** The radio's RFCOMM connect: Robolectric's socket with its two pipes, kept for the test. */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        static final List<BluetoothSocket> opened = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            opened.add(socket);
            return socket;
        }
    }

    private MainActivity activity;
    private BluetoothAdapter bluetooth;

    @Before
    public void launch() throws Exception {
        // On a phone the adapter is one object for the process, and FenleliaView keeps the first
        // it gets in a static; Robolectric makes a new one for each test, so that one is put back.
        Field kept = FenleliaView.class.getDeclaredField("adapter");
        kept.setAccessible(true);
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", kept.get(null));
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        Radio.opened.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer);
        GameCore.animationDelay = 50;
        TestSupport.waitFor(() -> !GameCore.gameTable.busy);
        // Ann's photo, as the menu's photo picker saves it.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(RED);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "foto.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the jobs ----

    @Test
    public void turnsBluetoothOnAndAsksToBeDiscoverable() throws Exception {
        assertFalse(bluetooth.isEnabled());
        FenleliaView lobby = openLobby();
        assertTrue(bluetooth.isEnabled());
        // The request waits for the system to report the adapter on, not just turning on.
        assertNull(discoverableRequest());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(discoverableRequest());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowActivity.IntentForResult request = awaitDiscoverableRequest();
        assertEquals(600, request.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        // Others find this phone under the player's name.
        assertEquals("Ann", bluetooth.getName());
        assertNull(listening(lobby));

        shadowOf(activity).receiveResult(request.intent, 600, null);
        TestSupport.waitFor(() -> listening(lobby) != null);
        assertTrue(bluetooth.isDiscovering());
    }

    @Test
    public void joinsAHostFoundNearby() throws Exception {
        FenleliaView lobby = discoverableLobby();
        BluetoothDevice kim = device("00:11:22:33:44:01", "Kim");
        BluetoothDevice lee = device("00:11:22:33:44:02", "Lee");
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(kim);
        found(lee);
        found(kim);
        bluetooth.cancelDiscovery();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.waitFor(() -> rows(lobby).size() == 2);
        assertEquals("[Kim, Lee]", rows(lobby).toString());
        // Discovery goes on while the list is open.
        assertTrue(bluetooth.isDiscovering());

        BtPeer host = join(lobby, kim);
        // The system reports the scan that the connect stopped as finished; it stays stopped.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("join_1Ann", host.next("join_"));
        // Kim accepts: the player list, then the photo request.
        host.send("stol_2_Kim_Ann_");
        host.send("foto_");
        byte[] photo = host.nextBytes("foto_");
        assertEquals(RED, colour(photo, 5));
        TestSupport.waitFor(() -> infoText(lobby).startsWith(LocalizedStrings.getText(20)));
        assertTrue(infoText(lobby), infoText(lobby).contains("1 - Kim\r\n2 - Ann\r\n3 - " + LocalizedStrings.getText(64)));
        assertFalse(bluetooth.isDiscovering());
    }

    @Test
    public void joinedPhoneTakesTheHostsOptionsAndItsSeat() throws Exception {
        FenleliaView lobby = discoverableLobby();
        BtPeer kim = join(lobby, device("00:11:22:33:44:01", "Kim"));
        kim.next("join_");
        kim.send("stol_2_Kim_Ann_");
        kim.send("foto_");
        kim.next("foto_");
        // Kim's choice of game reaches Ann's lobby.
        kim.send("game_0_1_");
        assertEquals("conf_", kim.next("conf_"));
        TestSupport.waitFor(() -> button(lobby, 16, 17).getKind() == 17);

        // Kim starts: Ann's phone takes seat 3 and deals Kim's deck.
        String deck = "350001020304050607080910111213141516171819202122232425262728293031323334";
        kim.send("play_3_1_0_0_" + deck + "_1Kim__1Ann_");
        assertEquals("over_", kim.next("over_"));
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatThree);
        assertEquals("foto_", kim.next("foto_"));
        kim.send(join("foto_1_".getBytes(StandardCharsets.ISO_8859_1), png(YELLOW)));
        assertEquals("foto_", kim.next("foto_"));
        kim.send("foto_");
        TestSupport.waitFor(() -> GameCore.deckPile.getCount() == 24 && !GameCore.gameTable.busy);
        assertEquals(3, GameCore.localSeat);
        assertEquals(1, GameCore.gameType);
        assertHand(GameCore.player1, deck, 0, 2, 4, 6, 8, 10);
        assertHand(GameCore.player3, deck, 1, 3, 5, 7, 9, 11);
        assertEquals("Kim", GameCore.gameTable.bottomPanel.getLabelText());
        assertEquals("Ann", GameCore.gameTable.topPanel.getLabelText());
        assertEquals(YELLOW, colour(GameCore.gameTable.bottomPanel));
    }

    @Test
    public void refusalsAndLostLinksGoBackToTheList() throws Exception {
        FenleliaView lobby = discoverableLobby();
        TestSupport.waitFor(() -> listening(lobby) != null);
        String failed = LocalizedStrings.getText(59);
        // Lee's phone does not offer the game: no connection, a notice, and Ann listens again.
        BluetoothDevice lee = device("00:11:22:33:44:02", "Lee");
        pick(lobby, lee);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, lee)
                .putExtra(BluetoothDevice.EXTRA_UUID, new Parcelable[] {ParcelUuid.fromString("0000110a-0000-1000-8000-00805f9b34fb")}));
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Radio.opened.isEmpty());
        TestSupport.waitFor(() -> listening(lobby) != null && bluetooth.isDiscovering());

        // Kim refuses Ann.
        int toasts = ShadowToast.shownToastCount();
        BtPeer kim = join(lobby, device("00:11:22:33:44:01", "Kim"));
        kim.next("join_");
        kim.send("join_0_");
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts && failed.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> listening(lobby) != null && bluetooth.isDiscovering());

        // Bob joins Ann and leaves again: the list, and the question to be discoverable, again.
        BtPeer bob = accept(lobby, "Bob");
        bob.send("foto_0_");
        bob.next("game_");
        bob.send("conf_");
        bob.leave();
        shadowOf(activity).receiveResult(awaitDiscoverableRequest().intent, 600, null);
        TestSupport.waitFor(() -> listening(lobby) != null && button(lobby, 1, 41).getKind() == 1);
        assertNull(GameCore.seat3Socket);
        BtPeer cid = accept(lobby, "Cid");
        assertNotNull(cid);
    }

    @Test
    public void hostAsksBeforeTakingAJoiner() throws Exception {
        FenleliaView lobby = discoverableLobby();
        TestSupport.waitFor(() -> listening(lobby) != null);

        BtPeer bob = connect(lobby, device("00:11:22:33:44:03", "Bob"));
        bob.send("join_1Bob");
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog != null);
        assertTrue(texts(GameCore.gameTable.messageDialog).get(0).startsWith("Bob"));
        tap(button(GameCore.gameTable.messageDialog, 58));
        assertEquals("join_0_", bob.next("join_"));
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog == null);

        BtPeer cid = connect(lobby, device("00:11:22:33:44:04", "Cid"));
        cid.send("join_0Cid");
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog != null);
        tap(button(GameCore.gameTable.messageDialog, 51));
        assertEquals("stol_2_Ann_Cid_", cid.next("stol_"));
        assertEquals("foto_", cid.next("foto_"));
        TestSupport.waitFor(() -> infoText(lobby).contains("1 - Ann\r\n2 - Cid\r\n"));
        assertTrue(bob.pending().isEmpty());
    }

    @Test
    public void joinersMoveUpASeatWhenOneLeaves() throws Exception {
        FenleliaView lobby = discoverableLobby();
        TestSupport.waitFor(() -> listening(lobby) != null);
        BtPeer bob = accept(lobby, "Bob");
        bob.send(photo(BLUE));
        BtPeer cid = accept(lobby, "Cid");
        cid.send(photo(GREEN));
        BtPeer dan = accept(lobby, "Dan");
        dan.send(photo(YELLOW));
        // Bob leaves: Cid and Dan each move up a seat, are asked for their photo again, and start.
        bob.leave();
        cid.next("foto_");
        cid.send(photo(GREEN));
        dan.next("foto_");
        dan.send(photo(YELLOW));
        TestSupport.waitFor(() -> infoText(lobby).contains("1 - Ann\r\n2 - Cid\r\n3 - Dan\r\n"));
        tap(button(lobby, 3));
        String[] play = cid.next("play_3_").split("_");
        assertEquals("[1Ann, , 1Cid, 1Dan]", Arrays.toString(Arrays.copyOfRange(play, 6, play.length)));
        dan.next("play_4_");
        cid.send("over_");
        dan.send("over_");
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne);
        readyScreens(new ArrayList<>(), cid, dan);
        TestSupport.waitFor(() -> colour(GameCore.gameTable.topPanel) == GREEN
                && colour(GameCore.gameTable.rightPanel) == YELLOW);
    }

    @Test
    public void joinersLeavingDoNotHoldUpTheStart() throws Exception {
        FenleliaView lobby = discoverableLobby();
        TestSupport.waitFor(() -> listening(lobby) != null);
        BtPeer bob = accept(lobby, "Bob");
        bob.send(photo(BLUE));
        BtPeer cid = accept(lobby, "Cid");
        cid.send(photo(GREEN));
        // Dan leaves before sending his photo, and Cid after the start, before his answer.
        accept(lobby, "Dan").leave();
        bob.next("stol_4_");
        assertEquals("stol_3_Ann_Bob_Cid_", bob.next("stol_"));
        tap(button(lobby, 3));
        bob.next("play_3_");
        cid.next("play_4_");
        bob.send("over_");
        cid.leave();
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne);
        readyScreens(new ArrayList<>(), bob);
        TestSupport.waitFor(() -> colour(GameCore.gameTable.topPanel) == BLUE);
    }

    @Test
    public void hostOptionsReachJoinersAndStartDealsOneDeck() throws Exception {
        FenleliaView lobby = discoverableLobby();
        TestSupport.waitFor(() -> listening(lobby) != null);
        BtPeer bob = accept(lobby, "Bob");
        // With his photo Bob gets the game chosen, then each change of it.
        int type = GameCore.gameType;
        bob.send("foto_0_");
        assertEquals("game_0_" + type + "_", bob.next("game_"));
        bob.send("conf_");
        tap(button(lobby, 16, 17));
        assertEquals("game_0_" + (1 - type) + "_", bob.next("game_"));
        bob.send("conf_");

        tap(button(lobby, 3));
        String[] play = bob.next("play_").split("_");
        // Bob sits opposite Ann: seat 3 of "type_round_first_deck_Ann_seat2_seat3_seat4".
        assertEquals("[play, 3, " + (1 - type) + ", 0, 0]", Arrays.toString(Arrays.copyOf(play, 5)));
        assertEquals("[1Ann, , 1Bob]", Arrays.toString(Arrays.copyOfRange(play, 6, 9)));
        bob.send("over_");
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne);
        // Bob's game screen: ready, Ann's photo taken, then play.
        bob.send("foto_");
        bob.next("foto_1_");
        bob.send("foto_");
        assertEquals("foto_", bob.next("foto_"));
        TestSupport.waitFor(() -> GameCore.deckPile.getCount() == 24 && !GameCore.gameTable.busy);
        String deck = play[5];
        assertHand(GameCore.player1, deck, 0, 2, 4, 6, 8, 10);
        assertHand(GameCore.player3, deck, 1, 3, 5, 7, 9, 11);
        assertFalse(GameCore.player2.active || GameCore.player4.active);
        assertEquals(1 - type, GameCore.gameType);
        assertEquals("Bob", GameCore.gameTable.topPanel.getLabelText());
    }

    @Test
    public void movesAndPhotosReachEveryTable() throws Exception {
        List<List<byte[]>> photos = new ArrayList<>();
        BtPeer[] joiners = hostBobAndCid(photos);
        BtPeer bob = joiners[0], cid = joiners[1];
        // Ann's photo goes to both, and each joiner's to the other; Ann's table shows theirs.
        assertEquals(2, photos.get(0).size());
        assertTrue(new String(photos.get(0).get(0), 0, 7).equals("foto_1_") && colour(photos.get(0).get(0), 7) == RED);
        assertTrue(new String(photos.get(0).get(1), 0, 7).equals("foto_4_") && colour(photos.get(0).get(1), 7) == GREEN);
        assertEquals(2, photos.get(1).size());
        assertTrue(new String(photos.get(1).get(0), 0, 7).equals("foto_1_") && colour(photos.get(1).get(0), 7) == RED);
        assertTrue(new String(photos.get(1).get(1), 0, 7).equals("foto_3_") && colour(photos.get(1).get(1), 7) == BLUE);
        TestSupport.waitFor(() -> colour(GameCore.gameTable.topPanel) == BLUE
                && colour(GameCore.gameTable.rightPanel) == GREEN);

        // Ann attacks Bob; the move reaches both.
        waitForAnnsTurn();
        TileView card = GameCore.player1.getCard(0);
        drag(card, GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        assertEquals("move_1_" + card.cardIndex + "_", bob.next("move_"));
        bob.send("conf_");
        assertEquals("move_1_" + card.cardIndex + "_", cid.next("move_"));
        cid.send("conf_");
        // Bob takes: Ann's table shows it and passes it on to Cid.
        bob.send("take_1_1_");
        assertEquals("conf_", bob.next("conf_"));
        assertEquals("take_1_1_", cid.next("take_"));
        cid.send("conf_");
        // Ann adds nothing, then Cid adds nothing: the card goes to Bob.
        waitForAnnsTurn();
        swipe(GameCore.gameTable, GameCore.unitSize / 2);
        assertEquals("nadd_1_1_", bob.next("nadd_"));
        bob.send("conf_");
        assertEquals("nadd_1_1_", cid.next("nadd_"));
        cid.send("conf_");
        cid.send("nadd_1_1_");
        assertEquals("nadd_1_1_", bob.next("nadd_"));
        bob.send("conf_");
        TestSupport.waitFor(() -> GameCore.player3.getCount() == 7);
        boolean bobHasIt = false;
        for (int i = 0; i < 7; i++) {
            bobHasIt |= GameCore.player3.getCard(i) == card;
        }
        assertTrue(bobHasIt);
    }

    @Test
    public void chatAPartnerLeavingAndTheNextGame() throws Exception {
        BtPeer[] joiners = hostBobAndCid(new ArrayList<>());
        BtPeer bob = joiners[0], cid = joiners[1];
        waitForAnnsTurn();

        // Ann writes to everyone.
        tap(find(GameCore.gameTable, IconButton.class).get(1));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof AudioChatView);
        find(GameCore.gameTable.optionsDialog, BorderedEditText.class).get(0).setText("Hello all");
        tap(button(GameCore.gameTable.optionsDialog, 38));
        assertEquals("chat_1_0_Hello all", bob.next("chat_"));
        bob.send("conf_");
        assertEquals("chat_1_0_Hello all", cid.next("chat_"));
        cid.send("conf_");
        // Text from Bob to Ann, and from Bob to Cid through Ann's phone.
        bob.send("chat_3_1_Hi Ann");
        assertEquals("conf_", bob.next("conf_"));
        TestSupport.waitFor(() -> ShadowToast.showedToast("Bob:\r\n\r\nHi Ann"));
        bob.send("chat_3_4_Hi Cid");
        assertTrue(cid.next("chat_").startsWith("chat_3_4_Hi Cid"));
        cid.send("conf_");
        // Voice from Cid to Ann is played.
        byte[] voice = "voice of Cid".getBytes(StandardCharsets.ISO_8859_1);
        cid.send(join("audi_4_1_".getBytes(StandardCharsets.ISO_8859_1), voice));
        TestSupport.waitFor(() -> Arrays.equals(voice, read(GameCore.inPath)));

        // Cid's phone goes away: the game stops and Bob is told.
        cid.leave();
        assertEquals("fish_", bob.next("fish_"));
        TestSupport.waitFor(() -> ShadowToast.showedToast(LocalizedStrings.getText(46)));
        assertTrue(GameCore.gameTable.paused);
        assertNull(GameCore.seat4Socket);
        // Ann lets the app use the microphone, and a tap on the table deals the next game, to Ann
        // and Bob.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameTableView old = GameCore.gameTable;
        touch(old, MotionEvent.ACTION_DOWN, GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        String[] play = bob.next("play_").split("_");
        assertEquals("[1Ann, , 1Bob]", Arrays.toString(Arrays.copyOfRange(play, 6, play.length)));
        bob.send("over_");
        TestSupport.waitFor(() -> GameCore.gameTable != old);
        readyScreens(new ArrayList<>(), bob);
        TestSupport.waitFor(() -> GameCore.deckPile.getCount() == 24);
        assertFalse(GameCore.player4.active);
        assertHand(GameCore.player3, play[5], 1, 3, 5, 7, 9, 11);
        // Now the chat button records: Ann speaks to Bob.
        waitForAnnsTurn();
        tap(find(GameCore.gameTable, IconButton.class).get(1));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof AudioChatView
                && ReflectionHelpers.<Boolean>getField(GameCore.gameTable.optionsDialog, "recording"));
        try (FileOutputStream mic = new FileOutputStream(GameCore.outPath)) {
            mic.write("voice of Ann".getBytes(StandardCharsets.ISO_8859_1));
        }
        tap(button(GameCore.gameTable.optionsDialog, 36));
        assertEquals("audi_1_3_voice of Ann", bob.next("audi_"));
        bob.send("conf_");
    }

    @Test
    public void leavingTurnsBluetoothOff() throws Exception {
        // Back in the lobby closes it: no more listening, the joiner's link closed, Bluetooth off.
        FenleliaView lobby = discoverableLobby();
        TestSupport.waitFor(() -> listening(lobby) != null);
        accept(lobby, "Bob");
        activity.onBackPressed();
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog == null);
        assertNull(listening(lobby));
        assertNull(GameCore.seat3Socket);
        assertFalse(bluetooth.isEnabled());

        // The menu is still open: Play again, then a Bluetooth game keeps Bluetooth on, and a
        // game against the computer turns it off.
        assertTrue(GameCore.gameTable.optionsDialog instanceof MainMenu);
        FenleliaView again = discoverableLobby((MainMenu) GameCore.gameTable.optionsDialog);
        TestSupport.waitFor(() -> listening(again) != null);
        BtPeer bob = accept(again, "Bob");
        bob.send("foto_0_");
        bob.next("game_");
        bob.send("conf_");
        tap(button(again, 3));
        bob.next("play_3_");
        bob.send("over_");
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne);
        readyScreens(new ArrayList<>(), bob);
        assertTrue(bluetooth.isEnabled());
        MainMenu menu = openMenu();
        LabelButton connection = button(menu, 12, 13, 14, 15);
        while (connection.getKind() != 12) {
            tap(connection);
        }
        List<LabelButton> buttons = find(menu, LabelButton.class);
        tap(buttons.get(buttons.size() - 1));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog != null);
        // The start panel's own Play (its level and players counters have arrows of that kind).
        for (LabelButton play : find(GameCore.gameTable.startDialog, LabelButton.class)) {
            if (play.getKind() == 3 && play.getParent() == GameCore.gameTable.startDialog) {
                tap(play);
            }
        }
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer);
        assertFalse(bluetooth.isEnabled());
        assertNull(GameCore.seat3Socket);
    }

    // ---- the lobby, as the user reaches it ----

    private static MainMenu openMenu() throws Exception {
        tap(find(GameCore.gameTable, IconButton.class).get(0));
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof MainMenu);
        return (MainMenu) GameCore.gameTable.optionsDialog;
    }

    /** Menu, connection Bluetooth, the name Ann, Play. */
    private FenleliaView openLobby() throws Exception {
        return openLobby(openMenu());
    }

    private FenleliaView openLobby(MainMenu menu) throws Exception {
        LabelButton connection = button(menu, 12, 13, 14, 15);
        while (connection.getKind() != 13) {
            tap(connection);
        }
        find(menu, BorderedEditText.class).get(0).setText("Ann");
        List<LabelButton> buttons = find(menu, LabelButton.class);
        tap(buttons.get(buttons.size() - 1));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof FenleliaView);
        return (FenleliaView) GameCore.gameTable.startDialog;
    }

    /** The lobby with Bluetooth on and the user's yes to being discoverable. */
    private FenleliaView discoverableLobby() throws Exception {
        return discoverableLobby(openMenu());
    }

    private FenleliaView discoverableLobby(MainMenu menu) throws Exception {
        FenleliaView lobby = openLobby(menu);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(activity).receiveResult(awaitDiscoverableRequest().intent, 600, null);
        return lobby;
    }

    private ShadowActivity.IntentForResult discoverableRequest() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(next.intent.getAction())) {
                assertEquals(160760, next.requestCode);
                return next;
            }
        }
        return null;
    }

    private ShadowActivity.IntentForResult awaitDiscoverableRequest() throws InterruptedException {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor(() -> request[0] != null || (request[0] = discoverableRequest()) != null);
        return request[0];
    }

    private static BluetoothServerSocket listening(FenleliaView lobby) {
        return ReflectionHelpers.getField(lobby, "serverSocket");
    }

    /**
     * Ann hosts Bob and Cid, each joining with a photo, and taps Start; Bob sits on seat 3 and Cid
     * on seat 4. Returns when both game screens are ready; the photos each got are put in photos.
     */
    private BtPeer[] hostBobAndCid(List<List<byte[]>> photos) throws Exception {
        FenleliaView lobby = discoverableLobby();
        TestSupport.waitFor(() -> listening(lobby) != null);
        BtPeer bob = accept(lobby, "Bob");
        bob.send(photo(BLUE));
        bob.next("game_");
        bob.send("conf_");
        BtPeer cid = accept(lobby, "Cid");
        assertEquals("stol_3_Ann_Bob_Cid_", bob.next("stol_"));
        bob.send("conf_");
        cid.send(photo(GREEN));
        bob.next("game_");
        bob.send("conf_");
        cid.next("game_");
        cid.send("conf_");
        tap(button(lobby, 3));
        bob.next("play_3_");
        cid.next("play_4_");
        bob.send("over_");
        cid.send("over_");
        TestSupport.waitFor(() -> GameCore.gameTable instanceof PlayerSeatOne);
        readyScreens(photos, bob, cid);
        return new BtPeer[] {bob, cid};
    }

    /**
     * The joiners' game screens start: each says it is ready ("foto_"), confirms each photo it
     * gets, and is ready to play on the host's bare "foto_". The photos each got go to photos.
     */
    private static void readyScreens(List<List<byte[]>> photos, BtPeer... peers) throws Exception {
        boolean[] done = new boolean[peers.length];
        for (BtPeer peer : peers) {
            peer.send("foto_");
            photos.add(new ArrayList<>());
        }
        TestSupport.waitFor(() -> {
            boolean all = true;
            for (int i = 0; i < peers.length; i++) {
                byte[] got;
                while (!done[i] && (got = peers[i].take("foto_")) != null) {
                    if (got.length == 5) {
                        done[i] = true;
                    } else {
                        photos.get(photos.size() - peers.length + i).add(got);
                        peers[i].sendQuietly("foto_");
                    }
                }
                all &= done[i];
            }
            return all;
        });
    }

    // ---- the other phones ----

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void found(BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Ann picks the phone in the list and taps connect; the radio fetches its services. */
    private void pick(FenleliaView lobby, BluetoothDevice host) throws Exception {
        found(host);
        TestSupport.waitFor(() -> rows(lobby).contains(host.getName()));
        for (TextView row : find(lobby, TextView.class)) {
            if (row.getText().toString().equals(host.getName())) {
                row.performClick();
            }
        }
        shadowOf(host).setFetchUuidsWithSdpResult(true);
        tap(button(lobby, 52));
        assertEquals(1, shadowOf(host).getFetchUuidsWithSdpCount());
    }

    /** Ann picks the host, which offers the game: the radio connects, and the host answers. */
    private BtPeer join(FenleliaView lobby, BluetoothDevice host) throws Exception {
        int sockets = Radio.opened.size();
        pick(lobby, host);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, host)
                .putExtra(BluetoothDevice.EXTRA_UUID, new Parcelable[] {ParcelUuid.fromString(SERVICE)}));
        TestSupport.waitFor(() -> Radio.opened.size() > sockets);
        return new BtPeer(Radio.opened.get(sockets));
    }

    /** A joiner's phone connects to the service Ann listens on. */
    private static BtPeer connect(FenleliaView lobby, BluetoothDevice joiner) {
        return new BtPeer(shadowOf(listening(lobby)).deviceConnected(joiner));
    }

    /** A joiner asks and Ann accepts; its list and photo request are taken. */
    private static BtPeer accept(FenleliaView lobby, String name) throws Exception {
        BtPeer peer = connect(lobby, device(String.format("00:11:22:33:%02X:%02X", (int) name.charAt(0), (int) name.charAt(1)), name));
        peer.send("join_1" + name);
        TestSupport.waitFor(() -> GameCore.gameTable.messageDialog != null);
        tap(button(GameCore.gameTable.messageDialog, 51));
        peer.next("stol_");
        peer.next("foto_");
        return peer;
    }

    /** A photo reply as a joiner's lobby sends it: "foto_" and the PNG. */
    private static byte[] photo(int colour) {
        return join("foto_".getBytes(StandardCharsets.ISO_8859_1), png(colour));
    }

    private static byte[] png(int colour) {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static byte[] read(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static int colour(IconLabelRow seat) {
        Bitmap photo = seat.getIconBitmap();
        return photo == null ? 0 : photo.getPixel(1, 1);
    }

    private static int colour(byte[] packet, int offset) {
        return BitmapFactory.decodeByteArray(packet, offset, packet.length - offset).getPixel(1, 1);
    }

    // ---- the game ----

    private static void waitForAnnsTurn() throws InterruptedException {
        TestSupport.waitFor(() -> GameCore.gameTable.myTurn && !GameCore.gameTable.busy
                && ReflectionHelpers.<Boolean>getField(GameCore.gameTable, "moveGateOpen"));
    }

    // ---- looking and touching ----

    private static List<String> rows(FenleliaView lobby) {
        List<String> names = new ArrayList<>();
        for (TextView row : find(lobby, TextView.class)) {
            if (row.getParent() != lobby) {
                names.add(row.getText().toString());
            }
        }
        return names;
    }

    private static String infoText(FenleliaView lobby) {
        TextView info = ReflectionHelpers.getField(lobby, "infoText");
        return info.getText().toString();
    }

    private static List<String> texts(View root) {
        List<String> all = new ArrayList<>();
        for (TextView t : find(root, TextView.class)) {
            all.add(t.getText().toString());
        }
        return all;
    }

    /** Seat by seat the deck deals from entry 0, so a seat's cards are given deck entries. */
    private static void assertHand(HandLayout hand, String deck, int... entries) {
        int[] expected = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            expected[i] = Integer.parseInt(deck.substring(2 * entries[i], 2 * entries[i] + 2));
        }
        int[] held = new int[hand.getCount()];
        for (int i = 0; i < held.length; i++) {
            held[i] = hand.getCard(i).cardIndex;
        }
        Arrays.sort(expected);
        Arrays.sort(held);
        assertEquals(Arrays.toString(expected), Arrays.toString(held));
    }

    static LabelButton button(View root, int... kinds) {
        for (LabelButton b : find(root, LabelButton.class)) {
            for (int kind : kinds) {
                if (b.getKind() == kind) {
                    return b;
                }
            }
        }
        throw new AssertionError("no button " + Arrays.toString(kinds));
    }
}
