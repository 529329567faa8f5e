package app.lobby;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.fenlelia.GameCore;
import app.fenlelia.MainActivity;
import app.fenlelia.R;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.SelectionList;
import app.fenlelia.game.widget.SpinnerView;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.popup.BasePanel;

/**
 * Bluetooth multiplayer lobby panel: lists nearby devices, lets this device join a host
 * or host up to three joining peers, and starts the game on all devices.
 * <p>
 * Slot readers ({@link PhotoReaderFirst}/{@link PhotoReaderSecond}/{@link PhotoReaderThird})
 * handle incoming messages from each peer slot.
 */
public final class FenleliaView extends BasePanel {

    // ---- Bluetooth state ----
    private static final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private static boolean accepted;
    private final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_btoo);

    // ---- UI widgets ----
    private TextView infoText;
    private SpinnerView statusIndicator;
    private SelectionList deviceList;
    private LabelButton teamsButton;
    private LabelButton typeButton;
    private LabelButton playButton;
    private LabelButton joinButton;

    // ---- State machine ----
    private int state;
    private int playerCount;
    private boolean gameStarted;
    private static boolean joinAnswered;

    // ---- Server/Reader threads ----
    private Thread serverThread;
    private Thread slotOneThread;    // seat2Socket
    private Thread slotTwoThread;    // seat3Socket
    private Thread slotThreeThread;  // seat4Socket
    private Thread mainReaderThread; // clientSocket

    // ---- Receivers + socket ----
    private BluetoothServerSocket serverSocket;
    private BroadcastReceiver foundReceiver;
    private BroadcastReceiver uuidReceiver;
    private BluetoothDevice pendingDevice;
    private final List<BluetoothDevice> foundDevices;

    // ---- Peer names ----
    private String firstPeerName;
    private String secondPeerName;
    private String thirdPeerName;

    // ---- Peer photos ----
    private Bitmap firstPhoto;
    private Bitmap secondPhoto;
    private Bitmap thirdPhoto;

    // ---- Ready signals ----
    private boolean firstReady;
    private boolean secondReady;
    private boolean thirdReady;
    private boolean firstPhotoAck;
    private boolean secondPhotoAck;
    private boolean thirdPhotoAck;

    /**
     * Constructs the lobby UI:
     * <ol>
     *   <li>Creates the info TextView and device SelectionList.</li>
     *   <li>Creates the Teams, Type, Play, and Join buttons.</li>
     *   <li>Creates the status SpinnerView.</li>
     *   <li>Registers the Bluetooth receivers and switches Bluetooth on.</li>
     * </ol>
     */
    public FenleliaView() {
        super(2);
        foundDevices = new ArrayList<>();
        firstPeerName = secondPeerName = thirdPeerName = "";
        // Ready and photo flags start true, so empty slots and a lobby without peers never
        // block startPlayRound.
        firstPhotoAck = secondPhotoAck = thirdPhotoAck = firstReady = secondReady = thirdReady = true;
        firstPhoto = secondPhoto = thirdPhoto = null;
        pendingDevice = null;
        gameStarted = false;
        state = 5;
        playerCount = 0;
        serverThread = mainReaderThread = slotOneThread = slotTwoThread = slotThreeThread = null;
        foundReceiver = uuidReceiver = null;
        serverSocket = null;
        try {
            // The layout uses ninths of the width. For example, width 900 gives cellW 100 and left
            // edge 300, with the text and list 550 wide and the buttons 450 wide.
            float cellW = getWidth() / 9.0f;
            float leftX = 3.0f * cellW;
            int alignTop = 6;
            infoText = GameCore.makeTextView(
                    null,
                    leftX,
                    cellW,
                    5.5f * cellW,
                    4.0f * cellW,
                    "", alignTop, true);
            deviceList = GameCore.makeSelectionList(
                    this,
                    this,
                    leftX,
                    cellW,
                    5.5f * cellW,
                    (float) ((getHeight() - 1.5 * cellW) - 1.2 * GameCore.unitSize));
            // Three button rows stack from this top edge, each unitSize tall with a gap of
            // unitSize / 5.
            float blockTop = (getHeight() - cellW / 2.0f) - 3 * GameCore.unitSize - GameCore.unitSize / 5 * 2;
            teamsButton = GameCore.makeButton(
                    null, this, leftX, blockTop, 4.5f * cellW, GameCore.unitSize,
                    18, R.drawable.but_1);
            blockTop += (GameCore.unitSize + GameCore.unitSize / 5);
            typeButton = GameCore.makeButton(
                    null, this, leftX, blockTop, 4.5f * cellW, GameCore.unitSize,
                    (GameCore.gameType == 1 ? 17 : 16), R.drawable.but_2);
            // The play button sits right of the type button on the same row.
            playButton = GameCore.makeButton(
                    null, this, 7.5f * cellW + GameCore.unitSize / 9, blockTop, GameCore.unitSize, GameCore.unitSize,
                    3, R.drawable.but_r);
            blockTop += (GameCore.unitSize + GameCore.unitSize / 5);
            joinButton = GameCore.makeButton(
                    this, this, leftX, blockTop, 4.5f * cellW, GameCore.unitSize,
                    1, R.drawable.but_1);
            statusIndicator = GameCore.makeSpinner(
                    this,
                    7.5f * cellW + GameCore.unitSize / 4,
                    blockTop + GameCore.unitSize / 4,
                    GameCore.unitSize / 2,
                    GameCore.unitSize / 2);
            GameCore.teamPlay = 0;
            disableBluetooth();
            GameCore.closeSockets(3);
            IntentFilter deviceFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
            deviceFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            deviceFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            // Receivers are registered before Bluetooth is switched on, so no discovery broadcast
            // is missed.
            foundReceiver = new DiscoveryReceiver();
            getContext().registerReceiver(foundReceiver, deviceFilter);
            uuidReceiver = new UuidReceiver();
            getContext().registerReceiver(uuidReceiver, new IntentFilter("android.bluetooth.device.action.UUID"));
            ensureBluetoothEnabled();
        } catch (Throwable th) {
            GameCore.logDebug("dJb_", th.getMessage());
        }
    }

    /**
     * Initiates a Bluetooth connection to {@code device} by sending a join message.
     * <p>
     * Steps:
     * <ol>
     *   <li>Create insecure RFCOMM socket with the app UUID.</li>
     *   <li>Connect and send "join_" + gender + playerName.</li>
     *   <li>If host accepts ("stol_..." response): close server, start main reader,
     *       show player list.</li>
     *   <li>On any failure → {@link #resetAfterError()}.</li>
     * </ol>
     */
    private void connectToDevice(final BluetoothDevice device) {

        // Connecting and reading the reply both block, so the join runs on its own thread. UI
        // changes go through helpers that post to the main looper.
        new Thread() {

            @Override
            public void run() {
                BluetoothSocket sock = null;
                try {
                    // This UUID must equal the one in ServerListener and UuidReceiver, or the
                    // host's service record is not found.
                    sock = device.createInsecureRfcommSocketToServiceRecord(
                            UUID.fromString("00001300-0000-1000-8000-240822011607"));
                    if (sock == null) {
                        resetAfterError();
                        return;
                    }
                    try {
                        sock.connect();
                    } catch (Throwable cn) {
                        try { sock.close(); } catch (Throwable x) {}
                        resetAfterError();
                        return;
                    }
                    // For example, gender 1 and token "abc" give "join_1abc<X>". The host drops
                    // "join_" and keeps "1abc", using the '1' as the deal-count flag.
                    String joinMsg = "join_" + (GameCore.gender == 1 ? "1" : "0")
                            + GameCore.playerName + "<X>";
                    byte[] joinBytes = joinMsg.getBytes();
                    sock.getOutputStream().write(joinBytes, 0, joinBytes.length);
                    sock.getOutputStream().flush();
                    byte[] payload = null;
                    try {
                        payload = GameCore.readPacket(sock);
                    } catch (Throwable th) {}
                    // A host decline or a dropped link ends in resetAfterError below.
                    int payLen = (payload == null ? 0 : payload.length - 4);
                    if (payLen <= 0) {
                        try { sock.close(); } catch (Throwable x) {}
                        resetAfterError();
                        return;
                    }
                    // Expect "stol_..." (host accepted)
                    if (payload[0] == 115 && payload[1] == 116 && payload[2] == 111 && payload[3] == 108) {
                        // Once joined to another host, this device stops hosting and scanning.
                        stopListening(true);
                        GameCore.clientSocket = sock;
                        state = 7;
                        mainReaderThread = new MessageReader();
                        mainReaderThread.start();
                        setIndicatorVisible(false);
                        showRoom();
                        // The reply is "stol_<count>_<names>_". Skipping the 5-byte tag leaves,
                        // for example, "2_abc_def_", which showPlayers reads as count 2 followed
                        // by the names.
                        showPlayers(new String(payload, 5, payLen - 5).split("_"));
                        return;
                    }
                    try { sock.close(); } catch (Throwable x) {}
                    resetAfterError();
                } catch (Throwable exX) {
                    try { sock.close(); } catch (Throwable x) {}
                    resetAfterError();
                }
            }
        }.start();
    }

    /**
     * Shows the numbered player list in the info TextView, marks the next free seat,
     * and updates the Teams button for the current player count.
     */
    private void showPlayers(final String[] pieces) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Integer division here; for example, width 1000 gives 111.
                float cellW = (getWidth() / 9);
                float textH = (float) ((getHeight() - 2.0f * cellW - cellW - 3 * GameCore.unitSize)
                        - 0.4 * GameCore.unitSize);
                try {
                    // When the text area is shorter than 7 lines of baseTextSize, the blank line
                    // after the heading is left out.
                    boolean shortText = ((textH / GameCore.baseTextSize) < 7);
                    int numPlayers = Integer.parseInt(pieces[0]);
                    int prevCount = playerCount;
                    playerCount = numPlayers;
                    StringBuilder sb = new StringBuilder(LocalizedStrings.getText(20) + ":\r\n"
                            + (shortText ? "" : "\r\n"));
                    int i = 1;
                    for (; i <= numPlayers && i < pieces.length; ++i) {
                        sb.append(i).append(" - ").append(pieces[i]).append("\r\n");
                    }
                    ++i;
                    if (i - 1 <= 4) {
                        sb.append(i - 1).append(" - ").append(LocalizedStrings.getText(64)).append("\r\n");
                    }
                    while (i <= 4) {
                        sb.append(i).append(" - ").append("\r\n");
                        ++i;
                    }
                    infoText.setText(sb.toString());
                    // Below four players the round option goes back to 0, so a setting made for a
                    // full table is not kept.
                    if (playerCount < 4) {
                        GameCore.teamPlay = 0;
                        teamsButton.setKind(18);
                    }
                    if (prevCount < playerCount) {
                        if (state == 6) {
                            sendGameChoice();
                        } else {
                            ((MainActivity) getContext()).playRawSound(R.raw.ding);
                        }
                    }
                    // A player list that arrives while still searching means this device has
                    // joined, so it switches to the joined-client view.
                    if (state == 5) {
                        state = 7;
                        showRoom();
                    }
                } catch (Throwable ex) {
                    GameCore.logDebug("dJb_Ms", ex.getMessage());
                }
            }
        });
    }

    /**
     * Updates the game round and game type based on message data, then
     * refreshes the button labels.
     */
    private void updateModeButtons(final String[] values) {
        // Checked before posting, so a short "game_" message never reaches the UI thread.
        if (values.length < 2) {
            GameCore.logDebug("dJb_Mg", "arr_len");
            return;
        }
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Only the first character of each field counts; anything other than '1' means
                    // 0.
                    GameCore.teamPlay = (values[0].charAt(0) == '1' ? 1 : 0);
                    GameCore.gameType = (values[1].charAt(0) == '1' ? 1 : 0);
                    teamsButton.setKind(GameCore.teamPlay == 1 ? 19 : 18);
                    typeButton.setKind(GameCore.gameType == 1 ? 17 : 16);
                } catch (Throwable e) {
                    GameCore.logDebug("dJb_Mg", e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the seat screen for the seat index (1–4) in {@code values[0]} and marks the game as started.
     */
    private void startGame(final String[] values) {
        // String.split drops trailing empty fields, so a seat message whose last name is empty
        // yields only 8 fields. That is why index 8 is optional below.
        if (values.length < 8) {
            GameCore.logDebug("dJb_Mp", "arr_len");
            return;
        }
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Seat 1 is the host, because startPlayRound prefixes "1_". Seats 2 to 4 come
                    // from "play_2_" to "play_4_".
                    int seat = Integer.parseInt(values[0]);
                    if (seat < 1 || seat > 4) {
                        GameCore.logDebug("dJb_Mp2", "ind_" + seat);
                        return;
                    }
                    // Each name keeps the leading deal-count flag of its peer entry. An empty slot
                    // stays an empty field between separators.
                    String names = values[5] + "_" + values[6] + "_" + values[7] + "_" + (values.length >= 9 ? values[8] : "") + "_";
                    RemoteGameLink panel = null;
                    switch (seat) {
                        case 1:
                            panel = new PlayerSeatOne(getContext(), 1, names);
                            break;
                        case 2:
                            panel = new PlayerSeatTwo(getContext(), 1, names);
                            break;
                        case 3:
                            panel = new PlayerSeatThree(getContext(), 1, names);
                            break;
                        case 4:
                            panel = new PlayerSeatFour(getContext(), 1, names);
                            break;
                    }
                    ((MainActivity) getContext())
                            .showScreen(panel, values[1] + "_" + values[2] + "_"
                                    + values[3] + "_" + values[4] + "_");
                    // values[1] to values[4] go to the seat screen unchanged. startPlayRound polls
                    // this flag to know the seat screen is shown, and onClose uses it to keep
                    // Bluetooth on.
                    gameStarted = true;
                } catch (Throwable ex) {
                    GameCore.logDebug("dJb_Mp3", ex.getMessage());
                }
            }
        });
    }

    /**
     * Disables the Bluetooth adapter (called when entering the game or closing the lobby).
     */
    public static void disableBluetooth() {

        try {
            BluetoothAdapter defAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defAdapter != null && defAdapter.isEnabled()) {
                if (defAdapter.isDiscovering()) {
                    defAdapter.cancelDiscovery();
                }
                defAdapter.disable();
            }
        } catch (Throwable e) {
            GameCore.logDebug("dJb_Bo", e.getMessage());
        }
    }

    /**
     * Handles a peer's join handshake message by showing a confirmation dialog on the table.
     *
     * @param msg join message (first char = '1'/'0' for deal count, rest = name)
     */
    private static void handleHandshake(String msg) {

        // Returning with joinAnswered set and no dialog leaves accepted false, so the listener
        // declines with "join_0_". This happens for a message without a name, or while another
        // dialog is still open.
        if (msg.length() < 2) {
            joinAnswered = true;
            return;
        }
        if (GameCore.gameTable.messageDialog != null) {
            joinAnswered = true;
            return;
        }
        GameCore.gameTable.showMessageDialog(msg.charAt(0) == '1', msg.substring(1));
    }

    /**
     * Broadcasts a message to all connected sockets (client + 3 peer slots).
     * A write error shows a toast.
     */
    private static void sendToAll(String msg) {

        try {
            // Every message ends with "<X>". The same bytes go to the host link and to each peer
            // slot that is set.
            byte[] dataBuf = (msg + "<X>").getBytes();
            if (GameCore.clientSocket != null) {
                ((BluetoothSocket) GameCore.clientSocket).getOutputStream().write(dataBuf, 0, dataBuf.length);
                ((BluetoothSocket) GameCore.clientSocket).getOutputStream().flush();
            }
            if (GameCore.seat2Socket != null) {
                ((BluetoothSocket) GameCore.seat2Socket).getOutputStream().write(dataBuf, 0, dataBuf.length);
                ((BluetoothSocket) GameCore.seat2Socket).getOutputStream().flush();
            }
            if (GameCore.seat3Socket != null) {
                ((BluetoothSocket) GameCore.seat3Socket).getOutputStream().write(dataBuf, 0, dataBuf.length);
                ((BluetoothSocket) GameCore.seat3Socket).getOutputStream().flush();
            }
            if (GameCore.seat4Socket != null) {
                ((BluetoothSocket) GameCore.seat4Socket).getOutputStream().write(dataBuf, 0, dataBuf.length);
                ((BluetoothSocket) GameCore.seat4Socket).getOutputStream().flush();
            }
        } catch (Throwable exF) {
            // One failed write skips the sockets after it.
            GameCore.showToast(28, 1);
        }
    }

    /**
     * Shows or hides the status spinner on the UI thread.
     */
    private void setIndicatorVisible(final boolean visible) {

        new Handler(getContext().getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    statusIndicator.setSpinning(visible);
                } catch (Throwable ex) {
                    GameCore.logDebug("dJb_Sp", ex.getMessage());
                }
            }
        });
    }

    /**
     * Stops the server socket and/or Bluetooth discovery.
     *
     * @param stopServer if true, also closes and interrupts the server listener
     */
    private void stopListening(boolean stopServer) {

        try {
            if (stopServer) {
                if (serverSocket != null) {
                    try {
                        // Closing the server socket is what releases a ServerListener blocked in
                        // accept().
                        serverSocket.close();
                    } catch (Throwable sr) {}
                    serverSocket = null;
                }
                if (serverThread != null) {
                    serverThread.interrupt();
                    serverThread = null;
                }
            }
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Throwable e) {
            GameCore.logDebug("dJb_I", e.getMessage());
        }
    }

    /**
     * Sends the local player's photo to the host (as a response to a "foto_" request).
     * Reads a previously saved photo from storage, or sends an empty placeholder.
     */
    private static void sendPhoto() {

        try {
            File photoFile = new File(GameCore.gameTable.getContext().getFilesDir(), "foto.png");
            if (photoFile.exists()) {
                Bitmap portrait = GameCore.decodeFileScaled(
                        photoFile.getAbsolutePath(), GameCore.photoSize, GameCore.photoSize);
                if (portrait != null) {
                    GameCore.sendImage(GameCore.clientSocket, "foto_", portrait);
                    return;
                }
            }
            // "foto_0_" tells the host there is no photo. The readers check the byte after "foto_"
            // for '0'.
            byte[] dataBuf = "foto_0_<X>".getBytes();
            ((BluetoothSocket) GameCore.clientSocket).getOutputStream().write(dataBuf, 0, dataBuf.length);
            ((BluetoothSocket) GameCore.clientSocket).getOutputStream().flush();
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_Mp", ex.getMessage());
        }
    }

    /**
     * Ensures the Bluetooth adapter is enabled; enables it if needed and waits for
     * the {@code STATE_CHANGED} broadcast to proceed, or immediately proceeds if already on.
     */
    private void ensureBluetoothEnabled() {

        try {
            if (adapter == null) {
                return;
            }
            if (adapter.isEnabled()) {
                if (adapter.isDiscovering()) {
                    adapter.cancelDiscovery();
                }
                makeDiscoverable();
            } else {
                // Register a one-shot receiver for STATE_CHANGED
                getContext().registerReceiver(new BroadcastReceiver() {

                    @Override
                    public synchronized void onReceive(Context context, Intent intent) {
                        try {
                            if (intent.getAction() != null) {
                                // Only the on state counts; turning on or off is waited out.
                                if ("android.bluetooth.adapter.action.STATE_CHANGED"
                                        .compareTo(intent.getAction()) == 0
                                        && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0) == BluetoothAdapter.STATE_ON) {
                                    try {
                                        // One-shot: the receiver removes itself on the first
                                        // STATE_CHANGED that reports the adapter on, then proceeds.
                                        getContext().unregisterReceiver(this);
                                    } catch (Throwable g) {}
                                    makeDiscoverable();
                                }
                            }
                        } catch (Throwable ex) {
                            GameCore.logDebug("dJb_bcr_en", ex.getMessage());
                        }
                    }
                }, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
                // Enabled only after the receiver above is registered, so the state-change
                // broadcast cannot be missed.
                adapter.enable();
            }
            // Runs in both branches, so the device list is shown at once even while Bluetooth is
            // still switching on.
            new Handler(getContext().getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        removeAllViews();
                        addView(deviceList);
                        addView(joinButton);
                        joinButton.setKind(1);
                        addView(statusIndicator);
                        setIndicatorVisible(false);
                    } catch (Throwable ex) {
                        GameCore.logDebug("dJb_SL2", ex.getMessage());
                    }
                }
            });
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_SL", ex.getMessage());
        }
    }

    /**
     * Switches to the room view: shows info, teams, type buttons (+ play for the host),
     * join, and the spinner for a joined client.
     */
    private void showRoom() {

        new Handler(getContext().getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    removeAllViews();
                    setIndicatorVisible(false);
                    addView(infoText);
                    addView(teamsButton);
                    addView(typeButton);
                    if (state == 6) {
                        addView(playButton);
                        playButton.setKind(3);
                    }
                    addView(joinButton);
                    joinButton.setKind(41);
                    if (state == 7) {
                        addView(statusIndicator);
                        setIndicatorVisible(true);
                    }
                } catch (Throwable ex) {
                    GameCore.logDebug("dJb_Ss", ex.getMessage());
                }
            }
        });
    }

    /**
     * Restarts listening after a connection failure and shows a toast.
     */
    private void resetAfterError() {

        try {
            startListening();
            setIndicatorVisible(false);
            GameCore.showToast(59, 1);
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_Rj", ex.getMessage());
        }
    }

    /**
     * Broadcasts the current player list to all peers and shows it locally.
     */
    private void sendRoster() {

        try {
            if (state != 6) {
                return;
            }
            playerCount = 1;
            String roster = GameCore.playerName + "_";
            if (secondPeerName.length() > 1) {
                ++playerCount;
                roster += secondPeerName.substring(1) + "_";
            }
            if (thirdPeerName.length() > 1) {
                ++playerCount;
                roster += thirdPeerName.substring(1) + "_";
            }
            if (firstPeerName.length() > 1) {
                ++playerCount;
                roster += firstPeerName.substring(1) + "_";
            }
            roster = "stol_" + playerCount + "_" + roster;
            sendToAll(roster);
            showPlayers(roster.substring(5).split("_"));
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_Ss", ex.getMessage());
        }
    }

    /**
     * Broadcasts current game round and type choices to all peers.
     */
    private void sendGameChoice() {

        try {
            if (state != 6) {
                return;
            }
            sendToAll("game_" + GameCore.teamPlay + "_" + GameCore.gameType + "_");
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_Sg", ex.getMessage());
        }
    }

    /**
     * Starts the game from the host.
     * <p>
     * Flow:
     * <ol>
     *   <li>Stop listening and wait until pending peer photos have arrived.</li>
     *   <li>Tell each peer its seat ("play_2_" … "play_4_").</li>
     *   <li>Wait until every peer answers "over_".</li>
     *   <li>Open the local seat screen and send the collected photos.</li>
     *   <li>Broadcast "foto_" and wait until the seat screen is shown.</li>
     *   <li>Post a delayed task that puts the photos on the table panels.</li>
     * </ol>
     */
    private void startPlayRound() {

        if (state != 6) {
            return;
        }
        new Thread() {

            @Override
            public void run() {
                try {
                    // No new peer can join once the start has begun.
                    stopListening(true);
                    // Seat messages are "play_<seat>_" plus this string. A peer splits on "_" and
                    // reads the seat from the first field. Peer names here still carry their flag
                    // character.
                    String seatAssignment = GameCore.shuffleDeckCode()
                            + "_" + GameCore.gender
                            + GameCore.playerName
                            + "_" + firstPeerName
                            + "_" + secondPeerName
                            + "_" + thirdPeerName;
                    // Each slot reader sets its photo flag false when it sends its photo request and
                    // true when the photo reply arrives or its peer leaves. This waits for every
                    // slot's reply.
                    while (!(firstPhotoAck && secondPhotoAck && thirdPhotoAck)) {
                        try {
                            Thread.sleep(100);
                        } catch (Throwable err) {}
                    }
                    // Cleared before "play_" is sent, so only confirmations that come after the
                    // start count.
                    GameCore.seat4Ready = GameCore.seat3Ready = GameCore.seat2Ready = false;
                    if (GameCore.seat2Socket != null) {
                        // Ready flags start true in the constructor, so an empty slot never blocks
                        // the wait below. Only slots with a socket are set false here.
                        firstReady = false;
                        byte[] packet = ("play_2_" + seatAssignment + "<X>").getBytes();
                        ((BluetoothSocket) GameCore.seat2Socket).getOutputStream().write(packet, 0, packet.length);
                        ((BluetoothSocket) GameCore.seat2Socket).getOutputStream().flush();
                    }
                    if (GameCore.seat3Socket != null) {
                        secondReady = false;
                        byte[] packet = ("play_3_" + seatAssignment + "<X>").getBytes();
                        ((BluetoothSocket) GameCore.seat3Socket).getOutputStream().write(packet, 0, packet.length);
                        ((BluetoothSocket) GameCore.seat3Socket).getOutputStream().flush();
                    }
                    if (GameCore.seat4Socket != null) {
                        thirdReady = false;
                        byte[] packet = ("play_4_" + seatAssignment + "<X>").getBytes();
                        ((BluetoothSocket) GameCore.seat4Socket).getOutputStream().write(packet, 0, packet.length);
                        ((BluetoothSocket) GameCore.seat4Socket).getOutputStream().flush();
                    }
                    // Each reader sets its flag when its peer answers "over_" or leaves. A peer that
                    // stays and never answers keeps this thread here.
                    while (!(firstReady && secondReady && thirdReady)) {
                        try {
                            Thread.sleep(100);
                        } catch (Throwable cf) {}
                    }
                    // The host always takes seat 1.
                    startGame(("1_" + seatAssignment).split("_"));
                    GameCore.sendPhotos(firstPhoto, secondPhoto, thirdPhoto);
                    sendToAll("foto_");
                    // gameStarted is set on the UI thread after the seat screen is shown, so the
                    // photos are placed on panels that already exist.
                    while (!gameStarted) {
                        try {
                            Thread.sleep(100);
                        } catch (Throwable u) {}
                    }
                    // Runs animationDelay * 3 ms later. The first photo goes on the top panel at 270°,
                    // the second on the right at 0°, and the third on the bottom at 90°.
                    new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (firstPhoto != null) {
                                    GameCore.gameTable.leftPanel.setIconBitmap(firstPhoto, 270.0f);
                                }
                                if (secondPhoto != null) {
                                    GameCore.gameTable.topPanel.setIconBitmap(secondPhoto, 0.0f);
                                }
                                if (thirdPhoto != null) {
                                    GameCore.gameTable.rightPanel.setIconBitmap(thirdPhoto, 90.0f);
                                }
                                GameCore.gameTable.ready = true;
                            } catch (Throwable th) {
                                GameCore.logDebug("dJb_Sp2", th.getMessage());
                            }
                        }
                    }, GameCore.animationDelay * 3);
                } catch (Throwable th) {
                    GameCore.logDebug("dJb_Sp", th.getMessage());
                }
            }
        }.start();
    }

    /**
     * Sets the adapter name and requests discoverable mode, or starts listening
     * right away if the adapter is already discoverable.
     */
    private void makeDiscoverable() {
        try {
            if (adapter == null) {
                return;
            }
            // Peers see this device under playerName. onItemSelected matches the picked list entry
            // against device names, so the token is what a joiner picks.
            adapter.setName(GameCore.playerName);
            // Only in the connectable-and-discoverable scan mode does
            // listening start directly. Otherwise discoverability is requested for 600 seconds and
            // startListening is not called from here.
            if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
                intent.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 600);
                ((Activity) getContext()).startActivityForResult(intent, 160760);
            } else {
                startListening();
            }
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_E", ex.getMessage());
        }
    }

    /**
     * Resets state and starts a fresh server listener + discovery.
     */
    public void startListening() {

        try {
            if (adapter == null) {
                return;
            }
            // The previous server socket is closed first, so the new listener can register the
            // same service UUID.
            stopListening(true);
            state = 5;
            playerCount = 0;
            serverThread = new Thread(new ServerListener());
            serverThread.start();
            // Listening and scanning run together, so this device can be found and can find
            // others.
            adapter.startDiscovery();
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_SL", ex.getMessage());
        }
    }

    /**
     * Handles taps on lobby buttons:
     * <ul>
     *   <li>3 → start the game (host only)</li>
     *   <li>41 → passes the tap on to the game table</li>
     *   <li>52 → fetches the selected device's UUIDs to connect to it</li>
     *   <li>16/17 → toggle game type (host only)</li>
     *   <li>18/19 → toggle game round once four players are in (host only)</li>
     * </ul>
     */
    @Override
    public void onButtonClick(View control, int slot) {

        try {
            switch (slot) {
                case 3:
                    if (state != 6) {
                        return;
                    }
                    playButton.setKind(1);
                    statusIndicator.setSpinning(true);
                    startPlayRound();
                    break;
                case 41:
                    GameCore.gameTable.showScoreCard(true);
                    break;
                case 52:
                    if (pendingDevice == null) {
                        return;
                    }
                    // Discovery and the local server stop before the UUID fetch, so this device no
                    // longer hosts.
                    stopListening(true);
                    setIndicatorVisible(true);
                    joinButton.setKind(1);
                    // The connect continues in UuidReceiver when the UUID broadcast arrives. A
                    // false return means the fetch did not start.
                    if (pendingDevice.fetchUuidsWithSdp()) {
                        break;
                    }
                    resetAfterError();
                    break;
                case 16:
                case 17:
                    if (state != 6) {
                        return;
                    }
                    // slot is the button's current label, so 17 sets type 0 and relabels to 16,
                    // and the reverse. The new value is then sent to peers.
                    GameCore.gameType = (slot == 17) ? 0 : 1;
                    ((LabelButton) control).setKind((GameCore.gameType != 1) ? 16 : 17);
                    sendGameChoice();
                    break;
                case 18:
                case 19:
                    if (state != 6) {
                        return;
                    }
                    // The round option can be changed only with four players.
                    if (playerCount < 4) {
                        return;
                    }
                    GameCore.teamPlay = (slot == 19) ? 0 : 1;
                    ((LabelButton) control).setKind((GameCore.teamPlay != 1) ? 18 : 19);
                    sendGameChoice();
                    break;
            }
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_B", ex.getMessage());
        }
    }

    /**
     * Called when a device is picked from the discovery list.
     * Stores the matching device and switches the join button to connect.
     */
    @Override
    public void onItemSelected(String text) {

        try {
            if (text.length() == 0) {
                return;
            }
            // Cleared first, so a name with no match leaves the button blank (1) rather than
            // connect (52).
            pendingDevice = null;
            for (BluetoothDevice bd : foundDevices) {
                if (bd == null) {
                    continue;
                }
                String name = bd.getName();
                if (name.length() == 0) {
                    continue;
                }
                // Devices are matched by name, and the first found device with that name is taken.
                if (name.compareTo(text) == 0) {
                    pendingDevice = bd;
                    break;
                }
            }
            joinButton.setKind(pendingDevice == null ? 1 : 52);
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_L", ex.getMessage());
        }
    }

    /**
     * Receives the answer to a join confirmation dialog.
     * On acceptance the lobby moves from state 5 to hosting (state 6) and shows game views;
     * in any case the waiting server listener is released.
     */
    @Override
    public void onAnswer(boolean acceptJoin) {
        try {
            if (acceptJoin) {
                if (state == 5) {
                    state = 6;
                    showRoom();
                }
                // accepted is written before joinAnswered, so the listener, which polls joinAnswered,
                // sees the answer once it is released.
                accepted = true;
            }
            // Set for both answers; this is what ends the listener's wait.
            joinAnswered = true;
        } catch (Throwable t) {
            GameCore.logDebug("dJb_Oi", t.getMessage());
        }
    }

    /**
     * Cleans up all threads, receivers, and the server socket.
     * Disables Bluetooth only if no game was started (gameStarted = false).
     */
    @Override
    public void onClose() {

        try {
            stopListening(true);
            try {
                // Unregistering a receiver that was never registered throws; that is ignored here
                // and below.
                getContext().unregisterReceiver(foundReceiver);
            } catch (Throwable bp) {}
            try {
                getContext().unregisterReceiver(uuidReceiver);
            } catch (Throwable gx) {}
            if (mainReaderThread != null) {
                mainReaderThread.interrupt();
                mainReaderThread = null;
            }
            if (slotOneThread != null) {
                slotOneThread.interrupt();
                slotOneThread = null;
            }
            if (slotTwoThread != null) {
                slotTwoThread.interrupt();
                slotTwoThread = null;
            }
            if (slotThreeThread != null) {
                slotThreeThread.interrupt();
                slotThreeThread = null;
            }
            if (statusIndicator != null) {
                statusIndicator.setSpinning(false);
            }
            // After a game has started, the sockets and Bluetooth are kept, since play continues
            // over them.
            if (!gameStarted) {
                GameCore.closeSockets(3);
                disableBluetooth();
            }
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_oCl", ex.getMessage());
        }
    }

    /**
     * Draws the icon and, outside the searching state, two text lines.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            float cellW = (getWidth() / 9);
            // The icon square runs from w/9 to 2.5 × w/9 on both axes; for example, width 900
            // gives 100 to 250.
            bounds.set((int) cellW, (int) cellW, (int) (cellW * 2.5), (int) (cellW * 2.5));
            canvas.drawBitmap(icon, null, bounds, null);
            if (state != 5) {
                paint.setTypeface(Typeface.DEFAULT);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(GameCore.baseTextSize);
                paint.setColor(-8016);
                float y = (float) ((getHeight() - cellW) - 2.5 * GameCore.unitSize - 0.4 * GameCore.unitSize);
                canvas.drawText(LocalizedStrings.getText(49), cellW, y, paint);
                canvas.drawText(LocalizedStrings.getText(11), cellW, (float) (y + 1.2 * GameCore.unitSize), paint);
            }
        } catch (Throwable ex) {
            GameCore.logDebug("dJb_D", ex.getMessage());
        }
    }

    // ================================================================
    // Inner classes
    // ================================================================

    /**
     * Listens for incoming Bluetooth connections on the server socket.
     * For each accepted connection:
     * <ol>
     *   <li>Reads the join packet.</li>
     *   <li>Shows a confirmation dialog to the host and waits for an answer.</li>
     *   <li>If accepted: reserves a peer slot and starts a slot reader thread.</li>
     *   <li>If declined: sends {@code join_0_} to the peer.</li>
     * </ol>
     */
    private class ServerListener extends Thread {

        @Override
        public void run() {
            try {
                if (adapter == null) {
                    GameCore.logDebug("dJb_A", "adapt");
                    return;
                }
                serverSocket = adapter.listenUsingInsecureRfcommWithServiceRecord(
                        "FenleliaInsecure",
                        UUID.fromString("00001300-0000-1000-8000-240822011607"));
                if (serverSocket == null) {
                    GameCore.logDebug("dJb_A", "serSock");
                    return;
                }
                // Each pass handles one incoming connection to the end, including the wait for the
                // host's answer, so a second joiner stays in accept() until the first is decided.
                // stopListening(true) closes serverSocket, and that is what releases a blocked
                // accept() with an exception and ends this loop. The interrupt flag alone is
                // checked only between connections.
                while (!Thread.currentThread().isInterrupted()) {
                    BluetoothSocket sock = serverSocket.accept();
                    byte[] dataBuf = null;
                    try {
                        dataBuf = GameCore.readPacket(sock);
                    } catch (Throwable th) {}
                    // readPacket's buffer holds four bytes beyond the message text, so the message
                    // length is length - 4. A null or empty read means the connection gave nothing
                    // usable.
                    int readCount = (dataBuf == null ? 0 : dataBuf.length - 4);
                    // A connection that is not taken is closed before the next accept().
                    if (readCount <= 0) {
                        try { sock.close(); } catch (Throwable x) {}
                        continue;
                    }
                    // A join needs the 5-byte "join_" prefix plus at least one more byte.
                    if (readCount <= 5) {
                        try { sock.close(); } catch (Throwable x) {}
                        continue;
                    }
                    // Must start with "join"
                    if (dataBuf[0] != 106 || dataBuf[1] != 111 || dataBuf[2] != 105 || dataBuf[3] != 110) {
                        try { sock.close(); } catch (Throwable x) {}
                        continue;
                    }
                    // Bytes 106,111,105,110 are ASCII "join" and byte 4 is the separator.
                    // peerEntry is the deal-count flag ('1' or '0') followed by the peer name. For
                    // example, "join_1xyz" gives "1xyz".
                    String peerEntry = new String(dataBuf, 5, readCount - 5);
                    if (peerEntry.length() < 2) {
                        try { sock.close(); } catch (Throwable x) {}
                        continue;
                    }
                    // Both flags are static and are cleared before the dialog, so an answer given
                    // to an earlier joiner cannot be taken for this one.
                    joinAnswered = false;
                    accepted = false;
                    handleHandshake(peerEntry);
                    // Polls until onAnswer answers the dialog, or until handleHandshake
                    // gives up at once. accepted is true only when the host chose to accept.
                    while (!joinAnswered) {
                        try {
                            Thread.sleep(500);
                        } catch (Throwable th) {}
                    }
                    // A declined peer gets "join_0_". Its connectToDevice sees no "stol" tag and
                    // resets.
                    if (!accepted) {
                        byte[] packet = "join_0_<X>".getBytes();
                        sock.getOutputStream().write(packet, 0, packet.length);
                        sock.getOutputStream().flush();
                        try { sock.close(); } catch (Throwable x) {}
                        continue;
                    }
                    // Accept: assign slot
                    stopListening(false);
                    // Only discovery is cancelled at this point. The server socket stays open so
                    // further peers can still join, up to three.
                    Thread reader;
                    // Slots fill in the order second (seat3Socket), third (seat4Socket), first
                    // (seat2Socket). sendRoster lists names in the same order, and the readers'
                    // re-indexing keeps the remaining peers packed in that order. A joiner
                    // arriving when all three are taken gets no reply, and its link is closed.
                    if (secondPeerName.length() == 0) {
                        GameCore.seat3Socket = sock;
                        secondPeerName = peerEntry;
                        sendRoster();
                        slotTwoThread = new PhotoReaderSecond();
                        reader = slotTwoThread;
                    } else if (thirdPeerName.length() == 0) {
                        GameCore.seat4Socket = sock;
                        thirdPeerName = peerEntry;
                        sendRoster();
                        slotThreeThread = new PhotoReaderThird();
                        reader = slotThreeThread;
                    } else if (firstPeerName.length() == 0) {
                        GameCore.seat2Socket = sock;
                        firstPeerName = peerEntry;
                        sendRoster();
                        slotOneThread = new PhotoReaderFirst();
                        reader = slotOneThread;
                    } else {
                        try { sock.close(); } catch (Throwable x) {}
                        continue;
                    }
                    reader.start();
                }
            } catch (Throwable th) {
                // server stopped
            }
            // Once startListening has started another listener, serverSocket is that listener's, so only
            // the listener still registered in serverThread closes it.
            if (serverSocket != null && serverThread == Thread.currentThread()) {
                try {
                    serverSocket.close();
                } catch (Throwable hn) {}
                serverSocket = null;
            }
        }
    }

    /**
     * Requests the photo of the first peer slot and processes its messages:
     * <ul>
     *   <li>"foto_" → peer confirmation → sets seat2Ready</li>
     *   <li>"over_" → peer started the game → marks it ready and ends</li>
     *   <li>"foto_" with data → peer sent their photo → store it</li>
     * </ul>
     */
    private class PhotoReaderFirst extends Thread {

        @Override
        public void run() {
            try {
                // startPlayRound waits until this slot's photo flag is set again.
                firstPhotoAck = false;
                // Request the peer's photo
                byte[] req = "foto_<X>".getBytes();
                ((BluetoothSocket) GameCore.seat2Socket).getOutputStream().write(req, 0, req.length);
                ((BluetoothSocket) GameCore.seat2Socket).getOutputStream().flush();
                // Loop reading messages from this peer
                while (!Thread.currentThread().isInterrupted()) {
                    byte[] dataBuf = null;
                    Object sock = GameCore.seat2Socket;
                    try {
                        dataBuf = GameCore.readPacket(sock);
                    } catch (Throwable th) {}
                    int readCount = (dataBuf == null ? 0 : dataBuf.length - 4);
                    // An interrupt does not end a blocked read. Once the socket has moved to
                    // another slot (or was closed), what was read goes back for that slot's
                    // reader, which waits for this one to end.
                    if (sock != GameCore.seat2Socket) {
                        GameCore.unreadPacket(sock, dataBuf, readCount);
                        return;
                    }
                    // A null or empty read means the peer left. The slot is freed and the roster
                    // is resent without it.
                    if (readCount <= 0) {
                        // Socket closed → drop this slot
                        ((BluetoothSocket) GameCore.seat2Socket).close();
                        GameCore.seat2Socket = null;
                        firstPeerName = "";
                        firstPhoto = null;
                        // A peer that left answers nothing more, so its slot holds up no start.
                        firstReady = firstPhotoAck = true;
                        sendRoster();
                        break;
                    }
                    // Exactly 5 bytes is a bare tag with its separator ("foto_", "over_"). Longer
                    // messages carry data from byte 5.
                    if (readCount != 5) {
                        // ---- Message with payload (count > 5) ----
                        if (readCount <= 5) {
                            continue;
                        }
                        if (dataBuf[0] == 102 && dataBuf[1] == 111 && dataBuf[2] == 116 && dataBuf[3] == 111) {
                            // "foto_" + data → peer sent their photo ('0' means none)
                            if (dataBuf[5] != 48) {
                                // Byte 5 equal to 48 (ASCII '0') is the no-photo answer from
                                // sendPhoto. Otherwise the bytes from offset 5 are the image.
                                firstPhoto = BitmapFactory.decodeByteArray(dataBuf, 5, readCount - 5);
                            }
                            firstPhotoAck = true;
                            // Sending the game choice after the photo gives the new peer the
                            // current settings.
                            sendGameChoice();
                        }
                        continue;
                    }
                    // ---- Simple 5-char message ----
                    if (dataBuf[0] == 102 && dataBuf[1] == 111 && dataBuf[2] == 116 && dataBuf[3] == 111) {
                        // "foto_" → peer confirmation
                        GameCore.seat2Ready = true;
                    } else if (dataBuf[0] == 111 && dataBuf[1] == 118 && dataBuf[2] == 101 && dataBuf[3] == 114) {
                        // "over_" → peer started the game → we're done
                        firstReady = true;
                        // The reader stops after "over_", and the socket stays in GameCore for the
                        // game.
                        return;
                    }
                }
            } catch (Throwable th) {}
        }
    }

    /** Photo reader for the second peer slot (see {@link PhotoReaderFirst}). */
    private class PhotoReaderSecond extends Thread {

        // The reader of the socket that moves into this slot, when it was the third slot's.
        private final Thread last = slotThreeThread;

        @Override
        public void run() {
            try {
                secondPhotoAck = false;
                byte[] req = "foto_<X>".getBytes();
                ((BluetoothSocket) GameCore.seat3Socket).getOutputStream()
                        .write(req, 0, req.length);
                ((BluetoothSocket) GameCore.seat3Socket).getOutputStream().flush();
                if (last != null) {
                    last.join();
                }
                while (!Thread.currentThread().isInterrupted()) {
                    byte[] dataBuf = null;
                    Object sock = GameCore.seat3Socket;
                    try {
                        dataBuf = GameCore.readPacket(sock);
                    } catch (Throwable th) {}
                    int readCount = ((dataBuf == null) ? 0 : (dataBuf.length - 4));
                    if (sock != GameCore.seat3Socket) {
                        GameCore.unreadPacket(sock, dataBuf, readCount);
                        return;
                    }
                    if (readCount <= 0) {
                        ((BluetoothSocket) GameCore.seat3Socket).close();
                        GameCore.seat3Socket = null;
                        secondPeerName = "";
                        secondPhoto = null;
                        secondReady = secondPhotoAck = true;
                        // Remaining peers shift down (top to right, left to top) so the occupied
                        // slots stay packed in fill order. A new reader starts for each moved
                        // socket and requests its photo again.
                        if (GameCore.seat4Socket == null) {
                            // No peer to move up — back to the device list
                            ensureBluetoothEnabled();
                            // With no peer left, the lobby goes back to the device list.
                            return;
                        }
                        // Re-index: seat4Socket becomes seat3Socket
                        GameCore.seat3Socket = GameCore.seat4Socket;
                        secondPeerName = thirdPeerName;
                        secondPhoto = thirdPhoto;
                        secondReady = thirdReady;
                        slotTwoThread.interrupt();
                        slotTwoThread = new PhotoReaderSecond();
                        slotTwoThread.start();
                        GameCore.seat4Socket = null;
                        thirdPeerName = "";
                        thirdPhoto = null;
                        thirdReady = thirdPhotoAck = true;
                        if (GameCore.seat2Socket == null) {
                            // No seat2Socket → only one peer left
                            slotThreeThread.interrupt();
                        } else {
                            // Re-index: seat2Socket becomes seat4Socket
                            GameCore.seat4Socket = GameCore.seat2Socket;
                            thirdPeerName = firstPeerName;
                            thirdPhoto = firstPhoto;
                            thirdReady = firstReady;
                            slotThreeThread.interrupt();
                            slotThreeThread = new PhotoReaderThird();
                            slotThreeThread.start();
                            GameCore.seat2Socket = null;
                            firstPeerName = "";
                            firstPhoto = null;
                            firstReady = firstPhotoAck = true;
                            slotOneThread.interrupt();
                        }
                        sendRoster();
                        break;
                    }
                    if (readCount != 5) {
                        if (readCount <= 5) {
                            continue;
                        }
                        if (dataBuf[0] == 102 && dataBuf[1] == 111 && dataBuf[2] == 116 && dataBuf[3] == 111) {
                            if (dataBuf[5] != 48) {
                                secondPhoto = BitmapFactory.decodeByteArray(dataBuf, 5, readCount - 5);
                            }
                            secondPhotoAck = true;
                            sendGameChoice();
                        }
                        continue;
                    }
                    if (dataBuf[0] == 102 && dataBuf[1] == 111 && dataBuf[2] == 116 && dataBuf[3] == 111) {
                        GameCore.seat3Ready = true;
                    } else if (dataBuf[0] == 111 && dataBuf[1] == 118 && dataBuf[2] == 101 && dataBuf[3] == 114) {
                        secondReady = true;
                        return;
                    }
                }
            } catch (Throwable th) {}
        }
    }

    /** Photo reader for the third peer slot (see {@link PhotoReaderFirst}). */
    private class PhotoReaderThird extends Thread {

        // The reader of the socket that moves into this slot, when it was the first slot's.
        private final Thread last = slotOneThread;

        @Override
        public void run() {
            try {
                thirdPhotoAck = false;
                byte[] req = "foto_<X>".getBytes();
                ((BluetoothSocket) GameCore.seat4Socket).getOutputStream()
                        .write(req, 0, req.length);
                ((BluetoothSocket) GameCore.seat4Socket).getOutputStream().flush();
                if (last != null) {
                    last.join();
                }

                while (!Thread.currentThread().isInterrupted()) {
                    byte[] dataBuf = null;
                    Object sock = GameCore.seat4Socket;
                    try {
                        dataBuf = GameCore.readPacket(sock);
                    } catch (Throwable th) {}
                    int readCount = (dataBuf == null ? 0 : dataBuf.length - 4);
                    if (sock != GameCore.seat4Socket) {
                        GameCore.unreadPacket(sock, dataBuf, readCount);
                        return;
                    }
                    if (readCount <= 0) {
                        ((BluetoothSocket) GameCore.seat4Socket).close();
                        GameCore.seat4Socket = null;
                        thirdPeerName = "";
                        thirdPhoto = null;
                        thirdReady = thirdPhotoAck = true;
                        if (GameCore.seat2Socket == null) {
                            sendRoster();
                            return;
                        }
                        // Re-index: seat2Socket becomes seat4Socket
                        GameCore.seat4Socket = GameCore.seat2Socket;
                        thirdPeerName = firstPeerName;
                        thirdPhoto = firstPhoto;
                        thirdReady = firstReady;
                        slotThreeThread.interrupt();
                        slotThreeThread = new PhotoReaderThird();
                        slotThreeThread.start();
                        GameCore.seat2Socket = null;
                        firstPeerName = "";
                        firstPhoto = null;
                        firstReady = firstPhotoAck = true;
                        slotOneThread.interrupt();
                        sendRoster();
                        break;
                    }
                    if (readCount != 5) {
                        if (readCount <= 5) {
                            continue;
                        }
                        if (dataBuf[0] == 102 && dataBuf[1] == 111 && dataBuf[2] == 116 && dataBuf[3] == 111) {
                            if (dataBuf[5] != 48) {
                                thirdPhoto = BitmapFactory.decodeByteArray(dataBuf, 5, readCount - 5);
                            }
                            thirdPhotoAck = true;
                            sendGameChoice();
                        }
                        continue;
                    }
                    if (dataBuf[0] == 102 && dataBuf[1] == 111 && dataBuf[2] == 116 && dataBuf[3] == 111) {
                        GameCore.seat4Ready = true;
                    } else if (dataBuf[0] == 111 && dataBuf[1] == 118 && dataBuf[2] == 101 && dataBuf[3] == 114) {
                        thirdReady = true;
                        return;
                    }
                }
            } catch (Throwable th) {}
        }
    }

    /** Reader for the socket connected to the host; ends once the game starts. */
    private class MessageReader extends Thread {

        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    byte[] dataBuf = null;
                    try {
                        dataBuf = GameCore.readPacket(GameCore.clientSocket);
                    } catch (Throwable th) {}
                    int readCount = (dataBuf == null ? 0 : dataBuf.length - 4);
                    // Host link lost; the lobby goes back to the device list.
                    if (readCount <= 0) {
                        ((BluetoothSocket) GameCore.clientSocket).close();
                        GameCore.clientSocket = null;
                        ensureBluetoothEnabled();
                        break;
                    }
                    // A bare "foto_" from the host is a photo request. Other 5-byte messages are
                    // ignored.
                    if (readCount == 5) {
                        if (dataBuf[0] == 102 && dataBuf[1] == 111 && dataBuf[2] == 116 && dataBuf[3] == 111) {
                            sendPhoto();
                        }
                        continue;
                    }
                    if (readCount <= 5) {
                        continue;
                    }
                    // ---- Message with payload ----
                    if (dataBuf[0] == 115 && dataBuf[1] == 116 && dataBuf[2] == 111 && dataBuf[3] == 108) {
                        // "stol_" → player list
                        sendToAll("conf_");
                        // The host gets "conf_" before the list is shown.
                        showPlayers(new String(dataBuf, 5, readCount - 5).split("_"));
                    } else if (dataBuf[0] == 103 && dataBuf[1] == 97 && dataBuf[2] == 109 && dataBuf[3] == 101) {
                        // "game_" → game mode choices
                        sendToAll("conf_");
                        updateModeButtons(new String(dataBuf, 5, readCount - 5).split("_"));
                    } else if (dataBuf[0] == 112 && dataBuf[1] == 108 && dataBuf[2] == 97 && dataBuf[3] == 121) {
                        // "play_" → host started the game → open our seat
                        sendToAll("over_");
                        // "over_" goes out first, so the host's wait in startPlayRound ends for
                        // this seat.
                        startGame(new String(dataBuf, 5, readCount - 5).split("_"));
                        // The reader ends once the game starts; the socket stays for play.
                        break;
                    }
                }
            } catch (Throwable th) {}
        }
    }

    /**
     * Collects discovered devices into the device list and, while searching, restarts discovery
     * when it finishes.
     */
    private class DiscoveryReceiver extends BroadcastReceiver {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();

                if (action == null) {
                    return;
                }
                if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".compareTo(action) == 0) {
                    // Only the device objects are cleared here. The visible list is rebuilt when
                    // discovery finishes.
                    foundDevices.clear();
                    return;
                }
                if ("android.bluetooth.device.action.FOUND".compareTo(action) == 0) {
                    BluetoothDevice device = (BluetoothDevice) intent
                            .getParcelableExtra("android.bluetooth.device.extra.DEVICE");

                    if (device == null) {
                        return;
                    }
                    String name = device.getName();
                    if (name == null) {
                        return;
                    }
                    // Devices are deduplicated by name, since names are what the list shows and
                    // what onItemSelected matches.
                    for (BluetoothDevice bd : foundDevices) {
                        if (bd == null) {
                            continue;
                        }
                        if (name.compareTo(bd.getName()) == 0) {
                            return;
                        }
                    }
                    foundDevices.add(device);
                    deviceList.addItem(name);
                    return;
                }

                if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".compareTo(action) == 0) {
                    // The visible list is rebuilt from this round's devices only.
                    deviceList.clearItems();

                    for (BluetoothDevice bd : foundDevices) {
                        if (bd == null) {
                            continue;
                        }
                        String name = bd.getName();
                        if (name == null || name.length() == 0) {
                            continue;
                        }
                        deviceList.addItem(name);
                    }
                    // Restarting on finish keeps scanning continuously while the lobby searches
                    // and listens; a scan stopped by stopListening stays stopped.
                    if (state == 5 && serverThread != null) {
                        adapter.startDiscovery();
                    }
                }
            } catch (Throwable e) {
                GameCore.logDebug("dJb_bcr_fo", e.getMessage());
            }
        }
    }

    /**
     * Once the selected device's UUIDs are fetched, connects if it offers the game service.
     */
    private class UuidReceiver extends BroadcastReceiver {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (action == null) {
                    return;
                }

                if ("android.bluetooth.device.action.UUID".compareTo(action) != 0) {
                    return;
                }

                if (pendingDevice == null) {
                    return;
                }

                BluetoothDevice device = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");

                // A device may report no UUIDs, which counts as a failed connect.
                Parcelable[] uuids = intent.getParcelableArrayExtra("android.bluetooth.device.extra.UUID");

                if (uuids == null) {
                    resetAfterError();
                    return;
                }

                // The game UUID string must match the one used when connecting and listening.
                for (int i = uuids.length - 1; i >= 0; --i) {
                    if (uuids[i].toString().compareTo("00001300-0000-1000-8000-240822011607") == 0) {
                        // Cleared before connecting, so a later UUID broadcast cannot start a
                        // second connect.
                        pendingDevice = null;
                        connectToDevice(device);
                        return;
                    }
                }
                resetAfterError();
            } catch (Throwable th) {
                GameCore.logDebug("dJb_bcr_ui", th.getMessage());
            }
        }
    }
}
