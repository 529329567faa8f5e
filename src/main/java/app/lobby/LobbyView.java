/*
 * Runs the online lobby screen over one shared server socket. If GameCore holds no socket yet, a
 * background thread asks the server host for a session port and connects to it; otherwise the
 * stored socket is reused. A ReceiveThread reads packets and dispatches them by their first four
 * bytes to handlers that answer profile queries, fill the room list, handle join requests, show
 * the roster, apply game options or start the game. Outgoing commands go through sendCommand, and
 * startPolling requests the room list every five seconds. The state field is 5 on the room list, 6
 * after we accept a player into our room, and 7 after a roster arrives while at 5; view changes
 * are posted to the main looper.
 */
package app.lobby;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

import app.fenlelia.GameCore;
import app.fenlelia.MainActivity;
import app.fenlelia.R;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.game.widget.SelectionList;
import app.fenlelia.game.widget.SpinnerView;
import app.fenlelia.popup.BasePanel;

/**
 * Online lobby: lists open tables, joins one or accepts players into our own,
 * then opens the game screen for the seat the server assigns.
 */
public final class LobbyView extends BasePanel {

    /**
     * Decoded once and drawn by onDraw in the top-left square on every frame.
     */
    private final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_inet);
    private SelectionList roomList = null;
    private TextView infoText;
    private LabelButton teamsButton, typeButton, playButton, joinButton;
    private SpinnerView statusIndicator;
    private Socket socket = null;
    private Thread receiver = null;
    /**
     * Highest roster index that showPlayers filled; showRoomList resets it to 0, and the team
     * toggle needs it to reach 4.
     */
    private int joinedCount = 0;
    /**
     * Starts at 5, so the constructor and onDraw treat the panel as the room list until
     * showPlayers or onAnswer moves it on.
     */
    private int state = 5;
    /**
     * roomName is set by onItemSelected, sent in our join request and matched against the reply;
     * askerKey and hostKey keep the incoming request that onAnswer answers.
     */
    private String roomName = "", askerKey = "", hostKey = "";


    /**
     * keepSocket is set only by startGame so onClose leaves the shared socket open for the game
     * screen; listening keeps the receive loop alive and also decides whether a lost-connection
     * toast is still due; polling keeps the list loop alive.
     */
    private boolean keepSocket = false, listening = false, polling = false;
    // the latest polling loop; an older one still asleep ends when it wakes
    private volatile Thread poller = null;
    // the writer of the latest command; each writer waits for the one before it
    private Thread lastSender = null;

    public LobbyView() {
        super(2);
        try {
            final float h = (float) this.getHeight();
            float s = (float) this.getWidth() / 9f;
            float leftX, blockTop, listWidth, bo, buttonWidth;
            // This is the top of three button rows, measured up from the bottom. Each row is
            // unitSize high with a unitSize/5 gap, and s is one ninth of the width.
            blockTop = h - s / 2f - GameCore.unitSize * 3 - GameCore.unitSize / 5 * 2;

            // The list and the info text start at column 3 and span 5.5 columns: a width of 900
            // gives s = 100, leftX = 300 and listWidth = 550.
            leftX = s * 3f;
            listWidth = s * 5.5f;

            infoText = GameCore.makeTextView(null, leftX, s, listWidth, s * 4f, "", 6, true);

            // Here bo is the list height, leaving room below for the buttons; with h = 1600, s =
            // 100 and unitSize = 120 it is 1600 - 150 - 144 = 1306.
            bo = (float) ((double) h - ((double) s) * 1.5 - ((double) GameCore.unitSize) * 1.2);

            roomList = GameCore.makeSelectionList(this, this, leftX, s, listWidth, bo);

            buttonWidth = s * 4.5f;
            // With h = 1600, s = 100 and unitSize = 120 the rows start at 1142, 1286 and 1430, so
            // the last row ends at 1550, half a column above the bottom.
            teamsButton = GameCore.makeButton(null, this, leftX, blockTop, buttonWidth, GameCore.unitSize, 18, R.drawable.but_1);
            blockTop = blockTop + (GameCore.unitSize + GameCore.unitSize / 5);

            // The label kind mirrors the current game type, 17 for type 1 and 16 otherwise;
            // onButtonClick flips between these same two kinds.
            typeButton = GameCore.makeButton(null, this, leftX, blockTop, buttonWidth, GameCore.unitSize, GameCore.gameType == 1 ? 17 : 16, R.drawable.but_2);

            bo = s * 7.5f;
            // From here on bo is the x of column 7.5; the play button is a unit square on the
            // second row, beside the type button.
            playButton = GameCore.makeButton(null, this, bo + GameCore.unitSize / 9, blockTop, GameCore.unitSize, GameCore.unitSize, 3, R.drawable.but_r);
            blockTop = blockTop + (GameCore.unitSize + GameCore.unitSize / 5);

            joinButton = GameCore.makeButton(this, this, leftX, blockTop, buttonWidth, GameCore.unitSize, 1, R.drawable.but_1);
            // The spinner is half a unit square, inset by a quarter unit so it sits centred in a
            // unit cell beside the join button.
            statusIndicator = GameCore.makeSpinner(this, bo + GameCore.unitSize / 4, blockTop + GameCore.unitSize / 4, GameCore.unitSize / 2, GameCore.unitSize / 2);

            // Resets team play so it matches the teams button, which was built with the off kind
            // 18.
            GameCore.teamPlay = 0;

            FenleliaView.disableBluetooth();

            socket = (Socket) GameCore.serverSocket;

            // The spinner stays on while connecting; connectToServer hides it on failure, and the
            // "foto" handler hides it once the server has asked for the photo.
            if (null == socket) {
                setIndicatorVisible(true);
                connectToServer();
            } else {
                // The receiver starts before any command goes out, so replies to the list request
                // and to "fish_" are read.
                receiver = new ReceiveThread();
                receiver.start();
                startPolling();
                sendCommand("fish_");
            }
        } catch (Throwable t) {
            GameCore.logDebug("dJo_", t.getMessage());
        }
    }

    /**
     * Called from the receive loop when the server sends a short "foto" packet. The packet is
     * "foto_", the PNG bytes of the scaled photo, then the three bytes of GameCore.endMarker,
     * written straight to the socket on the calling thread, outside the sendCommand chain. A
     * missing file or a failed decode sends "foto_0_" instead.
     */
    private void sendPhoto() {
        try {
            File photoFile;
            byte[] imageData, packet;
            Bitmap sourceBitmap;
            ByteArrayOutputStream stream;

            photoFile = new File(getContext().getFilesDir(), "foto.png");

            if (photoFile.exists()) {
                sourceBitmap = GameCore.decodeFileScaled(photoFile.getAbsolutePath(), GameCore.photoSize, GameCore.photoSize);

                if (sourceBitmap != null) {
                    stream = new ByteArrayOutputStream();
                    sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    imageData = stream.toByteArray();
                    // For a 1000-byte PNG the packet is 5 + 1000 + 3 = 1008 bytes long.
                    packet = new byte["foto_".getBytes().length + imageData.length + 3];

                    System.arraycopy("foto_".getBytes(), 0, packet, 0, "foto_".getBytes().length);
                    System.arraycopy(imageData, 0, packet, "foto_".getBytes().length, imageData.length);
                    System.arraycopy(GameCore.endMarker, 0, packet, "foto_".getBytes().length + imageData.length, 3);

                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());

                    out.write(packet, 0, packet.length);
                    out.flush();
                    return;
                }
            }
            sendCommand("foto_0_");
        } catch (Throwable t) {
            GameCore.logDebug("dJo_Mp", t.getMessage());
        }
    }

    /**
     * pieces[0] holds the player limit and pieces[1] onwards the names in seat order. A limit
     * starting with '0' or fewer than three pieces sends the view back to the room list; an empty
     * first piece throws before the length check and is only logged.
     */
    private void showPlayers(String[] pieces) {
        try {
            if ((pieces[0].charAt(0) == '0') || (pieces.length < 3)) {
                GameCore.showToast(46, 0);
                showRoomList();
                return;
            }

            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getWidth() / 9 is integer division before the cast, so a width of 905
                        // gives w = 100.
                        final float w = (float) (getWidth() / 9);
                        double textBottom = getHeight() - 2f * w - w - GameCore.unitSize * 3;
                        float textHeight = (float) (textBottom - ((double) GameCore.unitSize) * 0.4);

                        // With h = 1600, w = 100, unitSize = 120 and baseTextSize = 40, textHeight
                        // is 1600 - 300 - 360 - 48 = 892, room for about 22 lines, so the blank
                        // line after the heading is kept; below 7 lines it is dropped.
                        final boolean shortReport = (textHeight / GameCore.baseTextSize < 7f);

                        int maxPlayers = Integer.parseInt(pieces[0]);
                        StringBuilder buff = new StringBuilder(LocalizedStrings.getText(20) + ":\r\n" + (shortReport ? "" : "\r\n") + "1 - " + pieces[1] + "\r\n");
                        int c = 2, previousCount = joinedCount;

                        // For ["3", "A", "B", "C"] this writes 2 - B and 3 - C and leaves c = 4
                        // with joinedCount = 3; the step below makes c = 5, so slot 4 gets text 64
                        // and no blank slots follow. For ["4", "A", "B"] slot 3 gets text 64 and
                        // slot 4 stays blank.
                        while ((c - 1 <= maxPlayers) && (c < pieces.length)) {
                            joinedCount = c;
                            buff.append(c).append(" - ").append(pieces[c]).append("\r\n");
                            ++c;
                        }
                        ++c;

                        if (c - 1 <= 4) {
                            buff.append(c - 1).append(" - ").append(LocalizedStrings.getText(64)).append("\r\n");
                        }

                        while (c <= 4) {
                            buff.append(c).append(" - ").append("\r\n");
                            ++c;
                        }

                        infoText.setText(buff.toString());

                        // Team play needs four players, the same rule onButtonClick keeps, so a
                        // smaller roster forces it off.
                        if (joinedCount < 4) {
                            GameCore.teamPlay = 0;
                            teamsButton.setKind(18);
                        }
                        // When the roster grew, the host sends the current options again through
                        // sendGameCommand; any other state plays a sound.
                        if (previousCount < joinedCount) {
                            if (state == 6) {
                                sendGameCommand();
                            } else {
                                ((MainActivity) getContext()).playRawSound(R.raw.ding);
                            }
                        }
                        // The first roster that arrives while on the room list switches to state 7
                        // and shows the room.
                        if (state == 5) {
                            state = 7;
                            showRoom();
                        }
                    } catch (Throwable t) {
                        GameCore.logDebug("dJo_Ms2", t.getMessage());
                    }
                }
            });
        } catch (Throwable t) {
            GameCore.logDebug("dJo_Ms", t.getMessage());
        }
    }

    private synchronized void sendCommand(final String cmd) {
        // Network writes run off the main thread, one after another in the order of the calls. A
        // failed write stops polling and the receive loop.
        final Thread before = lastSender;
        // The field is read and replaced inside the synchronized method, so two callers never
        // chain onto the same predecessor. A thread joins its predecessor whether that write
        // succeeded or not.
        lastSender = new Thread() {
            public void run() {
                try {
                    if (before != null) {
                        before.join();
                    }
                    // "<X>" ends every command; connectToServer looks for the same marker in the
                    // port reply.
                    byte[] cmdBytes = (cmd + "<X>").getBytes();
                    socket.getOutputStream().write(cmdBytes, 0, cmdBytes.length);
                    socket.getOutputStream().flush();
                    return;
                } catch (Throwable t) { }

                if (polling) {
                    polling = false;
                }
                // The toast is shown only by whoever clears listening first, so a failed write and
                // the receive loop ending do not both show it.
                if (listening) {
                    listening = false;
                    GameCore.showToast(28, 1);
                }
            }
        };
        lastSender.start();
    }

    // server tells about a join request: either the answer to our own, or another player who wants into our room
    private void handleJoin(String[] pieces) {
        try {
            if (pieces.length < 2) {
                GameCore.logDebug("dJo_Mj", "arr_len");
                return;
            }

            // pieces[0] is the asker's key, pieces[1] the key the request is aimed at, and
            // pieces[2] a flag character followed by text.
            if (pieces[0].compareTo(GameCore.userKey) == 0) {
                // answer to our own join request
                if ((pieces[1].compareTo(roomName) == 0) && (pieces.length >= 3 && (pieces[2].charAt(0) == '0'))) {
                    setIndicatorVisible(false);
                    startPolling();
                    GameCore.showToast(59, 1);
                }
                return;
            }
            // A request for our room opens the dialog only when we are not waiting on our own
            // request and no dialog is open; pieces[2] without its flag character becomes the
            // dialog text.
            if ((pieces[1].compareTo(GameCore.userKey) == 0) && !statusIndicator.isSpinning() && (GameCore.gameTable.messageDialog == null) && (pieces.length >= 3)) {
                askerKey = pieces[0];
                hostKey = pieces[1];
                GameCore.gameTable.showMessageDialog(pieces[2].charAt(0) == '1', pieces[2].substring(1));
                return;
            }
            // Every other request gets the same reply onAnswer sends when the dialog is refused.
            sendCommand("join_" + pieces[0] + "_" + pieces[1] + "_0_");
        } catch (Throwable t) {
            GameCore.logDebug("dJo_Mj", t.getMessage());
        }
    }

    /**
     * Posting to the main looper lets any thread call this, and posted changes run in call order.
     */
    private void setIndicatorVisible(final boolean visible) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    statusIndicator.setSpinning(visible);
                } catch (Throwable t) {
                    GameCore.logDebug("dJo_Sp", t.getMessage());
                }
            }
        });
    }

    /**
     * Handles a "game" packet: the first piece is the team flag and the second the type flag, in
     * the order sendGameCommand writes them; any character other than '1' means 0. The state is
     * not checked, so a guest's buttons follow the host's settings.
     */
    private void applyOptions(final String[] pieces) {
        if (pieces.length < 2) {
            GameCore.logDebug("dJo_Mg", "arr");
            return;
        }
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    GameCore.teamPlay = (pieces[0].charAt(0) == '1') ? 1 : 0;
                    GameCore.gameType = (pieces[1].charAt(0) == '1') ? 1 : 0;

                    teamsButton.setKind((GameCore.teamPlay == 1) ? 19 : 18);
                    typeButton.setKind((GameCore.gameType == 1) ? 17 : 16);
                } catch (Throwable t) {
                    GameCore.logDebug("dJo_Mg", t.getMessage());
                }
            }
        });
    }

    // asks the server for the table list every five seconds while polling is on
    private void startPolling() {
        // Each call starts a new thread; the first list request goes out at once, before the first
        // sleep.
        new Thread() {
            @Override
            public void run() {
                try {
                    polling = true;
                    poller = this;
                    // Other code stops this loop by clearing polling, or by starting another. The
                    // loop only sees that after its current sleep, so one more list request may
                    // still go out.
                    while (polling && poller == this) {
                        sendCommand("list_");
                        try {
                            Thread.sleep(5000L);
                        } catch (Throwable t) {
                        }
                    }
                } catch (Throwable t) {
                    GameCore.logDebug("dJo_Stl", t.getMessage());
                }
            }
        }.start();
    }

    /**
     * Reads one packet at a time; len is the length readPacket returns minus four. A length of 5
     * is a bare tag with its separator, and a longer packet carries a body from byte 5 on. If
     * readPacket returns 12 bytes, len is 8 and the body is bytes 5 to 7.
     */
    private class ReceiveThread extends Thread {
        public void run() {
            try {
                byte[] data;
                int len;
                listening = true;
                while (listening) {
                    try {
                        data = GameCore.readPacket(socket);
                    } catch (Throwable t) {
                        data = null;
                    }
                    len = (data == null) ? 0 : data.length - 4;

                    // An empty or failed read ends the loop; the toast shows only when listening
                    // was still on, not after onClose or startGame cleared it.
                    if (len <= 0) {
                        if (listening) {
                            listening = false;
                            GameCore.showToast(28, 1);
                        }
                        return;
                    }

                    if (len == 5) {
                        if ((data[0] == 'n') && (data[1] == 'a') && (data[2] == 'm') && (data[3] == 'e')) {
                            sendCommand("name_" + GameCore.playerName);
                        } else
                        if ((data[0] == 'c') && (data[1] == 'o') && (data[2] == 'u') && (data[3] == 'n')) {
                            sendCommand("coun_" + Locale.getDefault().getDisplayCountry(Locale.US));
                        } else
                        if ((data[0] == 'g') && (data[1] == 'e') && (data[2] == 'n') && (data[3] == 'd')) {
                            sendCommand("gend_" + GameCore.gender);
                        } else
                        if ((data[0] == 's') && (data[1] == 't') && (data[2] == 'o') && (data[3] == 'l')) {
                            // A bare "stol" leads back to the room list, the same as a roster with
                            // no room in showPlayers.
                            GameCore.showToast(46, 0);
                            showRoomList();
                        } else
                        if ((data[0] == 'f') && (data[1] == 'o') && (data[2] == 't') && (data[3] == 'o')) {
                            sendPhoto();

                            try {
                                // The pause runs on the receive thread, so no packet is read for
                                // that second before polling starts.
                                Thread.sleep(1000);
                            } catch (Throwable t) {
                            }
                            startPolling();
                            setIndicatorVisible(false);
                        }

                    } else if (len > 5) {
                        if ((data[0] == 'l') && (data[1] == 'i') && (data[2] == 's') && (data[3] == 't')) {
                            // The list body is split on '|' and each part becomes a room entry.
                            roomList.addSortedItems((new String(data, 5, len - 5)).split("\\|"));
                        } else if ((data[0] == 'j') && (data[1] == 'o') && (data[2] == 'i') && (data[3] == 'n')) {
                            handleJoin((new String(data, 5, len - 5)).split("_"));
                        } else if ((data[0] == 's') && (data[1] == 't') && (data[2] == 'o') && (data[3] == 'l')) {
                            showPlayers((new String(data, 5, len - 5)).split("_"));
                        } else if ((data[0] == 'g') && (data[1] == 'a') && (data[2] == 'm') && (data[3] == 'e')) {
                            applyOptions((new String(data, 5, len - 5)).split("_"));
                        } else if ((data[0] == 'p') && (data[1] == 'l') && (data[2] == 'a') && (data[3] == 'y')) {
                            // The loop ends here because the game screen takes over the socket.
                            startGame((new String(data, 5, len - 5)).split("_"));
                            return;
                        }
                    }
                }
            } catch (Throwable t) { }
        }
    }

    // opens the game screen for the seat the server assigned
    private void startGame(final String[] pieces) {
        if (pieces.length < 8) {
            GameCore.logDebug("dJo_Mp", "arr");
            return;
        }
        // keepSocket stops onClose from closing the shared socket; clearing listening keeps the
        // ending receive loop from showing the lost-connection toast.
        keepSocket = true;
        listening = false;

        try {
            receiver.interrupt();
        } catch (Throwable t) {
            GameCore.logDebug("dJo_Mp1", t.getMessage());
        }

        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteGameLink seatView = null;
                    int seat = Integer.parseInt(pieces[0]);
                    // A seat outside 1 to 4 shows no screen, although the receive loop has already
                    // been stopped.
                    if ((seat < 1) || (seat > 4)) {
                        return;
                    }

                    String names = pieces[5] + "_" + pieces[6] + "_" + pieces[7] + "_" + ((pieces.length >= 9) ? pieces[8] : "") + "_";

                    switch (seat) {
                        case 1:
                            seatView = new PlayerSeatOne(getContext(), 2, names);
                            break;
                        case 2:
                            seatView = new PlayerSeatTwo(getContext(), 2, names);
                            break;
                        case 3:
                            seatView = new PlayerSeatThree(getContext(), 2, names);
                            break;
                        case 4:
                            seatView = new PlayerSeatFour(getContext(), 2, names);
                            break;
                    }

                    ((MainActivity) getContext()).showScreen(seatView, pieces[1] + "_" + pieces[2] + "_" + pieces[3] + "_" + pieces[4] + "_");
                } catch (Throwable t) {
                    GameCore.logDebug("dJo_Mpl3", t.getMessage());
                }
            }
        });
    }

    /**
     * State and count reset at once on the calling thread, while the views are rebuilt later on
     * the main thread; polling restarts there because showRoom and a join request switch it off.
     */
    private void showRoomList() {
        try {
            joinedCount = 0;

            state = 5;

            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeAllViews();
                        addView(roomList);
                        addView(joinButton);
                        joinButton.setKind(1);
                        addView(statusIndicator);
                        setIndicatorVisible(false);
                        startPolling();
                    } catch (Throwable t) {
                        GameCore.logDebug("dJo_SL2", t.getMessage());
                    }
                }
            });
        } catch (Throwable t) {
            GameCore.logDebug("dJw_SL", t.getMessage());
        }
    }

    /**
     * Polling stops here because the room view has no list. Only the host (state 6) gets the play
     * button, the join button becomes the score-card button (kind 41), and a guest (state 7) sees
     * the spinner until the game starts.
     */
    private void showRoom() {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    removeAllViews();
                    polling = false;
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
                } catch (Throwable t) {
                    GameCore.logDebug("dJo_Ss", t.getMessage());
                }
            }
        });
    }

    @Override
    public void onButtonClick(View invoker, int slot) {
        try {
            switch (slot) {
                case 3:
                    if (!GameCore.isNetworkAvailable()) {
                        GameCore.showToast(28, 1);
                        return;
                    }
                    if (state != 6) {
                        return;
                    }
                    // The play button turns to kind 1, which this switch ignores, so a second
                    // press sends nothing.
                    sendCommand("play_" + GameCore.gameType + "_" + GameCore.teamPlay + "_" + GameCore.loserSeat + "_");
                    playButton.setKind(1);
                    statusIndicator.setSpinning(true);
                    return;
                case 17:
                case 16:
                    if (state != 6) {
                        return;
                    }
                    // Pressing kind 17 (type 1) sets type 0 and shows kind 16, and the reverse,
                    // then the host sends the new options.
                    GameCore.gameType = (slot == 17) ? 0 : 1;
                    ((LabelButton) invoker).setKind(GameCore.gameType == 1 ? 17 : 16);
                    sendGameCommand();
                    return;
                case 18:
                case 19:
                    if (state != 6) {
                        return;
                    }
                    // Team play can only be toggled with four players in the room.
                    if (joinedCount < 4) {
                        return;
                    }
                    GameCore.teamPlay = (slot == 19) ? 0 : 1;
                    ((LabelButton) invoker).setKind(GameCore.teamPlay == 1 ? 19 : 18);
                    sendGameCommand();
                    return;
                case 41:
                    GameCore.gameTable.showScoreCard(true);
                    return;
                case 52:
                    // Polling stops while our request waits; handleJoin restarts it when the
                    // request is answered with a '0' flag.
                    polling = false;
                    joinButton.setKind(1);
                    sendCommand("join_" + GameCore.userKey + "_" + roomName + "_");
                    setIndicatorVisible(true);
                    return;
                default:
                    return;
            }
        } catch (Throwable t) {
            GameCore.logDebug("dJo_B", t.getMessage());
        }
    }

    @Override
    public void onItemSelected(String text) {
        try {
            // An empty selection leaves the join button as it is; any other text makes it the join
            // action, kind 52.
            if (text.length() == 0) {
                return;
            }
            roomName = text;
            joinButton.setKind(52);
        } catch (Throwable t) {
            GameCore.logDebug("dJo_L", t.getMessage());
        }
    }

    // answer of the dialog about a player who wants to join our room
    @Override
    public void onAnswer(boolean accepted) {
        try {
            // Accepting while on the room list makes us the host; in any other state the view
            // stays, and the reply goes out either way with flag 1 or 0.
            if (accepted && state == 5) {
                state = 6;
                showRoom();
            }
            sendCommand("join_" + askerKey + "_" + hostKey + "_" + (accepted ? "1_" : "0_"));
        } catch (Throwable t) {
            GameCore.logDebug("dJo_Oi", t.getMessage());
        }
    }

    /**
     * Only the host sends options; guests get them through applyOptions.
     */
    private void sendGameCommand() {
        try {
            if (state != 6) {
                return;
            }
            sendCommand("game_" + GameCore.teamPlay + "_" + GameCore.gameType + "_");
        } catch (Throwable t) {
            GameCore.logDebug("dJo_Sg", t.getMessage());
        }
    }

    private void connectToServer() {
        new Thread() {
            @Override
            public void run() {
                // Closed once the reply is read, or in the catch when a step throws.
                Socket portSocket = new Socket();
                try {
                    byte[] data = new byte[0x33];
                    InetAddress address = InetAddress.getByName(GameCore.serverHost);

                    // Connects to the fixed first port with a 20-second timeout and sends our user
                    // key with the "<X>" marker.
                    portSocket.connect(new InetSocketAddress(address, 0x4178), 20000);

                    byte[] buffer = (GameCore.userKey + "<X>").getBytes();

                    portSocket.getOutputStream().write(buffer, 0, buffer.length);
                    // A single read of at most 0x32 bytes; a closed stream returns -1, which fails
                    // the length check below.
                    int count = portSocket.getInputStream().read(data, 0, data.length - 1);

                    // The scan moves count to the end of the first "<X>" marker: five digits
                    // followed by "<X>" give count 8, and 5 after the marker is stripped. Without
                    // a marker, count stays the raw read length and the parse below throws.
                    if (count >= 8) {
                        for (int q = 2; q < data.length - 1; ++q) {
                            if ((data[q - 2] == '<') && (data[q - 1] == 'X') && (data[q] == '>')) {
                                count = q + 1;
                                break;
                            }
                        }
                    }
                    portSocket.close();

                    if (count < 8) {
                        setIndicatorVisible(false);
                        GameCore.showToast(28, 1);
                        return;
                    }
                    count -= 3;

                    int port = Integer.parseInt((new String(data, 0, count)));
                    // The port must be above the first port and at most 0x4560; anything else
                    // shows toast 27.
                    if ((port <= 0x4178) || (port > 0x4560)) {
                        setIndicatorVisible(false);
                        GameCore.showToast(27, 1);
                        return;
                    }

                    // The new socket is stored in GameCore so later lobby views reuse it; polling
                    // starts only when the server asks for the photo.
                    GameCore.serverSocket = new Socket(address, port);
                    socket = (Socket) GameCore.serverSocket;

                    receiver = new ReceiveThread();
                    receiver.start();
                } catch (Throwable t) {
                    try {
                        portSocket.close();
                    } catch (Throwable ignored) {
                    }
                    setIndicatorVisible(false);
                    GameCore.showToast(28, 1);
                }
            }
        }.start();
    }

    /**
     * Null checks are needed because the constructor can fail partway and leave views or the
     * receiver unset. The shared socket is closed unless startGame kept it for the game screen.
     */
    @Override
    public void onClose() {
        try {
            listening = false;
            polling = false;
            if (null != statusIndicator) {
                statusIndicator.setSpinning(false);
            }
            if (null != receiver) {
                receiver.interrupt();
            }

            if (!keepSocket && (GameCore.serverSocket != null)) {
                ((Socket) GameCore.serverSocket).close();
                GameCore.serverSocket = null;
            }
        } catch (Throwable t) {
            GameCore.logDebug("dJo_Cl", t.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            // w is truncated by integer division; with w = 100 the icon fills the square from
            // (100, 100) to (250, 250).
            float w = (float) (getWidth() / 9);
            bounds.set((int) w, (int) w, (int)((double)w * 2.5), (int)((double)w * 2.5));
            canvas.drawBitmap(icon, null, bounds, null);
            // The two labels appear only in the room view; with h = 1600, w = 100 and unitSize =
            // 120 they sit at y = 1152 and 1296.
            if (state == 5) {
                return;
            }

            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(GameCore.baseTextSize);
            paint.setColor(0xffffe0b0);

            float textY = (float) ((double)(getHeight() - w) - ((double) GameCore.unitSize) * 2.5 - ((double) GameCore.unitSize) * 0.4);

            canvas.drawText(LocalizedStrings.getText(49), w, textY, paint);
            canvas.drawText(LocalizedStrings.getText(11), w, ((float)((double)textY + ((double) GameCore.unitSize) * 1.2)), paint);
        } catch (Throwable t) {
            GameCore.logDebug("dJo_D", t.getMessage());
        }
    }
}
