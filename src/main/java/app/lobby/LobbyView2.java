/*
 * Runs a local-network lobby panel where a device either hosts a table of up to four players or
 * joins one hosted by another device. While in the lobby it advertises its own join listener over
 * DNS-SD and also browses for other devices every few seconds, listing the names it finds; picking
 * a name resolves it and connects. A host accepts each join through a dialog and seats the peer in
 * seat 3, 4 or 2. It keeps every peer updated with the player list and two game options, while
 * per-seat reader threads and a client reader exchange tagged text packets ending in "<X>". Static
 * flags such as responded, accepted, photoAllowed and the slot ready flags carry hand-offs between
 * these threads and the UI thread, and closing the panel stops the loops and threads.
 */
package app.lobby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.fenlelia.GameCore;
import app.fenlelia.MainActivity;
import app.fenlelia.R;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.game.widget.SelectionList;
import app.fenlelia.game.widget.SpinnerView;
import app.fenlelia.popup.BasePanel;

/**
 * The state field holds 5 while browsing in the lobby, 6 once this device has accepted a joiner
 * and hosts, and 7 once it has joined another host; most host actions check for 6.
 */
public final class LobbyView2 extends BasePanel {
  /**
   * Shared with the NSD discovery callbacks, which add entries to this list, and with the
   * discovery loop, which clears it on every round. Loops over it hold its lock.
   */
  private static final List<NsdServiceInfo> foundServices = Collections.synchronizedList(new ArrayList<>());
  /**
   * Own advertised name, the "fenlelia_" prefix plus the player name; found services starting with
   * it are skipped so the device does not list itself.
   */
  private static String localServiceName = "";
  private static NsdManager nsdManager = null;
  /**
   * Hand-off between the join listener thread and the dialog answer: the listener clears both
   * flags, polls until responded is true, then reads accepted.
   */
  private static boolean responded = false;
  private static boolean accepted = false;
  /**
   * Non-null only while a registration is active; unregisterService nulls it, so a second
   * unregister call does nothing.
   */
  private static RegistrationCallback registrationListener = null;
  /**
   * Cleared when a seat reader asks its peer for a photo and set again when a photo reply arrives;
   * sendPlayRequest waits for it to be true before sending start packets.
   */
  private static boolean photoAllowed = true;
  /**
   * Cleared by sendPlayRequest for each occupied seat and set by that seat's reader on an over
   * packet; free seats stay true, so the start wait only covers joined peers.
   */
  private static boolean slot2Ready = true;
  private static boolean slot3Ready = true;
  private static boolean slot4Ready = true;
  private final Bitmap wifiIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_wifi);
  private SelectionList playerList = null;
  private LabelButton modeButton;
  private LabelButton variantButton;
  private LabelButton playButton;
  private LabelButton actionButton;
  private TextView infoText;
  private SpinnerView progressView;
  private int state = 5;
  /**
   * Number of players in the last list shown; showPlayerList compares the new count against it to
   * detect an arrival.
   */
  private int playerCount = 0;
  /**
   * Set once the game screen has been shown; onClose then leaves the sockets open for that screen.
   */
  private boolean gameLaunched = false;
  /**
   * Loop condition shared by all reader threads; cleared by onClose and by startGame so the
   * readers stop.
   */
  private boolean listening = false;
  /**
   * Loop condition for the discovery rounds in startDiscovery; also read by the join listener
   * path, which clears it once a player is accepted.
   */
  private boolean searching = false;
  /**
   * Service name last picked in the list, looked up again among the found services when the
   * connect button is pressed.
   */
  private String targetService = "";
  /**
   * Seat names keep the joiner's leading gender digit, for example "1Ann"; an empty name means the
   * seat is free.
   */
  private String seat2Name = "";
  private String seat3Name = "";
  private String seat4Name = "";
  private Bitmap seat2Photo = null;
  private Bitmap seat3Photo = null;
  private Bitmap seat4Photo = null;
  private Thread serverThread = null;
  private Thread mainReader = null;
  private Thread seat2Reader = null;
  private Thread seat3Reader = null;
  private Thread seat4Reader = null;

  public LobbyView2() {
    super(2);
    try {
      float width = this.getWidth();
      float height = this.getHeight();
      // Layout unit is one ninth of the width. For example, width 900 gives unit = 100, so the list
      // and info text start at x = 300 and are 550 wide, and the buttons are 450 wide.
      float unit = width / 9.0F;
      float contentLeft = unit * 3.0F;
      float contentWidth = unit * 5.5F;
      float infoHeight = unit * 4.0F;
      infoText = GameCore.makeTextView(null, contentLeft, unit, contentWidth, infoHeight, "", 6, true);
      // The list fills the height left above the button rows: total height less 1.5 units and 1.2
      // button sizes.
      float listHeight = (float) (height - unit * 1.5 - GameCore.unitSize * 1.2);
      playerList = GameCore.makeSelectionList(this, this, contentLeft, unit, contentWidth, listHeight);
      // Top of the first of three button rows, each one button size high with a fifth of that size
      // as gap; the second and third rows each sit one step lower.
      float buttonTop = height - unit / 2.0F - GameCore.unitSize * 3 - GameCore.unitSize / 5 * 2;
      float buttonWidth = unit * 4.5F;
      modeButton = GameCore.makeButton(null, this, contentLeft, buttonTop, buttonWidth, (float) GameCore.unitSize, 18, R.drawable.but_1);
      float rowTop = buttonTop + (GameCore.unitSize + GameCore.unitSize / 5);
      variantButton = GameCore.makeButton(null, this, contentLeft, rowTop, buttonWidth, (float) GameCore.unitSize, (GameCore.gameType == 1 ? 17 : 16), R.drawable.but_2);
      float sideLeft = unit * 7.5F;
      playButton = GameCore.makeButton(null, this, sideLeft + GameCore.unitSize / 9, rowTop, (float) GameCore.unitSize, (float) GameCore.unitSize, 3, R.drawable.but_r);
      rowTop = rowTop + (GameCore.unitSize + GameCore.unitSize / 5);
      actionButton = GameCore.makeButton(this, this, contentLeft, rowTop, buttonWidth, (float) GameCore.unitSize, 1, R.drawable.but_1);
      progressView = GameCore.makeSpinner(this, sideLeft + GameCore.unitSize / 4, rowTop + GameCore.unitSize / 4, (float) (GameCore.unitSize / 2), (float) (GameCore.unitSize / 2));
      // Round mode starts at 0; only the host can switch it on, and only with four players.
      GameCore.teamPlay = 0;
      FenleliaView.disableBluetooth();
      GameCore.closeSockets(3);
      localServiceName = "fenlelia_" + GameCore.playerName;
      nsdManager = (NsdManager) getContext().getSystemService(Context.NSD_SERVICE);
      // Without an NSD manager the lobby is never shown, so no discovery or join listener runs.
      if (nsdManager != null) {
        showLobby();
      } else {
        GameCore.logDebug("dJw_2", "nsdm");
      }
    } catch (Throwable e) {
      GameCore.logDebug("dJw_", e.getMessage());
    }
  }

  /**
   * Only the host (state 6) may change options or start the game; each option change is sent to
   * the peers at once.
   */
  @Override
  public void onButtonClick(View v, int value) {
    try {
      switch (value) {
        case 16:
        case 17:
          if (state != 6) {
            break;
          }
          // Each option button shows the kind that a click selects: a click on 17 sets gameType 0
          // and turns the button to 16, and a click on 16 sets gameType 1 and turns it back to 17.
          GameCore.gameType = value == 17 ? 0 : 1;
          ((LabelButton) v).setKind(GameCore.gameType == 1 ? 17 : 16);
          sendGameState();
          break;

        case 18:
        case 19:
          if (state != 6) {
            break;
          }
          // Round mode can only change with four players at the table; showPlayerList forces it
          // back to 0 when fewer remain.
          if (playerCount < 4) {
            break;
          }
          GameCore.teamPlay = value == 19 ? 0 : 1;
          ((LabelButton) v).setKind(GameCore.teamPlay == 1 ? 19 : 18);
          sendGameState();
          break;

        case 41:
          GameCore.gameTable.showScoreCard(true);
          break;

        case 52:
          // Browsing stops before resolving; recover restarts it if the connection fails.
          searching = false;
          actionButton.setKind(1);
          // The list is searched under its lock because discovery callbacks may add entries at the
          // same time; a name no longer among the found services gives the failure toast.
          synchronized (foundServices) {
            for (int i = 0; i < foundServices.size(); i++) {
              NsdServiceInfo serviceInfo = foundServices.get(i);
              if (targetService.equals(serviceInfo.getServiceName())) {
                // Resolution completes in ResolveHandler, which starts the connection on success.
                nsdManager.resolveService(serviceInfo, new ResolveHandler());
                return;
              }
            }
          }
          GameCore.showToast(59, 1);
          break;

        case 3:
          if (!GameCore.isNetworkAvailable()) {
            GameCore.showToast(28, 1);
            break;
          }
          if (state != 6) {
            break;
          }
          // The play button turns to kind 1 before the request, and the spinner runs while
          // sendPlayRequest waits for all peers.
          playButton.setKind(1);
          if (progressView != null) {
            progressView.setSpinning(true);
          }
          sendPlayRequest();
          break;
      }
    } catch (Throwable e) {
      GameCore.logDebug("dJw_B", e.getMessage());
    }
  }

  @Override
  public void onItemSelected(String name) {
    try {
      // Empty names are the padding slots that startDiscovery leaves after removing duplicates, so
      // they are ignored.
      if (name.length() == 0) {
        return;
      }
      targetService = name;
      // Switches the action button to kind 52, whose click connects to this name.
      actionButton.setKind(52);
    } catch (Throwable e) {
      GameCore.logDebug("dJw_L", e.getMessage());
    }
  }

  @Override
  public void onAnswer(boolean value) {
    try {
      // state becomes 6 before accepted and responded are set, so once the join listener sees
      // responded, the state check in sendTableState already passes for the new peer.
      if (value) {
        if (state == 5) {
          state = 6;
          showGameScreen();
        }
        accepted = true;
      }
      // Also set on refusal, so the join listener stops waiting either way.
      responded = true;
    } catch (Throwable e) {
      GameCore.logDebug("dJw_Oi", e.getMessage());
    }
  }

  @Override
  public void onClose() {
    try {
      // Clearing these flags first ends the reader and discovery loops, and keeps a reader that
      // sees its socket close from going back to the lobby or shifting seats.
      listening = false;
      searching = false;
      if (progressView != null) {
        progressView.setSpinning(false);
      }
      if (serverThread != null) {
        // JoinListener overrides interrupt to also close its server socket, which ends a blocked
        // accept.
        serverThread.interrupt();
        serverThread = null;
      }
      if (mainReader != null) {
        mainReader.interrupt();
        mainReader = null;
      }
      if (seat2Reader != null) {
        seat2Reader.interrupt();
        seat2Reader = null;
      }
      if (seat3Reader != null) {
        seat3Reader.interrupt();
        seat3Reader = null;
      }
      if (seat4Reader != null) {
        seat4Reader.interrupt();
        seat4Reader = null;
      }
      unregisterService();
      // Once the game is launched the sockets are used by the game screen, so they stay open.
      if (!gameLaunched) {
        GameCore.closeSockets(3);
      }
    } catch (Throwable e) {
      GameCore.logDebug("dJw_oCl", e.getMessage());
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    try {
      super.onDraw(canvas);
      float unit = this.getWidth() / 9;
      int size = (int) (unit * 2.5);
      // Icon square from unit to 2.5 * unit; at width 900 that is 100 to 250 pixels.
      this.bounds.set((int) unit, (int) unit, size, size);
      canvas.drawBitmap(wifiIcon, null, this.bounds, null);
      // The two text lines are drawn only outside the lobby, below the icon area and 1.2 button
      // sizes apart.
      if (state == 5) {
        return;
      }
      this.paint.setTypeface(Typeface.DEFAULT);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTextSize(GameCore.baseTextSize);
      this.paint.setColor(0xFFFFE0B0);
      float y = (float) (this.getHeight() - unit - GameCore.unitSize * 2.5 - GameCore.unitSize * 0.4);
      canvas.drawText(LocalizedStrings.getText(49), unit, y, this.paint);
      y = (float) (y + GameCore.unitSize * 1.2);
      canvas.drawText(LocalizedStrings.getText(11), unit, y, this.paint);
    } catch (Throwable e) {
      GameCore.logDebug("dJw_D", e.getMessage());
    }
  }

  /**
   * Resolves a picked service to its host and port; both failure paths show the same toast.
   */
  private class ResolveHandler implements NsdManager.ResolveListener {
    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
      GameCore.showToast(59, 1);
    }

    @Override
    public void onServiceResolved(final NsdServiceInfo serviceInfo) {
      try {
        connectTo(serviceInfo);
      } catch (Throwable e) {
        GameCore.showToast(59, 1);
      }
    }
  }

  // Host side: accepts joining players and places them in the free seats.
  private class JoinListener extends Thread {
    /**
     * Created in run and kept in a field so that interrupt can close it from another thread.
     */
    private ServerSocket listenerSocket = null;

    /** An interrupt alone does not end a blocked accept, so the server socket is closed too. */
    @Override
    public void interrupt() {
      super.interrupt();
      try {
        if (listenerSocket != null) {
          listenerSocket.close();
        }
      } catch (Throwable ignored) {
      }
    }

    @Override
    public void run() {
      Socket peerSocket;
      byte[] data;
      int len;
      Thread reader;
      String name;
      try {
        // Port 0 lets the system pick a free port, which is then advertised under
        // localServiceName.
        listenerSocket = new ServerSocket(0);
        registerService(listenerSocket.getLocalPort());
        while (!Thread.currentThread().isInterrupted()) {
          peerSocket = listenerSocket.accept();
          data = null;
          try {
            data = GameCore.readPacket(peerSocket);
          } catch (Throwable ignored) {
          }
          // len is the packet length less four; the name is read from index 5 up to len, after the
          // four-letter tag and its separator.
          len = (data == null ? 0 : (data.length - 4));
          if (len <= 0) {
            peerSocket.close();
            continue;
          }
          // A payload of five bytes or fewer holds a tag with no name, so it is dropped.
          if (len <= 5) {
            peerSocket.close();
            continue;
          }
          if (data[0] != 'j' || data[1] != 'o' || data[2] != 'i' || data[3] != 'n') {
            peerSocket.close();
            continue;
          }
          // The name is the joiner's gender digit followed by its player name, as ConnectThread
          // sends it, so "join_1Ann" gives "1Ann"; fewer than two characters means no player name.
          name = new String(data, 5, len - 5);
          if (name.length() < 2) {
            peerSocket.close();
            continue;
          }
          // handleJoinCode either shows the accept dialog or sets responded itself when there is
          // nothing to ask, so this poll does not wait on a dialog that was never shown; joins are
          // handled one at a time.
          responded = false;
          accepted = false;
          handleJoinCode(name);
          while (!responded) {
            try {
              Thread.sleep(500);
            } catch (Throwable ignored) {
            }
          }
          // A refused joiner gets join_0_ and is dropped; ConnectThread treats any reply not
          // tagged stol as a failed join.
          if (!accepted) {
            data = "join_0_<X>".getBytes();
            peerSocket.getOutputStream().write(data, 0, data.length);
            peerSocket.getOutputStream().flush();
            peerSocket.close();
            continue;
          }
          // Accepting a player ends browsing, since this device now hosts.
          searching = false;
          // Seats fill in the order 3, 4, 2, the same order sendTableState lists them in; when all
          // three are taken the new peer is closed.
          if (seat3Name.length() == 0) {
            GameCore.seat3Socket = peerSocket;
            reader = seat3Reader = new PeerReaderRight(null);
            seat3Name = name;
            // The new player list goes to every peer, and its stol packet is the reply
            // ConnectThread waits for.
            sendTableState();
          } else if (seat4Name.length() == 0) {
            GameCore.seat4Socket = peerSocket;
            reader = seat4Reader = new PeerReaderTop(null);
            seat4Name = name;
            sendTableState();
          } else if (seat2Name.length() == 0) {
            GameCore.seat2Socket = peerSocket;
            reader = seat2Reader = new PeerReaderLeft();
            seat2Name = name;
            sendTableState();
          } else {
            peerSocket.close();
            continue;
          }
          // The reader first asks its new peer for a photo and only then starts reading.
          reader.start();
        }
        unregisterService();
      } catch (Throwable ignored) {
      }
      if (listenerSocket != null) {
        try {
          listenerSocket.close();
        } catch (Throwable ignored) {
        }
      }
    }
  }

  /**
   * Client side: connects to a resolved host, sends the join request and blocks until the host
   * user accepts or refuses.
   */
  private class ConnectThread extends Thread {
    private final NsdServiceInfo info;

    ConnectThread(NsdServiceInfo serviceInfo) {
      info = serviceInfo;
    }

    @Override
    public void run() {
      Socket socket = null;
      try {
        setProgress(true);
        socket = new Socket(info.getHost(), info.getPort());
        // The request is join_, then 1 or 0 for gender, the player name and the end marker; the
        // host reads the digit and the name as one string.
        byte[] data = ("join_" + (GameCore.gender == 1 ? "1" : "0") + GameCore.playerName + "<X>").getBytes();
        socket.getOutputStream().write(data, 0, data.length);
        socket.getOutputStream().flush();
        data = null;
        try {
          data = GameCore.readPacket(socket);
        } catch (Throwable ignored) {
        }
        int len = (data == null ? 0 : (data.length - 4));
        if (len <= 0) {
          socket.close();
          recover();
        } else if (data[0] == 's' && data[1] == 't' && data[2] == 'o' && data[3] == 'l') {
          // This device now joins another table, so its own join listener and advertisement stop.
          if (serverThread != null) {
            serverThread.interrupt();
            serverThread = null;
          }
          unregisterService();
          searching = false;
          GameCore.clientSocket = socket;
          mainReader = new MainReader();
          // state is set to 7 before showGameScreen, so the screen is built with the spinner and
          // without the play button.
          state = 7;
          mainReader.start();
          setProgress(false);
          showGameScreen();
          showPlayerList(((new String(data, 5, len - 5)).split("_")));
        } else {
          socket.close();
          recover();
        }
      } catch (Throwable ignored) {
        if (socket != null) {
          try {
            socket.close();
          } catch (Throwable e) {
          }
        }
        // Any failure restarts discovery through recover, which also starts a new join listener.
        recover();
      }
    }
  }

  /**
   * Client-side reader of the host socket; it runs until the host sends a play packet or the
   * connection ends.
   */
  private class MainReader extends Thread {
    @Override
    public void run() {
      try {
        listening = true;
        while (listening) {
          byte[] data = null;
          try {
            data = GameCore.readPacket(GameCore.clientSocket);
          } catch (Throwable ignored) {
          }
          int len = (data == null ? 0 : (data.length - 4));
          // An empty or failed read means the host is gone; the lobby comes back only if the panel
          // is still open.
          if (len <= 0) {
            ((Socket) GameCore.clientSocket).close();
            GameCore.clientSocket = null;
            if (listening) {
              showLobby();
            }
            break;
          }
          // A bare foto packet is the host's photo request, answered from the local photo file.
          if (len == 5) {
            if (data[0] == 'f' && data[1] == 'o' && data[2] == 't' && data[3] == 'o') {
              sendPhoto();
            }
            continue;
          }
          if (len > 5) {
            if (data[0] == 's' && data[1] == 't' && data[2] == 'o' && data[3] == 'l') {
              showPlayerList(((new String(data, 5, len - 5)).split("_")));
              continue;
            }
            if (data[0] == 'g' && data[1] == 'a' && data[2] == 'm' && data[3] == 'e') {
              // Each options packet is acknowledged with conf_ before it is applied.
              broadcast("conf_");
              applyOptions(((new String(data, 5, len - 5)).split("_")));
              continue;
            }
            if (data[0] == 'p' && data[1] == 'l' && data[2] == 'a' && data[3] == 'y') {
              // over_ tells the host this peer got its start packet; the host waits for it from
              // each seat before starting its own game.
              broadcast("over_");
              startGame(((new String(data, 5, len - 5)).split("_")));
              // The loop ends here because the socket now belongs to the game screen.
              break;
            }
          }
        }
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Host-side reader for seat 3; on disconnect it moves the seat 4 and seat 2 players down, so the
   * seats stay filled in join order.
   */
  private class PeerReaderRight extends Thread {
    /** After a seat shift, the reader that read this socket at its former seat; else null. */
    private final Thread last;

    PeerReaderRight(Thread last) {
      this.last = last;
    }

    @Override
    public void run() {
      try {
        // Cleared before asking, so sendPlayRequest waits until this peer's photo reply has been
        // handled.
        photoAllowed = false;
        byte[] data = "foto_<X>".getBytes();
        ((Socket) GameCore.seat3Socket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.seat3Socket).getOutputStream().flush();
        listening = true;
        // The former reader may still be blocked on this socket. It ends once it has read the
        // peer's next packet and handed it back to the socket, and only then does this reader read.
        if (last != null) {
          last.join();
        }
        while (listening) {
          data = null;
          Object socket = GameCore.seat3Socket;
          try {
            data = GameCore.readPacket(socket);
          } catch (Throwable ignored) {
          }
          // Interrupted when its peer moved to another seat: the packet is that seat's reader's.
          if (isInterrupted()) {
            GameCore.unreadPacket(socket, data, data == null ? 0 : data.length - 4);
            break;
          }
          int len = (data == null ? 0 : (data.length - 4));
          // The socket is gone while the panel is open: seat 3 is freed and, if seat 4 is taken,
          // that player moves to seat 3 and seat 2's player moves to seat 4.
          if (len <= 0) {
            if (listening) {
              ((Socket) GameCore.seat3Socket).close();
              GameCore.seat3Socket = null;
              seat3Name = "";
              seat3Photo = null;
              // With no player in seat 4 there is nobody to move down, and the host goes back to
              // the lobby.
              if (GameCore.seat4Socket == null) {
                showLobby();
                break;
              } else {
                GameCore.seat3Socket = GameCore.seat4Socket;
                seat3Name = seat4Name;
                seat3Photo = seat4Photo;
                // The moved socket's former reader is interrupted before the new one asks for
                // the photo, so that it keeps the reply for the new reader.
                seat4Reader.interrupt();
                // The new seat 3 reader waits for the old seat 4 reader to finish before it reads
                // the moved socket.
                seat3Reader = new PeerReaderRight(seat4Reader);
                seat3Reader.start();
                GameCore.seat4Socket = null;
                seat4Name = "";
                seat4Photo = null;
                if (GameCore.seat2Socket == null) {
                  seat4Reader.interrupt();
                } else {
                  GameCore.seat4Socket = GameCore.seat2Socket;
                  seat4Name = seat2Name;
                  seat4Photo = seat2Photo;
                  seat2Reader.interrupt();
                  seat4Reader = new PeerReaderTop(seat2Reader);
                  seat4Reader.start();
                  GameCore.seat2Socket = null;
                  seat2Name = "";
                  seat2Photo = null;
                }
                // The new readers ask their peers for photos again, and the updated list goes to
                // all remaining peers.
                sendTableState();
                break;
              }
            }
          }
          // A bare foto reply sets this seat's shared GameCore ready flag; an over reply ends the
          // reader because the game screen takes the socket.
          if (len == 5) {
            if (data[0] == 'f' && data[1] == 'o' && data[2] == 't' && data[3] == 'o') {
              GameCore.seat3Ready = true;
            } else if (data[0] == 'o' && data[1] == 'v' && data[2] == 'e' && data[3] == 'r') {
              slot3Ready = true;
              break;
            }
          } else if (len > 5) {
            if (data[0] == 'f' && data[1] == 'o' && data[2] == 't' && data[3] == 'o') {
              // A peer with no photo answers foto_0_, so a 0 after the tag means there is nothing
              // to decode.
              if (data[5] != '0') {
                seat3Photo = BitmapFactory.decodeByteArray(data, 5, len - 5);
              }
              photoAllowed = true;
              // The current options are sent after each photo reply, so a newly seated peer
              // receives them; sendGameState does nothing unless this device hosts.
              sendGameState();
              continue;
            }
          }
        }
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Host-side reader for seat 4; on disconnect only the seat 2 player can move, up into seat 4.
   */
  private class PeerReaderTop extends Thread {
    /** After a seat shift, the reader that read this socket at its former seat; else null. */
    private final Thread last;

    PeerReaderTop(Thread last) {
      this.last = last;
    }

    @Override
    public void run() {
      try {
        photoAllowed = false;
        byte[] data = "foto_<X>".getBytes();
        ((Socket) GameCore.seat4Socket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.seat4Socket).getOutputStream().flush();
        listening = true;
        // Waits for the former seat 2 reader after a shift, as PeerReaderRight does.
        if (last != null) {
          last.join();
        }
        while (listening) {
          data = null;
          Object socket = GameCore.seat4Socket;
          try {
            data = GameCore.readPacket(socket);
          } catch (Throwable ignored) {
          }
          if (isInterrupted()) {
            GameCore.unreadPacket(socket, data, data == null ? 0 : data.length - 4);
            break;
          }
          int len = (data == null ? 0 : (data.length - 4));
          if (len <= 0) {
            if (listening) {
              ((Socket) GameCore.seat4Socket).close();
              GameCore.seat4Socket = null;
              seat4Name = "";
              seat4Photo = null;
              // Without a seat 2 player the seat stays free and only the list is resent.
              if (GameCore.seat2Socket == null) {
                sendTableState();
                break;
              } else {
                GameCore.seat4Socket = GameCore.seat2Socket;
                seat4Name = seat2Name;
                seat4Photo = seat2Photo;
                seat2Reader.interrupt();
                seat4Reader = new PeerReaderTop(seat2Reader);
                seat4Reader.start();
                GameCore.seat2Socket = null;
                seat2Name = "";
                seat2Photo = null;
                sendTableState();
                break;
              }
            }
          }
          if (len == 5) {
            if (data[0] == 'f' && data[1] == 'o' && data[2] == 't' && data[3] == 'o') {
              GameCore.seat4Ready = true;
            } else if (data[0] == 'o' && data[1] == 'v' && data[2] == 'e' && data[3] == 'r') {
              slot4Ready = true;
              break;
            }
          } else if (len > 5) {
            if (data[0] == 'f' && data[1] == 'o' && data[2] == 't' && data[3] == 'o') {
              if (data[5] != '0') {
                seat4Photo = BitmapFactory.decodeByteArray(data, 5, len - 5);
              }
              photoAllowed = true;
              sendGameState();
              continue;
            }
          }
        }
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Host-side reader for seat 2, the last seat filled; no player ever moves into it, so it has no
   * former reader to wait for.
   */
  private class PeerReaderLeft extends Thread {
    @Override
    public void run() {
      try {
        photoAllowed = false;
        byte[] data = "foto_<X>".getBytes();
        ((Socket) GameCore.seat2Socket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.seat2Socket).getOutputStream().flush();
        listening = true;
        while (listening) {
          data = null;
          Object socket = GameCore.seat2Socket;
          try {
            data = GameCore.readPacket(socket);
          } catch (Throwable ignored) {
          }
          if (isInterrupted()) {
            GameCore.unreadPacket(socket, data, data == null ? 0 : data.length - 4);
            break;
          }
          int len = (data == null ? 0 : (data.length - 4));
          // The socket is closed whatever listening holds; the name and photo are cleared and the
          // list resent only while the panel is open.
          if (len <= 0) {
            ((Socket) GameCore.seat2Socket).close();
            GameCore.seat2Socket = null;
            if (listening) {
              seat2Name = "";
              seat2Photo = null;
              sendTableState();
            }
            break;
          }
          if (len == 5) {
            if (data[0] == 'f' && data[1] == 'o' && data[2] == 't' && data[3] == 'o') {
              GameCore.seat2Ready = true;
            } else if (data[0] == 'o' && data[1] == 'v' && data[2] == 'e' && data[3] == 'r') {
              slot2Ready = true;
              break;
            }
          } else if (len > 5) {
            if (data[0] == 'f' && data[1] == 'o' && data[2] == 't' && data[3] == 'o') {
              if (data[5] != '0') {
                seat2Photo = BitmapFactory.decodeByteArray(data, 5, len - 5);
              }
              photoAllowed = true;
              sendGameState();
              continue;
            }
          }
        }
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Registration results are not acted on; the object serves as the handle that unregisterService
   * passes back.
   */
  private static class RegistrationCallback implements NsdManager.RegistrationListener {
    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo) {
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
    }
  }

  /**
   * A new instance is made for each three-second discovery round, and stopServiceDiscovery is
   * called with that same instance.
   */
  private static class DiscoveryHandler implements NsdManager.DiscoveryListener {
    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
      // A failed start clears searching on the panel held in startDialog, which ends the discovery
      // loop after its current round.
      if (GameCore.gameTable.startDialog != null) {
        ((LobbyView2) GameCore.gameTable.startDialog).searching = false;
      }
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
      try {
        // Only services whose names start with the app prefix are kept, leaving out this device's
        // own advertisement.
        if (serviceInfo.getServiceName().startsWith("fenlelia_") && !serviceInfo.getServiceName().startsWith(localServiceName)) {
          foundServices.add(serviceInfo);
        }
      } catch (Throwable e) {
        GameCore.logDebug("dJw_dl_sf", e.getMessage());
      }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
    }
  }

  /**
   * The socket connect and the join handshake block, so they run on their own thread.
   */
  private void connectTo(final NsdServiceInfo serviceInfo) {
    new ConnectThread(serviceInfo).start();
  }

  /**
   * items[0] is the player count and the following entries are names, as built by sendTableState;
   * the update runs on the main thread because it changes views.
   */
  private void showPlayerList(final String[] items) {
    new Handler(getContext().getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          float unit = getWidth() / 9;
          float textHeight = (float) (getHeight() - 2.0F * unit - unit - GameCore.unitSize * 3 - GameCore.unitSize * 0.4);
          // If fewer than seven text lines fit, the blank line under the heading is dropped.
          int compact = (textHeight / GameCore.baseTextSize < 7.0F ? 1 : 0);
          int count = Integer.parseInt(items[0]), i, n = 1, previousCount = playerCount;
          playerCount = count;
          StringBuilder plist = new StringBuilder(LocalizedStrings.getText(20) + ":\r\n" + (compact == 1 ? "" : "\r\n"));
          for (i = 1; i <= count && i < items.length; i++) {
            plist.append(i);
            plist.append(" - ");
            plist.append(items[i]);
            plist.append("\r\n");
          }
          if (i <= 4) {
            plist.append(i);
            plist.append(" - ");
            plist.append(LocalizedStrings.getText(64));
            plist.append("\r\n");
          }
          for (i = i + n; i <= 4; i++) {
            plist.append(i);
            plist.append(" - ");
            plist.append("\r\n");
          }
          infoText.setText(plist.toString());
          // Below four players the round mode falls back to 0, matching the rule in
          // onButtonClick.
          if (playerCount < 4) {
            GameCore.teamPlay = 0;
            modeButton.setKind(18);
          }
          // A new arrival makes a host resend the options, while a client plays a sound.
          if (previousCount < playerCount) {
            if (state == 6) {
              sendGameState();
            } else {
              ((MainActivity) getContext()).playRawSound(R.raw.ding);
            }
          }
          // A list that arrives while still in the lobby moves the panel to state 7 and the table
          // screen.
          if (state == 5) {
            state = 7;
            showGameScreen();
          }
        } catch (Throwable e) {
          GameCore.logDebug("dJw_Ms", e.getMessage());
        }
      }
    });
  }

  /**
   * Any earlier registration is dropped first, so only one advertisement is active; discovery
   * browses the same service type.
   */
  private static void registerService(int port) {
    try {
      unregisterService();
      NsdServiceInfo serviceInfo = new NsdServiceInfo();
      serviceInfo.setServiceType("_http._tcp.");
      serviceInfo.setServiceName(localServiceName);
      serviceInfo.setPort(port);
      registrationListener = new RegistrationCallback();
      if (registrationListener != null) {
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
      }
    } catch (Throwable e) {
      GameCore.logDebug("dJw_Re", e.getMessage());
    }
  }

  /**
   * Options arrive as the teamPlay and gameType fields from sendGameState; only the first
   * character of each is read, with 1 meaning 1 and anything else 0.
   */
  private void applyOptions(final String[] options) {
    if (options.length < 2) {
      return;
    }
    new Handler(getContext().getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          GameCore.teamPlay = (options[0].charAt(0) == '1' ? 1 : 0);
          GameCore.gameType = (options[1].charAt(0) == '1' ? 1 : 0);
          // The buttons get the same kinds the host shows for these values.
          modeButton.setKind(GameCore.teamPlay == 1 ? 19 : 18);
          variantButton.setKind(GameCore.gameType == 1 ? 17 : 16);
        } catch (Throwable e) {
          GameCore.logDebug("dJw_Mg", e.getMessage());
        }
      }
    });
  }

  /**
   * Shows the accept dialog for a joiner, or sets responded at once when the code is too short or
   * a dialog is already open; the join listener then refuses, since accepted stays false.
   */
  private static void handleJoinCode(String data) {
    if (data.length() < 2) {
      responded = true;
      return;
    }
    if (GameCore.gameTable.messageDialog != null) {
      responded = true;
      return;
    }
    // The first character is the joiner's gender digit; 1 gives true.
    final boolean rotate = (data.charAt(0) == '1');
    String name = data.substring(1);
    GameCore.gameTable.showMessageDialog(rotate, name);
  }

  /**
   * Fields come from a play packet without its tag: field 0 is the seat number, fields 1 to 4 go
   * to showScreen, and fields 5 to 8 are joined into the name string.
   */
  private void startGame(final String[] fields) {
    if (fields.length < 8) {
      return;
    }
    // listening is cleared at once, so the reader loops stop.
    listening = false;
    new Handler(getContext().getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          int seat = Integer.parseInt(fields[0]);
          if (seat < 1 || seat > 4) {
            GameCore.logDebug("dJw_Mpl2", "ind_" + seat);
            return;
          }
          // String.split drops trailing empty strings, so a free last seat can leave only eight
          // fields; the ninth is then taken as empty.
          String playerNames = fields[5] + "_" + fields[6] + "_" + fields[7] + "_" + (fields.length >= 9 ? fields[8] : "") + "_";
          RemoteGameLink screen = null;
          switch (seat) {
            case 1:
              screen = new PlayerSeatOne(getContext(), 3, playerNames);
              break;

            case 2:
              screen = new PlayerSeatTwo(getContext(), 3, playerNames);
              break;

            case 3:
              screen = new PlayerSeatThree(getContext(), 3, playerNames);
              break;

            case 4:
              screen = new PlayerSeatFour(getContext(), 3, playerNames);
              break;

            default:
              break;
          }
          ((MainActivity) getContext()).showScreen(screen, fields[1] + "_" + fields[2] + "_" + fields[3] + "_" + fields[4] + "_");
          // Set after the screen is shown; sendPlayRequest waits for it, and onClose then keeps
          // the sockets open.
          gameLaunched = true;
        } catch (Throwable e) {
          GameCore.logDebug("dJw_Mpl3", e.getMessage());
        }
      }
    });
  }

  /**
   * Writes the message and its end marker to each socket that is set; one failed write skips the
   * rest and shows a toast only while listening.
   */
  private void broadcast(String msg) {
    try {
      byte[] data = (msg + "<X>").getBytes();
      if (GameCore.clientSocket != null) {
        ((Socket) GameCore.clientSocket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.clientSocket).getOutputStream().flush();
      }
      if (GameCore.seat2Socket != null) {
        ((Socket) GameCore.seat2Socket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.seat2Socket).getOutputStream().flush();
      }
      if (GameCore.seat3Socket != null) {
        ((Socket) GameCore.seat3Socket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.seat3Socket).getOutputStream().flush();
      }
      if (GameCore.seat4Socket != null) {
        ((Socket) GameCore.seat4Socket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.seat4Socket).getOutputStream().flush();
      }
    } catch (Throwable e) {
      if (listening) {
        GameCore.showToast(28, 1);
      }
    }
  }

  /**
   * Acts on whichever panel is held in startDialog when the post runs.
   */
  private static void setProgress(final boolean value) {
    new Handler(GameCore.gameTable.getContext().getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          if (((LobbyView2) GameCore.gameTable.startDialog).progressView != null) {
            ((LobbyView2) GameCore.gameTable.startDialog).progressView.setSpinning(value);
          }
        } catch (Throwable e) {
          GameCore.logDebug("dJw_Pr", e.getMessage());
        }
      }
    });
  }

  /**
   * Answers the host's photo request with the scaled local photo, or with foto_0_ when there is no
   * photo, which the host reads as no image.
   */
  private static void sendPhoto() {
    try {
      Bitmap bmp;
      byte[] data;
      File photoFile = new File(GameCore.gameTable.getContext().getFilesDir(), "foto.png");
      bmp = (photoFile.exists() ? GameCore.decodeFileScaled(photoFile.getAbsolutePath(), GameCore.photoSize, GameCore.photoSize) : null);
      if (bmp != null) {
        GameCore.sendImage(GameCore.clientSocket, "foto_", bmp);
      } else {
        data = "foto_0_<X>".getBytes();
        ((Socket) GameCore.clientSocket).getOutputStream().write(data, 0, data.length);
        ((Socket) GameCore.clientSocket).getOutputStream().flush();
      }
    } catch (Throwable e) {
      GameCore.logDebug("dJw_Mp", e.getMessage());
    }
  }

  /**
   * Each call also starts a new join listener in place of any running one, so this device both
   * advertises and browses. The loop stops when searching turns false.
   */
  private void startDiscovery() {
    new Thread() {
      @Override
      public void run() {
        try {
          if (serverThread != null) {
            serverThread.interrupt();
          }
          serverThread = new JoinListener();
          serverThread.start();
          searching = true;
          // Each round clears the list, browses for three seconds, stops, waits 100 ms for late
          // callbacks, then shows the distinct names.
          while (searching) {
            foundServices.clear();
            DiscoveryHandler discoveryListener = new DiscoveryHandler();
            nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            try {
              Thread.sleep(3000);
            } catch (Throwable ignored) {
            }
            nsdManager.stopServiceDiscovery(discoveryListener);
            try {
              Thread.sleep(100);
            } catch (Throwable ignored) {
            }
            String names[];
            synchronized (foundServices) {
              // names has one slot per found entry, and duplicates fill no slot, so the array can
              // end with empty strings, which onItemSelected ignores.
              names = new String[foundServices.size()];
              for (int i = 0; i < foundServices.size(); i++) {
                names[i] = "";
              }
              for (int i = 0; i < foundServices.size(); i++) {
                String name = foundServices.get(i).getServiceName();
                boolean found = false;
                // Scans the filled slots for the name, then puts it in the first empty slot if it
                // was not found. For found names A, B, A the result is A, B and one empty slot.
                for (int j = 0; !found && names[j].length() > 0; j++) {
                  if (name.compareTo(names[j]) == 0) {
                    found = true;
                  }
                }
                for (int j = 0; !found; j++) {
                  if (names[j].length() == 0) {
                    names[j] = name;
                    break;
                  }
                }
              }
            }
            // playerList gets the whole array each round, empty slots included.
            playerList.addPlainItems(names);
          }
        } catch (Throwable e) {
          GameCore.logDebug("dJw_SL", e.getMessage());
        }
      }
    }.start();
  }

  private static void unregisterService() {
    try {
      if (registrationListener != null) {
        nsdManager.unregisterService(registrationListener);
        registrationListener = null;
      }
    } catch (Throwable e) {
      GameCore.logDebug("dJw_Ur", e.getMessage());
    }
  }

  /**
   * Resets to the lobby state: state and count change at once, while the view rebuild and new
   * discovery run on the main thread.
   */
  private void showLobby() {
    try {
      playerCount = 0;
      state = 5;
      new Handler(getContext().getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          try {
            removeAllViews();
            addView(playerList);
            addView(actionButton);
            actionButton.setKind(1);
            addView(progressView);
            setProgress(false);
            // Discovery also starts a fresh join listener, so a device back in the lobby can host
            // again.
            startDiscovery();
          } catch (Throwable e) {
            GameCore.logDebug("dJw_SL2", e.getMessage());
          }
        }
      });
    } catch (Throwable e) {
      GameCore.logDebug("dJw_SL", e.getMessage());
    }
  }

  /**
   * Builds the table screen for the current state: the play button only for a host (6), and the
   * spinner only for a client waiting for the start (7).
   */
  private void showGameScreen() {
    new Handler(getContext().getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          removeAllViews();
          searching = false;
          setProgress(false);
          addView(infoText);
          addView(modeButton);
          addView(variantButton);
          if (state == 6) {
            addView(playButton);
            playButton.setKind(3);
          }
          addView(actionButton);
          actionButton.setKind(41);
          if (state == 7) {
            addView(progressView);
            setProgress(true);
          }
        } catch (Throwable e) {
          GameCore.logDebug("dJw_Ss", e.getMessage());
        }
      }
    });
  }

  /**
   * Used after a failed join: stops the spinner, restarts browsing and the join listener, and
   * shows the failure toast.
   */
  private void recover() {
    try {
      setProgress(false);
      startDiscovery();
      GameCore.showToast(59, 1);
    } catch (Throwable e) {
      GameCore.logDebug("dJw_Rj", e.getMessage());
    }
  }

  /**
   * Sends the list with the host first and then seats 3, 4 and 2, each name without its gender
   * digit. With host Ann and seat 3 holding 1Bob, the packet is stol_2_Ann_Bob_ and the local list
   * gets 2, Ann, Bob.
   */
  private void sendTableState() {
    try {
      if (state != 6) {
        return;
      }
      // The count is rebuilt from the seat names on each call, starting from the host.
      playerCount = 1;
      String plist = GameCore.playerName + "_";
      if (seat3Name.length() > 1) {
        plist += (seat3Name.substring(1) + "_");
        playerCount++;
      }
      if (seat4Name.length() > 1) {
        plist += (seat4Name.substring(1) + "_");
        playerCount++;
      }
      if (seat2Name.length() > 1) {
        plist += (seat2Name.substring(1) + "_");
        playerCount++;
      }
      plist = "stol_" + playerCount + "_" + plist;
      broadcast(plist);
      showPlayerList(plist.substring(5).split("_"));
    } catch (Throwable e) {
      GameCore.logDebug("dJw_Ss", e.getMessage());
    }
  }

  /**
   * Sends teamPlay and gameType as game_ fields; only a host sends them, and clients acknowledge
   * with conf_.
   */
  private void sendGameState() {
    try {
      if (state != 6) {
        return;
      }
      broadcast("game_" + GameCore.teamPlay + "_" + GameCore.gameType + "_");
    } catch (Throwable e) {
      GameCore.logDebug("dJw_Sg", e.getMessage());
    }
  }

  /**
   * Runs the start handshake off the main thread: waits for pending photo replies, sends each
   * occupied seat its own play packet, waits for every over reply, then starts the host's game and
   * passes on the photos.
   */
  private void sendPlayRequest() {
    if (state != 6) {
      return;
    }
    new Thread() {
      @Override
      public void run() {
        try {
          // params holds the shuffled deck code, the host's gender digit and name, and the three
          // seat names with their digits; each peer's packet puts its own seat number in front.
          String params = GameCore.shuffleDeckCode() + "_" + GameCore.gender + GameCore.playerName + "_" + seat2Name + "_" + seat3Name + "_" + seat4Name;
          while (!photoAllowed) {
            try {
              Thread.sleep(100);
            } catch (Throwable ignored) {
            }
          }
          byte[] data;
          if (GameCore.seat2Socket != null) {
            slot2Ready = false;
            data = ("play_2_" + params + "<X>").getBytes();
            ((Socket) GameCore.seat2Socket).getOutputStream().write(data, 0, data.length);
            ((Socket) GameCore.seat2Socket).getOutputStream().flush();
          }
          if (GameCore.seat3Socket != null) {
            slot3Ready = false;
            data = ("play_3_" + params + "<X>").getBytes();
            ((Socket) GameCore.seat3Socket).getOutputStream().write(data, 0, data.length);
            ((Socket) GameCore.seat3Socket).getOutputStream().flush();
          }
          if (GameCore.seat4Socket != null) {
            slot4Ready = false;
            data = ("play_4_" + params + "<X>").getBytes();
            ((Socket) GameCore.seat4Socket).getOutputStream().write(data, 0, data.length);
            ((Socket) GameCore.seat4Socket).getOutputStream().flush();
          }
          // Only occupied seats had their flag cleared, so this waits just for their over replies.
          while (!slot2Ready || !slot3Ready || !slot4Ready) {
            try {
              Thread.sleep(100);
            } catch (Throwable ignored) {
            }
          }
          // The host takes seat 1 and builds its game screen from the same params.
          startGame((("1_" + params).split("_")));
          GameCore.seat4Ready = false;
          GameCore.seat3Ready = false;
          GameCore.seat2Ready = false;
          GameCore.sendPhotos(seat2Photo, seat3Photo, seat4Photo);
          broadcast("foto_");
          // startGame sets gameLaunched on the main thread after the screen is shown, so the
          // photos are placed only after that.
          while (!gameLaunched) {
            try {
              Thread.sleep(100);
            } catch (Throwable ignored) {
            }
          }
          // Photos are placed after a delay of animationDelay * 3 ms, with rotations of 270, 0 and 90
          // degrees for seats 2, 3 and 4.
          new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                if (seat2Photo != null) {
                  GameCore.gameTable.leftPanel.setIconBitmap(seat2Photo, 270.0f);
                }
                if (seat3Photo != null) {
                  GameCore.gameTable.topPanel.setIconBitmap(seat3Photo, 0.0f);
                }
                if (seat4Photo != null) {
                  GameCore.gameTable.rightPanel.setIconBitmap(seat4Photo, 90.0f);
                }
                GameCore.gameTable.ready = true;
              } catch (Throwable e) {
                GameCore.logDebug("dJw_Sp2", e.getMessage());
              }
            }
          }, GameCore.animationDelay * 3);
        } catch (Throwable e) {
          GameCore.logDebug("dJw_Sp", e.getMessage());
        }
      }
    }.start();
  }
}
