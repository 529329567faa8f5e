/*
 * Mirrors a card table between devices over the Bluetooth or TCP sockets kept in GameCore. A local
 * action goes through an overridden method that places the card on a worker thread, broadcasts a
 * short text frame and then waits for the peer's acknowledgement. Reader threads parse incoming
 * frames and replay moves through the same overrides, and moveGateOpen lets only one move run at a
 * time. A relaying device reads each non-null peer socket on its own thread and forwards moves,
 * chat and audio to the other peers; any other device uses one MainReader. Photo, chat, audio and
 * launch frames travel through the same readers.
 */
package app.lobby;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import app.fenlelia.TileView;
import app.fenlelia.GameCore;
import app.fenlelia.GameTableView;
import app.fenlelia.HandLayout;
import app.fenlelia.MainActivity;
import app.fenlelia.game.card.HandAnalyzer;
import app.fenlelia.game.widget.LocalizedStrings;

/**
 * A GameTableView whose card actions are mirrored over the Bluetooth or TCP sockets held in GameCore.
 * When this device relays, each peer is read on its own thread and moves are forwarded between
 * them. Otherwise one reader serves a single socket. Received moves are applied through the same
 * overrides that local play uses.
 */
public class RemoteGameLink extends GameTableView {
    /**
     * Whichever reader reaches its loop sets this true, and every pass of a loop checks it first.
     * onIdle sets it false, and so does the first failed write in sendBytes or sendText. That
     * write is the only one that shows toast 28 until a reader sets the flag true again. While it
     * is false, onPartnerLeft and onPartnerLeftToLobby return at once.
     */
    private boolean running = false;
        /**
         * The constructor fills either mainReader alone or some of the three relay fields, never
         * both kinds. onIdle interrupts and nulls all four. The next RemoteGameLink copies the
         * three relay fields into its lastReaders, so a thread already nulled here is not joined.
         */
        private Thread mainReader = null;
        private Thread firstReader = null;
        private Thread secondReader = null;
        private Thread thirdReader = null;
        /**
         * On the host's next game, the last game's readers, still reading the same sockets until
         * each gets its peer's over_. The new readers wait for them to end, so that no new reader
         * takes an over_ and ends in their place.
         */
        private Thread[] lastReaders = new Thread[0];
        /** Held by a relay reader while it waits for moveGateOpen and claims it. */
        private final Object gateLock = new Object();
        /** The socket whose "conf" ends the current wait in sendBytes. */
        private Object ackSocket = null;

        /**
         * Readers start immediately. A single MainReader is used when connectionType is 2 or localSeat
         * is above 1. Otherwise there is one reader per non-null peer socket, so a seat with no
         * socket gets no thread.
         */
        RemoteGameLink(Context context, int mode, int seat) {
            super(context, mode, seat);

            try {
                // Cleared before any reader starts, because MainReader sets ready when the peer's
                // ready tag arrives; clearing it after the start could erase a tag that had
                // already been seen.
                this.ready = false;
                // connectionType 2 always takes the single-reader path, and so does localSeat 2, 3
                // or 4 under any type. Only localSeat 1 or below with a type other than 2 relays.
                if(GameCore.connectionType == 2 || GameCore.localSeat > 1) {
                    // MainReader first writes a photo request on its socket, and that can happen
                    // before this constructor has returned.
                    this.mainReader = new RemoteGameLink.MainReader();

                    this.mainReader.start();
                } else {
                    // If GameCore.gameTable is a RemoteGameLink here, its relay threads become
                    // lastReaders. Each new relay reader joins all of them before its first read,
                    // so a reader of the earlier game that is still draining a socket takes that
                    // peer's closing tag first. The join loop skips null entries, which onIdle
                    // leaves and which a seat with no socket leaves.
                    if (GameCore.gameTable instanceof RemoteGameLink) {
                        RemoteGameLink last = (RemoteGameLink) GameCore.gameTable;
                        this.lastReaders = new Thread[] {last.firstReader, last.secondReader, last.thirdReader};
                    }
                    // FirstReader reads seat2Socket, SecondReader reads seat3Socket and
                    // ThirdReader reads seat4Socket, and each sends its move acknowledgements back
                    // on that same peer's socket.
                    if(GameCore.seat2Socket != null) {
                        this.firstReader = new RemoteGameLink.FirstReader();

                        this.firstReader.start();
                    }

                    if(GameCore.seat3Socket != null) {
                        this.secondReader = new RemoteGameLink.SecondReader();

                        this.secondReader.start();
                    }

                    if(GameCore.seat4Socket != null) {
                        this.thirdReader = new RemoteGameLink.ThirdReader();

                        this.thirdReader.start();
                    }
                }
            } catch (Throwable e) {
                // A failure while creating or starting a thread is only reported. Threads already
                // started keep running, and the remaining fields stay null.
                GameCore.reportException("Go_", e.getMessage());
            }

        }

        /**
         * Decodes the image in a photo packet and sets it on the panel for the sender digit in
         * byte 5. Bytes 0 to 6 are the header, so the image is bytes 7 to length - 1. For example,
         * length 2007 decodes 2000 bytes. The work is posted to the main looper because it touches
         * views.
         */
        private void showPhoto(byte[] packet, int length) {
            Handler mainHandler = new Handler(this.getContext().getMainLooper());
            Runnable myRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        // decodeByteArray returns null for bytes that do not form a decodable
                        // image, so a truncated or corrupt photo leaves every panel unchanged.
                        Bitmap bmp = BitmapFactory.decodeByteArray(packet, 7, length - 7);
                        if(bmp == null) return;
                        // The panel and rotation depend on both this device's localSeat and the
                        // sender digit, so one sender lands on different panels on different
                        // devices. A digit equal to localSeat matches no case and is ignored.
                        switch (GameCore.localSeat) {
                            // For example, on localSeat 1 the digit '3' sets topPanel with
                            // rotation 0, and on localSeat 3 the digit '1' sets bottomPanel with
                            // rotation 0. On localSeat 2 the same digit '1' sets bottomPanel at
                            // 90. A localSeat outside 1 to 4 matches no outer case, and nothing is
                            // shown.
                            case 1:
                                switch (packet[5]) {
                                    case '2':
                                        leftPanel.setIconBitmap(bmp, 270);
                                        return;
                                    case '3':
                                        topPanel.setIconBitmap(bmp, 0);
                                        return;
                                    case '4':
                                        rightPanel.setIconBitmap(bmp, 90);
                                        return;
                                    default:
                                        return;
                                }
                            case 2:
                                switch (packet[5]) {
                                    case '1':
                                        bottomPanel.setIconBitmap(bmp, 90);
                                        return;
                                    case '3':
                                        topPanel.setIconBitmap(bmp, 270);
                                        return;
                                    case '4':
                                        rightPanel.setIconBitmap(bmp, 0);
                                        return;
                                    default:
                                        return;
                                }
                            case 3:
                                switch (packet[5]) {
                                    case '1':
                                        bottomPanel.setIconBitmap(bmp, 0);
                                        return;
                                    case '2':
                                        leftPanel.setIconBitmap(bmp, 90);
                                        return;
                                    case '4':
                                        rightPanel.setIconBitmap(bmp, 270);
                                        return;
                                    default:
                                        return;
                                }
                            case 4:
                                switch (packet[5]) {
                                    case '1':
                                        bottomPanel.setIconBitmap(bmp, 270);
                                        return;
                                    case '2':
                                        leftPanel.setIconBitmap(bmp, 0);
                                        return;
                                    case '3':
                                        topPanel.setIconBitmap(bmp, 90);
                                        return;
                                    default:
                                        return;
                                }
                        }
                    } catch (Throwable e) {
                    }

                }
            };
            // The runnable keeps references to packet and length. The reader thread goes on to its
            // next read without waiting for the decode to finish.
            mainHandler.post(myRunnable);
        }

        /**
         * Replaces the file at GameCore.inPath with bytes 9 to length - 1 of the packet and
         * starts playback. For example, length 4009 writes 4000 bytes. The context must be a
         * MainActivity. Any failure is only logged, and playback is skipped.
         */
        private void saveAudioFile(byte[] packet, int length) {
            try {
                File outFile = new File(GameCore.inPath);
                // An existing file is removed first, and the stream then creates a new file that
                // holds only this packet's audio.
                if (outFile.exists()) {
                    outFile.delete();
                }
                FileOutputStream outStream = new FileOutputStream(outFile);
                // The audio header is two bytes longer than the photo header, which starts the
                // image at offset 7. A length of exactly 9 writes an empty file. A length of 6 to
                // 8 still passes the audio branch of a reader, but it gives a negative count that
                // throws into the catch.
                outStream.write(packet, 9, length - 9);
                outStream.close();
                ((MainActivity) this.getContext()).playBackgroundMusic();
                GameCore.logDebug("Go_MA", "AUDIO");
            } catch (Throwable e) {
                GameCore.logDebug("Go_MA", e.getMessage());
            }
        }

        private void showMessage(final String[] param) {
            try {
                String nick = "";
                int seat = Integer.parseInt(param[0]);
                // A seat or target outside 0 to 4 drops the message silently. A field that is not
                // a number throws NumberFormatException, which is reported as Go_Mc.
                if (seat < 0 || seat > 4) return;
                // target matters here only for sender 0. When a relay reader calls this, that
                // reader has already used the target byte to decide whether the line is shown.
                int target = Integer.parseInt(param[1]);
                if (target < 0 || target > 4) return;
                if (seat == 0) {
                    if (target == 0) {
                        // The context and panels come from GameCore.gameTable rather than from
                        // this instance, so a message read by an older reader shows on whichever
                        // table is current. The toast is posted to the main looper because this
                        // runs on a reader thread.
                        Handler mainHandler = new Handler(GameCore.gameTable.getContext().getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(GameCore.gameTable.getContext(), LocalizedStrings.getText(61), Toast.LENGTH_LONG).show();
                                    Toast.makeText(GameCore.gameTable.getContext(), LocalizedStrings.getText(61), Toast.LENGTH_LONG).show();
                                } catch(Throwable e) {
                                }
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                    return;
                }
                // The seat-to-panel mapping here is fixed (1 bottom, 2 left, 3 top and 4 right)
                // whatever localSeat is. showPhoto, by contrast, picks the panel from both
                // localSeat and the sender.
                switch (seat) {
                    case 1:
                        nick = GameCore.gameTable.bottomPanel.getLabelText();
                        break;
                    case 2:
                        nick = GameCore.gameTable.leftPanel.getLabelText();
                        break;
                    case 3:
                        nick = GameCore.gameTable.topPanel.getLabelText();
                        break;
                    case 4:
                        nick = GameCore.gameTable.rightPanel.getLabelText();
                        break;
                    default: break;
                }
                // An empty label shows nothing. param[2] is read only after this check, so a
                // two-field line from a sender whose panel has a label throws into the catch
                // instead of being shown.
                if (nick.length() > 0) {
                    final String text = nick + ":\r\n\r\n" + param[2];
                    Handler mainHandler = new Handler(GameCore.gameTable.getContext().getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(GameCore.gameTable.getContext(), text, Toast.LENGTH_LONG).show();
                            } catch(Throwable e) {
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            } catch (Throwable e) {
                GameCore.reportException("Go_Mc", e.getMessage());
            }
        }

        /**
         * Runs on a peer disconnect, on a bad stack move, or on a short tag. It resets the round
         * counters and the table, then shows toast 46. Toast 47 follows only on localSeat 1 with
         * player4 active.
         */
        private void onPartnerLeft() {
            try {
                // Returns at once after onIdle or a failed write, so a reader that meets a closed
                // socket during shutdown leaves the table as it is.
                if(!running) return;
                // teamPlay, leadSeat and attackerSeat go to 0 and the table pile is emptied, while
                // defenderSeat keeps its value. A canAttack or canThrowIn chain thread that
                // reaches its below-1 check after this point finds attackerSeat at 0 and stops
                // there.
                this.myTurn = true;
                this.paused = true;
                GameCore.teamPlay = 0;
                GameCore.leadSeat = 0;
                GameCore.attackerSeat = 0;
                GameCore.tablePile.clear();
                GameCore.showToast(46, 1);
                // Under connectionType 2 nothing is sent, and toast 47 needs both localSeat 1 and
                // an active player4.
                if(GameCore.connectionType == 2) {
                    if(GameCore.localSeat != 1 || !GameCore.player4.active) return;
                } else {
                    if(GameCore.localSeat != 1) return;
                    // Peers whose localSeat is not 1 return before this send when they handle
                    // fish_, so the message does not bounce back. It goes out even when toast 47
                    // is skipped.
                    sendText("fish_",false);
                    if(!GameCore.player4.active) return;
                }
                GameCore.showToast(47, 1);
            } catch (Throwable e) {
                GameCore.reportException("Go_F", e.getMessage());
            }
        }

        /**
         * The same reset as onPartnerLeft without any send. With connectionType 2 it opens start dialog
         * 14 instead.
         */
        private void onPartnerLeftToLobby() {
            try {
                if(!running) return;
                this.myTurn = true;
                this.paused = true;
                GameCore.teamPlay = 0;
                GameCore.leadSeat = 0;
                GameCore.attackerSeat = 0;
                GameCore.tablePile.clear();
                GameCore.showToast(46, 1);
                if(GameCore.connectionType == 2) {
                    // Only connectionType 2 opens the start dialog. Other types stay on the paused
                    // table after toast 46.
                    this.showStartDialog(14);
                }
            } catch (Throwable e) {
                GameCore.reportException("Go_S", e.getMessage());
            }
        }

        /**
         * Stops this table's readers. running goes false first, so a running loop exits at its
         * next check; then each thread is interrupted and its field is nulled. A reader still
         * blocked in readPacket leaves only once that read returns or fails. A null or short
         * result at that point still closes and nulls its socket, but onPartnerLeft returns early
         * because running is false.
         */
        @Override
        public void onIdle() {
        try {
            this.running = false;
            if (this.mainReader != null) {
                this.mainReader.interrupt();
                this.mainReader = null;
            }
            if (this.firstReader != null) {
                this.firstReader.interrupt();
                // Nulling here means a RemoteGameLink built afterwards finds no threads to put in
                // its lastReaders, so its readers start reading without waiting for these.
                this.firstReader = null;
            }
            if (this.secondReader != null) {
                this.secondReader.interrupt();
                this.secondReader = null;
            }
            if (this.thirdReader != null) {
                this.thirdReader.interrupt();
                this.thirdReader = null;
            }
        } catch (Throwable e) {
            GameCore.reportException("Go_C", e.getMessage());
        }
    }

        /**
         * Builds the seat screen named by a launch line and shows it from the main thread.
         * parts[0] picks the seat class, parts[1] to parts[4] form the showScreen argument, and
         * parts[5] to parts[8] form the player names, each part followed by an underscore. For
         * example, {2, a, b, c, d, x, y, z} gives PlayerSeatTwo with the names x_y_z__ and the
         * argument a_b_c_d_. The absent ninth field leaves nothing between the last two
         * underscores.
         */
        public void launchPlayer(final String[] parts) {
            // A line with fewer than eight fields is only logged. The reader that called this
            // still ends its loop after this returns, so no screen and no new readers follow.
            if (parts.length < 8) {
                GameCore.logDebug("Go_Mp", "arr");
                return;
            }
            Handler mainHandler = new Handler(getContext().getMainLooper());
            Runnable myRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        // This runs on the main thread after the post, so the calling reader may
                        // already have left its loop by the time the seat is parsed here.
                        int seat = Integer.parseInt(parts[0]);
                        if (seat < 1 || seat > 4) {
                            GameCore.reportException("Go_Mp2", "ind_" + seat);
                            return;
                        }
                        String playerNames = parts[5] + "_" + parts[6] + "_" + parts[7] + "_" + (parts.length >= 9 ? parts[8] : "") + "_";
                        // Each seat class is a RemoteGameLink, so building one runs this class's
                        // constructor and starts the next game's readers during this main-thread
                        // pass.
                        RemoteGameLink screen = null;
                        switch (seat) {
                            case 1:
                                screen = new PlayerSeatOne(getContext(), GameCore.connectionType, playerNames);
                                break;
                            case 2:
                                screen = new PlayerSeatTwo(getContext(), GameCore.connectionType, playerNames);
                                break;
                            case 3:
                                screen = new PlayerSeatThree(getContext(), GameCore.connectionType, playerNames);
                                break;
                            case 4:
                                screen = new PlayerSeatFour(getContext(), GameCore.connectionType, playerNames);
                                break;
                            default:
                                break;
                        }
                        ((MainActivity) getContext()).showScreen(screen, parts[1] + "_" + parts[2] + "_" + parts[3] + "_" + parts[4] + "_");
                    } catch (Throwable e) {
                        GameCore.reportException("Go_Mp", e.getMessage());
                    }
                }
            };
            mainHandler.post(myRunnable);
        }

        /**
         * Sends text to every socket this mode uses. With connectionType 2 only serverSocket is written.
         * Otherwise clientSocket and the three peer sockets are written, and the result is false
         * if any one of them fails or times out. Null sockets count as sent.
         */
        public boolean sendText(String data, final boolean wait) {
            // ok starts false for the catch path. Outside connectionType 2 it takes the
            // clientSocket result and can only be lowered after that.
            boolean ok = false;
            try {
                if (GameCore.connectionType == 2) {
                    return this.sendBytes(data.getBytes(), wait, GameCore.serverSocket);
                }
                // All four writes are attempted even after one of them fails. With wait set, each
                // write waits in turn for its own socket's acknowledgement, for up to 100 polls of
                // 200 ms, about 20 seconds. Four set sockets that never answer therefore hold the
                // caller for about 80 seconds.
                ok = this.sendBytes(data.getBytes(), wait, GameCore.clientSocket);
            if (!this.sendBytes(data.getBytes(), wait, GameCore.seat2Socket)) {
                ok = false;
            }
            if (!this.sendBytes(data.getBytes(), wait, GameCore.seat3Socket)) {
                ok = false;
            }
            if (!this.sendBytes(data.getBytes(), wait, GameCore.seat4Socket)) {
                ok = false;
            }
            return ok;
        } catch (Throwable e) {
            if(this.running) {
                this.running = false;
                GameCore.showToast(28, 1);
        }
            return false;
    }
    }

        /**
         * Places card from the hand of seat attackerSeat and broadcasts it as move. A null card
         * re-opens the move gate, and an empty hand rotates the turn instead. Placement, send and
         * follow-up run on a new thread so the wait in sendBytes cannot block the UI.
         */
        @Override
        protected boolean canAttack(TileView card) {
        try {
            // super.canAttack decides whether the action is allowed. A refusal returns false
            // before any thread starts, before any change to the gate and before any send.
            if(!super.canAttack(card)) return false;
            final HandLayout zone = GameCore.getZone(GameCore.attackerSeat);
            if(zone == null) {
                GameCore.reportException("Go_M2", "hand" + GameCore.attackerSeat + "_null");
                return false;
            }
            // An attacker with no cards passes through super.passAttack, which skips this class's
            // override, so no nmov frame is sent for this pass.
            if(zone.getCount() == 0) {
                super.passAttack();
                return false;
            }
            // canCoverSlot and canDefend call this with null after their own work. A reader claims
            // the gate before it applies a move, so reopening the gate here lets the next waiting
            // reader claim it.
            if(card == null) {
                this.moveGateOpen = true;
                return false;
            }
            // The caller gets true as soon as the thread starts. A later placement failure or send
            // timeout is not reported back to it.
            final Thread thr = new Thread() {
                public void run() {
                    try {
                        // A false result from placeCard ends the chain before anything is sent or
                        // followed up.
                        if (!placeCard(GameCore.attackerSeat, card, -1)) return;
                        // Only the seat whose move it is broadcasts it. A device applying a
                        // received move has a different localSeat and stays silent, so moves do
                        // not echo. A failed or timed-out send stops the chain here.
                        if (GameCore.localSeat == GameCore.attackerSeat) {
                            if (!sendText("move_" + GameCore.attackerSeat + "_" + card.cardIndex + "_", true))
                                return;
                        }
                        // A attackerSeat below 1 is not a seat. The counters are recorded and the
                        // chain stops without a follow-up.
                        if (GameCore.attackerSeat < 1) {
                            GameCore.reportMemory("Go_M4", "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                            return;
                        }
                        // With finalExchange set, play continues through canThrowIn after a pause
                        // of animationDelay milliseconds. Otherwise it continues with
                        // canDefend(null), which also re-opens the gate.
                        if (finalExchange) {
                            try {
                                sleep(GameCore.animationDelay);
                            } catch (Throwable t9) { }
                            canThrowIn(null);
                        } else {
                            moveGateOpen = true;
                            canDefend(null);
                        }
                    } catch (Throwable e) {
                        GameCore.reportException("Go_M3", e.getMessage());
                    }
                }
            };
            thr.start();
            return true;
        } catch (Throwable e) {
            GameCore.reportException("Go_M", e.getMessage());
            return false;
        }
    }

        /**
         * Places card from the hand of seat defenderSeat on table slot index, or on the slot from
         * findCoverSlot when index is negative. No slot means false. The move is broadcast as
         * aper with the slot.
         */
        @Override
        protected boolean canCoverSlot(final TileView card, int index) {
        try {
            if(!super.canCoverSlot(card, index)) return false;
            final HandLayout zone = GameCore.getZone(GameCore.defenderSeat);
            if(zone == null) {
                GameCore.reportException("Go_Ap2", "hand" + GameCore.defenderSeat + "_null");
                return false;
            }
            // Unlike the other overrides, a null card does not reopen the gate here. The pair scan
            // below sets moveGateOpen itself before it calls this with null and -1.
            if(card == null) {
                return false;
            }
            // The pair scan calls with -1, so the slot then comes from GameCore.findCoverSlot. A
            // received aper always arrives with a slot from 1 to 7.
            if(index < 0) {
                index = GameCore.findCoverSlot(card);
            }
            if(index < 0) {
                return false;
            }
            // A final copy is needed because the thread below captures the slot, and the parameter
            // itself may have been reassigned above.
            final int slot = index;
            final Thread thr = new Thread() {
                public void run() {
                    try {
                        // The same slot goes to placeCard and out as the fourth field of aper. A
                        // receiving reader checks that field is 1 to 7 before passing it back
                        // here.
                        if (!placeCard(GameCore.defenderSeat, card, slot)) return;
                        if (GameCore.localSeat == GameCore.defenderSeat) {
                            if (!sendText("aper_" + GameCore.defenderSeat + "_" + card.cardIndex + "_" + slot + "_", true))
                                return;
                        }
                        if (GameCore.defenderSeat < 1) {
                            GameCore.reportMemory("Go_Ap5", "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                            return;
                        }
                        // Walks the even slots 0, 2, 4 and 6 while the even slot holds a card, and
                        // stops at the first empty one. For example, with entries 0, 1 and 2
                        // filled and 3 empty, slot 0 passes, then slot 2 is found without its
                        // partner, so the gate reopens and the defender is asked again with no
                        // card. Slots past 7 are never looked at.
                        int count = 0;
                        while (count < 8 && GameCore.tablePile.getEntry(count) != null) {
                            if (GameCore.tablePile.getEntry(count + 1) == null) { //special : one of cards is not stacked
                                moveGateOpen = true;
                                canCoverSlot(null, -1);
                                return;
                            }
                            count += 2;
                        }
                        // Read only after the scan has found no visited even slot missing its odd
                        // partner.
                        count = GameCore.tablePile.getCount();
                        // 12 or more cards on the table, or an empty hand for defenderSeat, end the
                        // round through discardTable.
                        if (zone.getCount() == 0 || count >= 12) {
                            discardTable(GameCore.attackerSeat);
                        } else {
                            // For example, slots 0, 2, 4 and 6 all of one rank with 1, 3, 5 and 7
                            // all of another also end the round. Otherwise play returns to
                            // canAttack.
                            if(count == 8) {
                                // even slots share one rank, odd slots another
                                final TileView card0 = GameCore.tablePile.getEntry(0);
                                final TileView card1 = GameCore.tablePile.getEntry(1);
                                final TileView card2 = GameCore.tablePile.getEntry(2);
                                final TileView card3 = GameCore.tablePile.getEntry(3);
                                final TileView card4 = GameCore.tablePile.getEntry(4);
                                final TileView card5 = GameCore.tablePile.getEntry(5);
                                final TileView card6 = GameCore.tablePile.getEntry(6);
                                final TileView card7 = GameCore.tablePile.getEntry(7);
                                if (card0 != null && card1 != null && card2 != null && card3 != null && card4 != null && card5 != null && card6 != null && card7 != null) {
                                    final int evenSlotRank = HandAnalyzer.getRank(card0.cardIndex);
                                    final int oddSlotRank = HandAnalyzer.getRank(card1.cardIndex);

                                    if (evenSlotRank == HandAnalyzer.getRank(card2.cardIndex) && evenSlotRank == HandAnalyzer.getRank(card4.cardIndex)
                                            && evenSlotRank == HandAnalyzer.getRank(card6.cardIndex) && oddSlotRank == HandAnalyzer.getRank(card3.cardIndex)
                                            && oddSlotRank == HandAnalyzer.getRank(card5.cardIndex) && oddSlotRank == HandAnalyzer.getRank(card7.cardIndex)) {
                                        discardTable(GameCore.attackerSeat);
                                        return;
                                    }
                                }
                            }
                            // Reopening the gate before canAttack(null) lets a waiting reader
                            // claim it even if super.canAttack refuses the null call.
                            moveGateOpen = true;
                            canAttack(null);
                        }
                    } catch (Throwable e) {
                        GameCore.reportException("Go_Ap3", e.getMessage());
                    }
                }
            };
            thr.start();
            return true;
        } catch (Throwable e) {
            GameCore.reportException("Go_Ap", e.getMessage());
            return false;
        }
    }

        /**
         * moveGateOpen turns true only when the previous action chain has finished or been
         * refused. A relay reader waits for it in 100 ms steps with no timeout, and setting it back
         * to false claims the gate for its move; the relay readers wait and claim it one at a time
         * under gateLock.
         */
        private void claimMoveGate() {
            synchronized (gateLock) {
                // A thread waiting here holds gateLock the whole time, so the other relay readers
                // block on the lock rather than polling the flag.
                while (!moveGateOpen) {
                    try {
                        Thread.sleep(100);
                    } catch (Throwable sl) {
                    }
                }
                moveGateOpen = false;
            }
        }

        /**
         * Writes one frame to a BluetoothSocket or a TCP Socket and, with wait set, polls
         * ackReceived until the reader of sock sets it. A null socket counts as sent, and any
         * other object type counts as failed. With wait set, the result tells whether the
         * acknowledgement arrived within 100 polls of 200 ms, about 20 seconds. Without wait, the
         * result is true once the frame is flushed.
         */
        public boolean sendBytes(final byte[] data, boolean wait, final Object sock) {
            if (sock == null) return true;
            try {
                int attempt;
                // ackReceived is cleared before the write, not after it, so an acknowledgement
                // that arrives while the write is still flushing is not lost. Only the reader
                // of sock sets it back to true.
                if (wait) {
                    // One ackSocket serves every sender, so the readers match only the most recent
                    // waiting send.
                    this.ackSocket = sock;
                    this.ackReceived = false;
                }

                OutputStream out;
            if (sock instanceof BluetoothSocket) {
                out = ((BluetoothSocket) sock).getOutputStream();
            } else {
                if (!(sock instanceof Socket)) {
                    // An object of any other type writes nothing and reports failure, and running
                    // is left as it is.
                    return false;
                }
                out = ((Socket) sock).getOutputStream();
            }
            // Every frame is the payload followed by the three bytes of GameCore.endMarker, so a
            // 5-byte payload becomes an 8-byte frame.
            final byte[] frame = new byte[data.length + 3];
            System.arraycopy(data, 0, frame, 0, data.length);
            System.arraycopy(GameCore.endMarker, 0, frame, data.length, 3);
            out.write(frame, 0, frame.length);
            out.flush();
            if (wait) {
                // wait for the peer's "conf" reply, at most 100 polls
                attempt = 0;
                // If ackReceived is already set when the write returns, the loop ends without a
                // single sleep.
                while (!this.ackReceived && attempt < 100) {
                    try {
                        Thread.sleep(200);
                    } catch (Throwable e) {
                    }
                    attempt += 1;
                }
                // The flag is returned as it stands after the last poll, so an acknowledgement
                // that arrives after the hundredth poll still leaves the result false.
                return this.ackReceived;
            }
            return true;
        } catch (Throwable e) {
            // The first failure turns running off and shows toast 28. Later failures, while
            // running stays false, only return false.
            if(this.running) {
                this.running = false;
                GameCore.showToast(28, 1);
        }
            return false;
    }
    }

        /**
         * Places card from seat defenderSeat's hand without a slot and broadcasts it as answ. The
         * same 12-card, empty-hand and 8-card checks as canCoverSlot then choose between ending
         * the round and canAttack, but without waiting for every pair first.
         */
        @Override
        protected boolean canDefend(TileView card) {
        try {
            if(!super.canDefend(card)) return false;
            final HandLayout zone = GameCore.getZone(GameCore.defenderSeat);
            if(zone == null) {
                GameCore.reportException("Go_An2", "hand" + GameCore.attackerSeat + "_null");
                return false;
            }
            // A null card reopens the gate and plays nothing. When finalExchange is false,
            // canAttack's chain calls this with null.
            if(card == null) {
                this.moveGateOpen = true;
                return false;
            }
            final Thread thr = new Thread() {
                public void run() {
                    try {
                        if (!placeCard(GameCore.defenderSeat, card, -1)) return;
                        if (GameCore.localSeat == GameCore.defenderSeat) {
                            if (!sendText("answ_" + GameCore.defenderSeat + "_" + card.cardIndex + "_", true))
                                return;
                        }
                        if (GameCore.defenderSeat < 1) {
                            GameCore.reportMemory("Go_An4", "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                            return;
                        }
                        int count = GameCore.tablePile.getCount();
                        // For example, a play that leaves 11 cards goes on to canAttack, a play
                        // that leaves 12 or more ends the round, and an empty defender hand ends
                        // it at any count. Exactly 8 cards also gets the rank test below.
                        if (zone.getCount() == 0 || count >= 12) {
                            discardTable(GameCore.attackerSeat);
                        } else {
                            if(count == 8) {
                                // even slots share one rank, odd slots another
                                final TileView card0 = GameCore.tablePile.getEntry(0);
                                final TileView card1 = GameCore.tablePile.getEntry(1);
                                final TileView card2 = GameCore.tablePile.getEntry(2);
                                final TileView card3 = GameCore.tablePile.getEntry(3);
                                final TileView card4 = GameCore.tablePile.getEntry(4);
                                final TileView card5 = GameCore.tablePile.getEntry(5);
                                final TileView card6 = GameCore.tablePile.getEntry(6);
                                final TileView card7 = GameCore.tablePile.getEntry(7);
                                if (card0 != null && card1 != null && card2 != null && card3 != null && card4 != null && card5 != null && card6 != null && card7 != null) {
                                    final int evenSlotRank = HandAnalyzer.getRank(card0.cardIndex);
                                    final int oddSlotRank = HandAnalyzer.getRank(card1.cardIndex);

                                    if (evenSlotRank == HandAnalyzer.getRank(card2.cardIndex) && evenSlotRank == HandAnalyzer.getRank(card4.cardIndex)
                                            && evenSlotRank == HandAnalyzer.getRank(card6.cardIndex) && oddSlotRank == HandAnalyzer.getRank(card3.cardIndex)
                                            && oddSlotRank == HandAnalyzer.getRank(card5.cardIndex) && oddSlotRank == HandAnalyzer.getRank(card7.cardIndex)) {
                                        discardTable(GameCore.attackerSeat);
                                        return;
                                    }
                                }
                            }
                            // As in canCoverSlot, the gate is reopened before canAttack(null), so
                            // it stays open even if that call is refused.
                            moveGateOpen = true;
                            canAttack(null);
                        }
                    } catch (Throwable e) {
                        GameCore.reportException("Go_An3", e.getMessage());
                    }
                }
            };
            thr.start();
            return true;
        } catch (Throwable e) {
            GameCore.reportException("Go_An", e.getMessage());
            return false;
        }
    }

        /**
         * Adds card from seat attackerSeat's hand and broadcasts it as addd. Each added card counts
         * GameCore.cardsToAdd down, and reaching 0 or below sends the table to moveTableToDefender.
         */
        @Override
        protected boolean canThrowIn(TileView card) {
        try {
            if(!super.canThrowIn(card)) return false;
            final HandLayout zone = GameCore.getZone(GameCore.attackerSeat);
            if(zone == null) {
                GameCore.reportException("Go_Ad2", "hand" + GameCore.attackerSeat + "_null");
                return false;
            }
            // An attacker with no cards ends the adding through the super methods.
            // super.advanceTurn skips the nadd broadcast of this class's override, and takePenalty
            // has no override here, so nothing is broadcast on this path.
            if(zone.getCount() == 0) {
                if (finalExchange) super.takePenalty();
                else super.advanceTurn();
                return false;
            }
            // A null card, as sent by canAttack's finalExchange branch and by the repeat below,
            // only reopens the gate.
            if(card == null) {
                this.moveGateOpen = true;
                return false;
            }
            final Thread thr = new Thread() {
                public void run() {
                    try {
                        if (!placeCard(GameCore.attackerSeat, card, -1)) return;
                        if (GameCore.localSeat == GameCore.attackerSeat) {
                            if (!sendText("addd_" + GameCore.attackerSeat + "_" + card.cardIndex + "_", true))
                                return;
                        }
                        if (GameCore.attackerSeat < 1) {
                            GameCore.reportMemory("Go_Ad4", "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                            return;
                        }
                        // cardsToAdd is decremented before the compare. For example, starting from
                        // 2, the first card leaves 1, reopens the gate and asks again with no
                        // card; the second card leaves 0 and calls moveTableToDefender. A starting
                        // value of 0 or below hands the table on after the first card.
                        if (--GameCore.cardsToAdd <= 0) {
                            moveTableToDefender();
                        } else {
                            moveGateOpen = true;
                            canThrowIn(null);
                        }
                    } catch (Throwable e) {
                        GameCore.reportException("Go_Ad3", e.getMessage());
                    }
                }
            };
            thr.start();
            return true;
        } catch (Throwable e) {
            GameCore.reportException("Go_Ad", e.getMessage());
            return false;
        }
    }


        /**
         * Unlike the other overrides, the slot is known before the thread starts:
         * super.findTransferSlot chooses it and it is returned at once, while placement, broadcast
         * and swapRoles run on the thread. The pere frame carries no slot, so a receiving device
         * calls this method and takes the slot from its own super.findTransferSlot. A null card is
         * reported and gives -1.
         */
        @Override
        protected int findTransferSlot(TileView card) {
        try {
            if(card == null) {
                GameCore.reportException("Go_P2", "c_0");
                return -1;
            }
            final int slot = super.findTransferSlot(card);
            // A negative slot from super ends the call here with -1, and nothing is placed or
            // sent.
            if(slot < 0) {
                return -1;
            }
            final Thread thr = new Thread() {
                public void run() {
                    try {
                        if (!placeCard(GameCore.defenderSeat, card, slot)) return;
                        if (GameCore.localSeat == GameCore.defenderSeat) {
                            if (!sendText("pere_" + GameCore.defenderSeat + "_" + card.cardIndex + "_", true))
                                return;
                        }
                        // The gate reopens just before swapRoles. A send failure returns before
                        // this point, so it leaves both the gate and the roles untouched.
                        moveGateOpen = true;
                        swapRoles();
                    } catch (Throwable e) {
                        GameCore.reportException("Go_P3", e.getMessage());
                    }
                }
            };
            thr.start();
            return slot;
        } catch (Throwable e) {
            GameCore.reportException("Go_P", e.getMessage());
            return -1;
        }
    }

        /**
         * Broadcasts nmov_1_1_ before the local pass, and a failed or timed-out send skips the
         * local pass as well. The two 1 fields exist only to pass the readers' checks: the split
         * gives three fields, seat 1 lies within 1 to 4 and card 1 lies within 0 to 37. Receivers
         * call super.passAttack directly, so the pass is not sent again.
         */
        @Override
        public void passAttack() {
        final Thread thr = new Thread() {
            public void run() {
                try {
                    if (!sendText("nmov_1_1_", true))
                        return;
                    RemoteGameLink.super.passAttack();
                } catch (Throwable e) {
                    GameCore.reportException("Go.Nm", e.getMessage());
                }
            }
        };
        thr.start();
    }

        /**
         * Follows the same pattern as passAttack with nadd_1_1_. Readers apply it through
         * super.advanceTurn, and a failed send skips the local advance.
         */
        @Override
        public void advanceTurn() {
        final Thread thr = new Thread() {
            public void run() {
                try {
                    if (!sendText("nadd_1_1_", true))
                        return;
                    RemoteGameLink.super.advanceTurn();
                } catch (Throwable e) {
                    GameCore.reportException("Go_Na", e.getMessage());
                }
            }
        };
        thr.start();
    }

        /**
         * Follows the same pattern with take_1_1_. Readers apply it through super.takeTableCards,
         * so the take is not broadcast again.
         */
        @Override
        public void takeTableCards() {
        final Thread thr = new Thread() {
            public void run() {
                try {
                    if (!sendText("take_1_1_", true))
                        return;
                    RemoteGameLink.super.takeTableCards();
                } catch (Throwable e) {
                    GameCore.reportException("Go_L", e.getMessage());
                }
            }
        };
        thr.start();
    }

// communication

    private class ThirdReader extends Thread {
        private ThirdReader() {
        }

        /**
         * Reads the top peer while this device relays for the others. Moves and chat from here are
         * forwarded to seat2Socket and seat3Socket, never back to seat4Socket. The loop ends on a
         * disconnect, a launch packet or the closing tag.
         */
        public void run() {
            try {
                // Each earlier relay thread is joined before this reader touches its socket, so a
                // reader of the last game that is still on the same socket takes its remaining
                // frames first. An interrupt during the join throws to the outer catch, and this
                // reader ends without reading.
                for (Thread last : RemoteGameLink.this.lastReaders) {
                    if (last != null) last.join();
                }
                Object socket = null;
                // Relay readers are built only when connectionType is not 2. For a type other than
                // 1 or 3, socket stays null and is handed to readPacket as it is.
                if (GameCore.connectionType == 1 || GameCore.connectionType == 3) {
                    socket = GameCore.seat4Socket;
                }
                RemoteGameLink.this.running = true;
                while (true) {
                    if (!RemoteGameLink.this.running) {
                        break;
                    }
                    int length;
                    byte[] packet = null;
                    try {
                        // Anything readPacket throws is swallowed and treated like a null packet,
                        // which the length check below turns into a disconnect.
                        packet = GameCore.readPacket(socket);
                    } catch (Throwable ta) {
                    }
                    if (packet == null) {
                        length = 0;
                    } else {
                        // length is the payload size. packet keeps four more bytes, which the chat
                        // relay below partly overwrites and forwards.
                        length = packet.length - 4;
                    }
                    // Fewer than three payload bytes means the peer is gone. The socket is closed
                    // and nulled so sendBytes skips it from now on, and the turn is handed on
                    // through onPartnerLeft.
                    if (length < 3) {
                        // The cast matches the connection type: BluetoothSocket for 1 and Socket
                        // for 3. For any other type the socket is left open and only onPartnerLeft
                        // runs. A close that throws skips the nulling and onPartnerLeft, and ends
                        // the reader through the outer catch.
                        if (GameCore.connectionType == 1) {
                            ((BluetoothSocket) GameCore.seat4Socket).close();
                            GameCore.seat4Socket = null;
                        } else if (GameCore.connectionType == 3) {
                            ((Socket) GameCore.seat4Socket).close();
                            GameCore.seat4Socket = null;
                        }
                        RemoteGameLink.this.onPartnerLeft();
                        break;
                    } else if (length == 5) {
                        if (packet[0] == 99 && packet[1] == 111 && packet[2] == 110 && packet[3] == 102) {
                            // Only the socket that sendBytes is waiting on may end the wait, so an
                            // acknowledgement from this peer cannot release a send meant for
                            // another socket.
                            if (socket == RemoteGameLink.this.ackSocket) {
                                RemoteGameLink.this.ackReceived = true;
                            }
                        } else if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            // The same four-byte tag means ready at length 5 and a photo at
                            // lengths above 5.
                            GameCore.seat4Ready = true;
                        } else if (packet[0] == 102 && packet[1] == 105 && packet[2] == 115 && packet[3] == 104) {
                            RemoteGameLink.this.onPartnerLeft();
                        } else if (packet[0] == 115 && packet[1] == 116 && packet[2] == 111 && packet[3] == 108) {
                            RemoteGameLink.this.onPartnerLeftToLobby();
                        } else if (packet[0] == 111 && packet[1] == 118 && packet[2] == 101 && packet[3] == 114) {
                            // The closing tag ends this reader without closing the socket, which
                            // stays set for the next game's readers.
                            break;
                        }
                    } else if (length > 5) {
                        if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            // The photo reply goes through sendText, so it is written to
                            // clientSocket and to every set peer socket, not only to the sender.
                            RemoteGameLink.this.sendText("foto_", false);
                            RemoteGameLink.this.showPhoto(packet, length);
                        } else if (packet[0] == 99 && packet[1] == 104 && packet[2] == 97 && packet[3] == 116) {
                            RemoteGameLink.this.sendText("conf_", false);
                            // packet.length is length + 4, so indexes length + 1 and length + 2 are
                            // the second and third of the four trailing bytes. They are zeroed
                            // before the whole array, trailer included, is relayed, and sendBytes
                            // then appends a fresh endMarker.
                            packet[length + 1] = (byte) 0;
                            packet[length + 2] = (byte) 0;
                            // packet[7] chooses the recipients. Across the three relay readers, 50
                            // always pairs with seat2Socket, 51 with seat3Socket, 52 with
                            // seat4Socket and 49 with this device, and 48 matches all of them. The
                            // sender's own socket is never a target. Each forward waits up to
                            // about 20 seconds for that peer's acknowledgement, and this reader is
                            // held for that time.
                            if (51 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(packet, true, GameCore.seat3Socket);
                            }
                            if (50 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(packet, true, GameCore.seat2Socket);
                            }
                            if (49 == packet[7] || 48 == packet[7]) {
                                // The chat text skips the first five bytes, and showMessage splits
                                // it into sender, target and text.
                                String message = new String(packet, 5, length - 5);
                                RemoteGameLink.this.showMessage(message.split("_"));
                            }
                        } else if (packet[0] == 97 && packet[1] == 117 && packet[2] == 100 && packet[3] == 105) {
                            RemoteGameLink.this.sendText("conf_", false);
                            // Audio is forwarded as its first length bytes only, without the four
                            // trailing bytes that the chat relay sends on. saveAudioFile still
                            // receives the whole packet.
                            byte[] payload = Arrays.copyOf(packet, length);
                            if (51 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(payload, true, GameCore.seat3Socket);
                            }
                            if (50 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(payload, true, GameCore.seat2Socket);
                            }
                            if (49 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.saveAudioFile(packet, length);
                            }
                        } else if (packet[0] == 112 && packet[1] == 108 && packet[2] == 97 && packet[3] == 121) {
                            // The launch line skips the first five bytes, and the loop ends right
                            // after it is posted, because the new screen starts its own readers.
                            // Relay readers send no closing tag before launching.
                            String launchLine = new String(packet, 5, length - 5);
                            RemoteGameLink.this.launchPlayer(launchLine.split("_"));
                            break;
                        } else {
                            // A field that is not a number throws out of the loop into the outer
                            // catch, which ends this reader silently and skips onPartnerLeft. A
                            // line with fewer than three fields, a seat outside 1 to 4 or a card
                            // outside 0 to 37 is ignored without an acknowledgement.
                            String message = new String(packet, 0, length);
                            String[] fields = message.split("_");
                            if (fields.length < 3) {
                            } else {
                                int seat = Integer.parseInt(fields[1]);
                                if (seat < 1 || seat > 4) {
                                } else {
                                    int cardIndex = Integer.parseInt(fields[2]);
                                    if (cardIndex < 0 || cardIndex > 37) {
                                    } else {
                                        // The acknowledgement goes to the sender before the gate
                                        // is claimed, so the sender's wait in sendBytes ends even
                                        // while this device is still busy with an earlier move.
                                        RemoteGameLink.this.sendBytes("conf_".getBytes(), false, GameCore.seat4Socket);
                                        // Moves are applied one at a time.
                                        RemoteGameLink.this.claimMoveGate();
                                        // Forwarding runs after the gate is claimed and before the
                                        // local apply, and each forward waits for its peer's
                                        // acknowledgement. The other peers therefore receive moves
                                        // in the order this device applies them.
                                        RemoteGameLink.this.sendBytes(message.getBytes(), true, GameCore.seat2Socket);
                                        RemoteGameLink.this.sendBytes(message.getBytes(), true, GameCore.seat3Socket);
                                        // The overrides broadcast only when localSeat equals the
                                        // acting seat. The pass, add-end and take tags go straight
                                        // to the super methods, which never broadcast.
                                        if ("move".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canAttack(GameCore.findCard(seat, cardIndex));
                                        } else if ("answ".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canDefend(GameCore.findCard(seat, cardIndex));
                                        } else if ("addd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canThrowIn(GameCore.findCard(seat, cardIndex));
                                        } else if ("nmov".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.passAttack();
                                        } else if ("nadd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.advanceTurn();
                                        } else if ("take".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.takeTableCards();
                                        } else if ("pere".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.findTransferSlot(GameCore.findCard(seat, cardIndex));
                                        } else if ("aper".compareTo(fields[0]) == 0) {
                                            // A stack move needs a fourth field, the table slot 1
                                            // to 7. A missing card, a missing slot or an
                                            // out-of-range slot ends the game through onPartnerLeft and stops this
                                            // reader.
                                            TileView card = GameCore.findCard(seat, cardIndex);
                                            if (card == null) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R2", "ap_c_" + cardIndex);
                                                break;
                                            } else if (fields.length < 4) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R3", "ap_ar_" + fields.length);
                                                break;
                                            } else {
                                                int slot = Integer.parseInt(fields[3]);
                                                if (slot < 1 || slot > 7) {
                                                    RemoteGameLink.this.onPartnerLeft();
                                                    GameCore.reportException("Go_R4", "ap_in_" + slot);
                                                    break;
                                                } else {
                                                    RemoteGameLink.this.canCoverSlot(card, slot);
                                                }
                                            }
                                        } else {
                                            // A tag with valid seat and card fields but an unknown
                                            // name only reopens the gate claimed above.
                                            RemoteGameLink.this.moveGateOpen = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private class SecondReader extends Thread {
        private SecondReader() {
        }

        /**
         * Same protocol as ThirdReader for the right peer. Moves and chat are relayed to
         * seat2Socket and seat4Socket.
         */
        public void run() {
            try {
                for (Thread last : RemoteGameLink.this.lastReaders) {
                    if (last != null) last.join();
                }
                Object socket = null;
                if (GameCore.connectionType == 1 || GameCore.connectionType == 3) {
                    socket = GameCore.seat3Socket;
                }
                RemoteGameLink.this.running = true;
                while (true) {
                    if (!RemoteGameLink.this.running) {
                        break;
                    }
                    int length;
                    byte[] packet = null;
                    try {
                        packet = GameCore.readPacket(socket);
                    } catch (Throwable th) {
                    }
                    if (packet == null) {
                        length = 0;
                    } else {
                        length = packet.length - 4;
                    }
                    // On a short read, seat3Socket is closed and nulled, so later sends skip this
                    // peer, and then onPartnerLeft runs.
                    if (length < 3) {
                        if (GameCore.connectionType == 1) {
                            ((BluetoothSocket) GameCore.seat3Socket).close();
                            GameCore.seat3Socket = null;
                        } else if (GameCore.connectionType == 3) {
                            ((Socket) GameCore.seat3Socket).close();
                            GameCore.seat3Socket = null;
                        }
                        RemoteGameLink.this.onPartnerLeft();
                        break;
                    } else if (length == 5) {
                        if (packet[0] == 99 && packet[1] == 111 && packet[2] == 110 && packet[3] == 102) {
                            if (socket == RemoteGameLink.this.ackSocket) {
                                RemoteGameLink.this.ackReceived = true;
                            }
                        } else if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            // seat3Ready records this peer's ready tag. The matching flags are
                            // seat2Ready in FirstReader and seat4Ready in ThirdReader.
                            GameCore.seat3Ready = true;
                        } else if (packet[0] == 102 && packet[1] == 105 && packet[2] == 115 && packet[3] == 104) {
                            RemoteGameLink.this.onPartnerLeft();
                        } else if (packet[0] == 115 && packet[1] == 116 && packet[2] == 111 && packet[3] == 108) {
                            RemoteGameLink.this.onPartnerLeftToLobby();
                        } else if (packet[0] == 111 && packet[1] == 118 && packet[2] == 101 && packet[3] == 114) {
                            break;
                        }
                    } else if (length > 5) {
                        if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            RemoteGameLink.this.sendText("foto_", false);
                            RemoteGameLink.this.showPhoto(packet, length);
                        } else if (packet[0] == 99 && packet[1] == 104 && packet[2] == 97 && packet[3] == 116) {
                            RemoteGameLink.this.sendText("conf_", false);
                            packet[length + 1] = (byte) 0;
                            packet[length + 2] = (byte) 0;
                            // Here 52 forwards chat to seat4Socket and 50 forwards it to
                            // seat2Socket. The value 51, which names this reader's own peer, has
                            // no branch, so a line aimed only at that peer is neither forwarded
                            // nor shown.
                            if (52 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(packet, true, GameCore.seat4Socket);
                            }
                            if (50 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(packet, true, GameCore.seat2Socket);
                            }
                            if (49 == packet[7] || 48 == packet[7]) {
                                String message = new String(packet, 5, length - 5);
                                RemoteGameLink.this.showMessage(message.split("_"));
                            }
                        } else if (packet[0] == 97 && packet[1] == 117 && packet[2] == 100 && packet[3] == 105) {
                            RemoteGameLink.this.sendText("conf_", false);
                            // The trimmed copy is sent to at most two peers. saveAudioFile writes
                            // from the original packet, and only when the target byte is 49 or 48.
                            byte[] payload = Arrays.copyOf(packet, length);
                            if (52 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(payload, true, GameCore.seat4Socket);
                            }
                            if (50 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(payload, true, GameCore.seat2Socket);
                            }
                            if (49 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.saveAudioFile(packet, length);
                            }
                        } else if (packet[0] == 112 && packet[1] == 108 && packet[2] == 97 && packet[3] == 121) {
                            String launchLine = new String(packet, 5, length - 5);
                            RemoteGameLink.this.launchPlayer(launchLine.split("_"));
                            break;
                        } else {
                            // A move line is the tag, the seat and the card, with a slot added for
                            // aper. For example, aper_2_15_3_ splits into aper, 2, 15 and 3,
                            // because split drops the trailing empty field, and it passes the
                            // seat, card and slot checks.
                            String message = new String(packet, 0, length);
                            String[] fields = message.split("_");
                            if (fields.length < 3) {
                            } else {
                                int seat = Integer.parseInt(fields[1]);
                                if (seat < 1 || seat > 4) {
                                } else {
                                    int cardIndex = Integer.parseInt(fields[2]);
                                    if (cardIndex < 0 || cardIndex > 37) {
                                    } else {
                                        // The move acknowledgement goes to seat3Socket by name,
                                        // which is the socket this reader reads whenever
                                        // connectionType is 1 or 3.
                                        RemoteGameLink.this.sendBytes("conf_".getBytes(), false, GameCore.seat3Socket);
                                        // The gate is claimed under gateLock, so this reader and
                                        // the other two relay readers apply moves one after
                                        // another.
                                        RemoteGameLink.this.claimMoveGate();
                                        RemoteGameLink.this.sendBytes(message.getBytes(), true, GameCore.seat2Socket);
                                        RemoteGameLink.this.sendBytes(message.getBytes(), true, GameCore.seat4Socket);
                                        // For example, move_3_20_ is forwarded to seat2Socket and
                                        // seat4Socket and then applied as canAttack with the card
                                        // that GameCore.findCard returns for seat 3 and index 20.
                                        if ("move".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canAttack(GameCore.findCard(seat, cardIndex));
                                        } else if ("answ".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canDefend(GameCore.findCard(seat, cardIndex));
                                        } else if ("addd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canThrowIn(GameCore.findCard(seat, cardIndex));
                                        } else if ("nmov".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.passAttack();
                                        } else if ("nadd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.advanceTurn();
                                        } else if ("take".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.takeTableCards();
                                        } else if ("pere".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.findTransferSlot(GameCore.findCard(seat, cardIndex));
                                        } else if ("aper".compareTo(fields[0]) == 0) {
                                            TileView card = GameCore.findCard(seat, cardIndex);
                                            if (card == null) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R2", "ap_c_" + cardIndex);
                                                break;
                                            } else if (fields.length < 4) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R3", "ap_ar_" + fields.length);
                                                break;
                                            } else {
                                                int slot = Integer.parseInt(fields[3]);
                                                if (slot < 1 || slot > 7) {
                                                    RemoteGameLink.this.onPartnerLeft();
                                                    GameCore.reportException("Go_R4", "ap_in_" + slot);
                                                    break;
                                                } else {
                                                    RemoteGameLink.this.canCoverSlot(card, slot);
                                                }
                                            }
                                        } else {
                                            RemoteGameLink.this.moveGateOpen = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private class FirstReader extends Thread {
        private FirstReader() {
        }

        /**
         * Same protocol as ThirdReader for the left peer. Moves and chat are relayed to
         * seat3Socket and seat4Socket.
         */
        public void run() {
            try {
                for (Thread last : RemoteGameLink.this.lastReaders) {
                    if (last != null) last.join();
                }
                Object socket = null;
                if (GameCore.connectionType == 1 || GameCore.connectionType == 3) {
                    socket = GameCore.seat2Socket;
                }
                RemoteGameLink.this.running = true;
                while (true) {
                    if (!RemoteGameLink.this.running) {
                        break;
                    }
                    int length;
                    byte[] packet = null;
                    try {
                        packet = GameCore.readPacket(socket);
                    } catch (Throwable th) {
                    }
                    if (packet == null) {
                        length = 0;
                    } else {
                        length = packet.length - 4;
                    }
                    // On a short read, seat2Socket is closed and nulled so that later sends skip
                    // this peer, and then onPartnerLeft runs.
                    if (length < 3) {
                        if (GameCore.connectionType == 1) {
                            ((BluetoothSocket) GameCore.seat2Socket).close();
                            GameCore.seat2Socket = null;
                        } else if (GameCore.connectionType == 3) {
                            ((Socket) GameCore.seat2Socket).close();
                            GameCore.seat2Socket = null;
                        }
                        RemoteGameLink.this.onPartnerLeft();
                        break;
                    } else if (length == 5) {
                        if (packet[0] == 99 && packet[1] == 111 && packet[2] == 110 && packet[3] == 102) {
                            if (socket == RemoteGameLink.this.ackSocket) {
                                RemoteGameLink.this.ackReceived = true;
                            }
                        } else if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            // Only the ready tag from this reader's own peer sets seat2Ready,
                            // because each relay reader owns exactly one of the three flags.
                            GameCore.seat2Ready = true;
                        } else if (packet[0] == 102 && packet[1] == 105 && packet[2] == 115 && packet[3] == 104) {
                            RemoteGameLink.this.onPartnerLeft();
                        } else if (packet[0] == 115 && packet[1] == 116 && packet[2] == 111 && packet[3] == 108) {
                            RemoteGameLink.this.onPartnerLeftToLobby();
                        } else if (packet[0] == 111 && packet[1] == 118 && packet[2] == 101 && packet[3] == 114) {
                            break;
                        }
                    } else if (length > 5) {
                        // As in the other readers, a photo is both answered and shown. The reply's
                        // destinations do not depend on which peer sent the photo.
                        if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            RemoteGameLink.this.sendText("foto_", false);
                            RemoteGameLink.this.showPhoto(packet, length);
                        } else if (packet[0] == 99 && packet[1] == 104 && packet[2] == 97 && packet[3] == 116) {
                            RemoteGameLink.this.sendText("conf_", false);
                            packet[length + 1] = (byte) 0;
                            packet[length + 2] = (byte) 0;
                            // Here 52 forwards to seat4Socket and 51 forwards to seat3Socket. A
                            // target byte of 50 names this reader's own peer and matches no
                            // branch.
                            if (52 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(packet, true, GameCore.seat4Socket);
                            }
                            if (51 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(packet, true, GameCore.seat3Socket);
                            }
                            if (49 == packet[7] || 48 == packet[7]) {
                                String message = new String(packet, 5, length - 5);
                                RemoteGameLink.this.showMessage(message.split("_"));
                            }
                        } else if (packet[0] == 97 && packet[1] == 117 && packet[2] == 100 && packet[3] == 105) {
                            RemoteGameLink.this.sendText("conf_", false);
                            // As in the other relay readers, the trimmed copy is forwarded and the
                            // full packet is saved locally only for the target bytes 49 and 48.
                            byte[] payload = Arrays.copyOf(packet, length);
                            if (52 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(payload, true, GameCore.seat4Socket);
                            }
                            if (51 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.sendBytes(payload, true, GameCore.seat3Socket);
                            }
                            if (49 == packet[7] || 48 == packet[7]) {
                                RemoteGameLink.this.saveAudioFile(packet, length);
                            }
                        } else if (packet[0] == 112 && packet[1] == 108 && packet[2] == 97 && packet[3] == 121) {
                            String launchLine = new String(packet, 5, length - 5);
                            RemoteGameLink.this.launchPlayer(launchLine.split("_"));
                            break;
                        } else {
                            // message is built from the payload bytes only. For example, nmov_1_1_
                            // splits into three fields, and after the acknowledgement, the gate
                            // claim and the two forwards it reaches super.passAttack.
                            String message = new String(packet, 0, length);
                            String[] fields = message.split("_");
                            if (fields.length < 3) {
                            } else {
                                int seat = Integer.parseInt(fields[1]);
                                if (seat < 1 || seat > 4) {
                                } else {
                                    int cardIndex = Integer.parseInt(fields[2]);
                                    if (cardIndex < 0 || cardIndex > 37) {
                                    } else {
                                        // socket here is seat2Socket whenever connectionType is 1 or 3.
                                        RemoteGameLink.this.sendBytes("conf_".getBytes(), false, socket);
                                        RemoteGameLink.this.claimMoveGate();
                                        RemoteGameLink.this.sendBytes(message.getBytes(), true, GameCore.seat3Socket);
                                        RemoteGameLink.this.sendBytes(message.getBytes(), true, GameCore.seat4Socket);
                                        if ("move".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canAttack(GameCore.findCard(seat, cardIndex));
                                        } else if ("answ".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canDefend(GameCore.findCard(seat, cardIndex));
                                        } else if ("addd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canThrowIn(GameCore.findCard(seat, cardIndex));
                                        } else if ("nmov".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.passAttack();
                                        } else if ("nadd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.advanceTurn();
                                        } else if ("take".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.takeTableCards();
                                        } else if ("pere".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.findTransferSlot(GameCore.findCard(seat, cardIndex));
                                        } else if ("aper".compareTo(fields[0]) == 0) {
                                            TileView card = GameCore.findCard(seat, cardIndex);
                                            if (card == null) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R2", "ap_c_" + cardIndex);
                                                break;
                                            } else if (fields.length < 4) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R3", "ap_ar_" + fields.length);
                                                break;
                                            } else {
                                                int slot = Integer.parseInt(fields[3]);
                                                if (slot < 1 || slot > 7) {
                                                    RemoteGameLink.this.onPartnerLeft();
                                                    GameCore.reportException("Go_R4", "ap_in_" + slot);
                                                    break;
                                                } else {
                                                    RemoteGameLink.this.canCoverSlot(card, slot);
                                                }
                                            }
                                        } else {
                                            RemoteGameLink.this.moveGateOpen = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private class MainReader extends Thread {
        private MainReader() {
        }

        /**
         * Reader for a device that does not relay. connectionType 1 takes clientSocket as a
         * BluetoothSocket, 2 takes serverSocket as a Socket, and 3 takes clientSocket as a Socket.
         * Nothing received here is forwarded.
         */
        public void run() {
            try {
                Object socket = null;
                // The request is written straight to the stream before the loop, without the
                // endMarker that sendBytes appends. A null socket or a failed write throws into
                // the outer catch, and this reader then ends before reading anything.
                byte[] photoRequest = "foto_<X>".getBytes();
                // For a connectionType other than 1 to 3, no request is written and socket stays
                // null for readPacket.
                switch (GameCore.connectionType) {
                case 1:
                    socket = GameCore.clientSocket;
                    ((BluetoothSocket) socket).getOutputStream().write(photoRequest, 0, photoRequest.length);
                    ((BluetoothSocket) socket).getOutputStream().flush();
                    break;
                case 2:
                    socket = GameCore.serverSocket;
                    ((Socket) socket).getOutputStream().write(photoRequest, 0, photoRequest.length);
                    ((Socket) socket).getOutputStream().flush();
                    break;
                case 3:
                    socket = GameCore.clientSocket;
                    ((Socket) socket).getOutputStream().write(photoRequest, 0, photoRequest.length);
                    ((Socket) socket).getOutputStream().flush();
                    break;
                }
                // running is set only after the request has been written.
                RemoteGameLink.this.running = true;
                while (true) {
                    if (!RemoteGameLink.this.running) {
                        break;
                    }
                    int length;
                    byte[] packet = null;
                    try {
                        packet = GameCore.readPacket(socket);
                    } catch (Throwable th) {
                    }
                    if (packet == null) {
                        length = 0;
                    } else {
                        length = packet.length - 4;
                    }
                    // Closes and nulls whichever socket this mode uses, so later sends skip it,
                    // then ends the game through onPartnerLeft.
                    if (length < 3) {
                        switch (GameCore.connectionType) {
                        case 1:
                            ((BluetoothSocket) GameCore.clientSocket).close();
                            GameCore.clientSocket = null;
                            break;
                        case 2:
                            ((Socket) GameCore.serverSocket).close();
                            GameCore.serverSocket = null;
                            break;
                        case 3:
                            ((Socket) GameCore.clientSocket).close();
                            GameCore.clientSocket = null;
                            break;
                        }
                        RemoteGameLink.this.onPartnerLeft();
                        break;
                    } else if (length == 5) {
                        // As in the relay readers, only the send currently waiting on this socket
                        // is released.
                        if (packet[0] == 99 && packet[1] == 111 && packet[2] == 110 && packet[3] == 102) {
                            if (socket == RemoteGameLink.this.ackSocket) {
                                RemoteGameLink.this.ackReceived = true;
                            }
                        } else if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            // The same tag sets seat2Ready, seat3Ready or seat4Ready in the relay
                            // readers.
                            RemoteGameLink.this.ready = true;
                        } else if (packet[0] == 102 && packet[1] == 105 && packet[2] == 115 && packet[3] == 104) {
                            RemoteGameLink.this.onPartnerLeft();
                        } else if (packet[0] == 115 && packet[1] == 116 && packet[2] == 111 && packet[3] == 108) {
                            RemoteGameLink.this.onPartnerLeftToLobby();
                            // The lobby opened online reads this socket from now on.
                            break;
                        }
                    } else if (length > 5) {
                        if (packet[0] == 102 && packet[1] == 111 && packet[2] == 116 && packet[3] == 111) {
                            RemoteGameLink.this.sendText("foto_", false);
                            RemoteGameLink.this.showPhoto(packet, length);
                        } else if (packet[0] == 99 && packet[1] == 104 && packet[2] == 97 && packet[3] == 116) {
                            RemoteGameLink.this.sendText("conf_", false);
                            String message = new String(packet, 5, length - 5);
                            RemoteGameLink.this.showMessage(message.split("_"));
                        } else if (packet[0] == 97 && packet[1] == 117 && packet[2] == 100 && packet[3] == 105) {
                            RemoteGameLink.this.sendText("conf_", false);
                            RemoteGameLink.this.saveAudioFile(packet, length);
                        } else if (packet[0] == 112 && packet[1] == 108 && packet[2] == 97 && packet[3] == 121) {
                            // Sending over_ first lets the host's relay reader for this device
                            // end, and the host's next readers wait for that before they read.
                            RemoteGameLink.this.sendText("over_", false);
                            String launchLine = new String(packet, 5, length - 5);
                            RemoteGameLink.this.launchPlayer(launchLine.split("_"));
                            break;
                        } else {
                            // The move parsing is the same as in the relay readers, but nothing is
                            // forwarded. A field that is not a number likewise ends this reader
                            // through the outer catch.
                            String message = new String(packet, 0, length);
                            String[] fields = message.split("_");
                            if (fields.length < 3) {
                            } else {
                                int seat = Integer.parseInt(fields[1]);
                                if (seat < 1 || seat > 4) {
                                } else {
                                    int cardIndex = Integer.parseInt(fields[2]);
                                    if (cardIndex < 0 || cardIndex > 37) {
                                    } else {
                                        // Unlike the relay readers, the acknowledgement goes
                                        // through sendText. With connectionType 2 that reaches
                                        // serverSocket, otherwise clientSocket plus any peer
                                        // sockets still set.
                                        RemoteGameLink.this.sendText("conf_", false);
                                        // The wait on moveGateOpen takes no gateLock, because no
                                        // other reader of this table competes for the gate. For
                                        // example, a second move read while the first chain is
                                        // still running sleeps in 100 ms steps until that chain
                                        // reopens the gate.
                                        while (!RemoteGameLink.this.moveGateOpen) {
                                            try {
                                                sleep(100);
                                            } catch (Throwable sl) {
                                            }
                                        }
                                        RemoteGameLink.this.moveGateOpen = false;
                                        if ("move".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canAttack(GameCore.findCard(seat, cardIndex));
                                        } else if ("answ".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canDefend(GameCore.findCard(seat, cardIndex));
                                        } else if ("addd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.canThrowIn(GameCore.findCard(seat, cardIndex));
                                        } else if ("nmov".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.passAttack();
                                        } else if ("nadd".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.advanceTurn();
                                        } else if ("take".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.super.takeTableCards();
                                        } else if ("pere".compareTo(fields[0]) == 0) {
                                            RemoteGameLink.this.findTransferSlot(GameCore.findCard(seat, cardIndex));
                                        } else if ("aper".compareTo(fields[0]) == 0) {
                                            // As in the relay readers, a missing card, a missing
                                            // slot or a slot outside 1 to 7 ends this reader after
                                            // onPartnerLeft. Here the checks are sequential, with
                                            // the same effect as the nested branches there.
                                            TileView card = GameCore.findCard(seat, cardIndex);
                                            if (card == null) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R2", "ap_c_" + cardIndex);
                                                break;
                                            }
                                            if (fields.length < 4) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R3", "ap_ar_" + fields.length);
                                                break;
                                            }
                                            int slot = Integer.parseInt(fields[3]);
                                            if (slot < 1 || slot > 7) {
                                                RemoteGameLink.this.onPartnerLeft();
                                                GameCore.reportException("Go_R4", "ap_in_" + slot);
                                                break;
                                            }
                                            RemoteGameLink.this.canCoverSlot(card, slot);
                                        } else {
                                            RemoteGameLink.this.moveGateOpen = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }
}
