package app.fenlelia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import app.fenlelia.game.card.GameView;
import app.fenlelia.game.card.HandAnalyzer;
import app.lobby.FenleliaView;
import app.lobby.LobbyView;
import app.lobby.LobbyView2;
import app.lobby.RemoteGameLink;
import app.fenlelia.popup.AboutPanel;
import app.fenlelia.popup.AdLinkView;
import app.fenlelia.popup.AudioChatView;
import app.fenlelia.popup.BasePanel;
import app.fenlelia.popup.InfoDialog;
import app.fenlelia.popup.MainMenu;
import app.fenlelia.popup.ScoreCard;
import app.fenlelia.game.widget.IconButton;
import app.fenlelia.game.widget.IconLabelRow;
import app.fenlelia.game.widget.LocalizedStrings;

/**
 * Table screen for one game of up to four seats, which map to the bottom, left, top and right
 * panels. State lives in GameCore: leadSeat leads the round, attackerSeat may add cards now,
 * defenderSeat defends, and localSeat is the seat whose cards this view shows face up. Worker
 * threads sleep between steps and post view changes to the main looper.
 */
public class GameTableView extends RelativeLayout {

    /**
     * This is the Y of the ACTION_DOWN that started the current swipe. It is set only when a down
     * event passes the early checks.
     */
    private int touchY;

    // Game state //

    public boolean paused = true;
    /**
     * Set by canAttack, canThrowIn, canDefend and canCoverSlot from this device's seat; swipes
     * are ignored while it is false.
     */
    public boolean myTurn = false;
    /**
     * True while a game start or round change is pending; tryStartGame ignores touches and the go
     * sound is skipped.
     */
    public boolean busy = false;
    /**
     * startNextRound waits without limit while this is false.
     */
    public boolean ready = true;
    /**
     * Set by canAttack's final-exchange check; it blocks advanceTurn on short swipes until
     * loadGame clears it.
     */
    public boolean finalExchange = false;

    // Panels with avatar and name of each seat //

    public IconLabelRow leftPanel = null;
    public IconLabelRow topPanel = null;
    public IconLabelRow rightPanel = null;
    public IconLabelRow bottomPanel = null;

    // Popup dialogs //

    public BasePanel optionsDialog = null;
    public BasePanel startDialog = null;
    public BasePanel scoreDialog = null;
    public BasePanel promoDialog = null;
    public BasePanel messageDialog = null;

    // Turn flags //

    protected boolean ackReceived = true;
    protected boolean moveGateOpen = true;
    protected boolean addSoundPending = false;
    protected boolean noSoundPending = false;
    protected boolean cardSoundPending = false;

    // Option buttons //

    private IconButton optsButton = null;
    private IconButton chatButton = null;

    /**
     * True puts the pile at the table centre for dealing, false at the home corner.
     */
    private boolean pileAtCentre = false;

    // Positions of the twelve card slots on the table //

    private final PointF[] slotPositions = new PointF[12];

    // Pre-allocated drawing rectangle //

    private final Rect drawRect = new Rect();

    /* Constructs layout for a new game screen. */

    public GameTableView (Context context, int linkMode, int localSeat) {
        super(context);

        try {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setBackgroundColor(0xFF006000);

            for (int i = 0; i < 12; i++) {
                slotPositions[i] = new PointF();
            }
            // A seat outside 1 to 4 ends construction early: no buttons or cards are added, and
            // GameCore keeps its previous zones and seat.
            if (localSeat < 1 || localSeat > 4) {
                return;
            }
            // Values outside 0 to 3 fall back to 0, the value whose games checkGameOver counts in
            // the MainActivity counters.
            if (linkMode < 0 || linkMode > 3) {
                linkMode = 0;
            }
            GameCore.deckPile.clear();
            GameCore.tablePile.clear();
            GameCore.player1.clear();
            GameCore.player2.clear();
            GameCore.player3.clear();
            GameCore.player4.clear();
            GameCore.connectionType = linkMode;
            GameCore.localSeat = localSeat;
            optsButton = new IconButton(context, R.drawable.but_opts);
            addView(optsButton);
            chatButton = new IconButton(context, R.drawable.but_chat);
            addView(chatButton);
            // All 36 card views move into the deck. A null card, or one without a bitmap, is
            // reported and stops the loop, so the deck then holds fewer cards.
            for (int i = 0; i < 36; i++) try {
                if (GameCore.cardSet[i] == null) {
                    GameCore.reportException("G_", "c_" + i + "_null");
                    break;
                }
                // A view can have only one parent; addView throws IllegalStateException while the
                // card is still attached to an earlier screen.
                ViewParent container = GameCore.cardSet[i].getParent();
                if (container != null) {
                    ((ViewGroup) container).removeView(GameCore.cardSet[i]);
                }
                if (GameCore.cardSet[i].bitmap == null) {
                    GameCore.reportException("G_", "c_" + i + "_bmp_null");
                    break;
                }
                GameCore.deckPile.add(GameCore.cardSet[i]);
                addView(GameCore.cardSet[i]);
            } catch (Error err) {
                // An Error, such as running out of memory while adding a view, stops the loop; the
                // outer catch covers everything else.
                GameCore.reportException("G_2", err.getMessage());
                break;
            }
            if (MainActivity.tracker != null) {
                MainActivity.tracker.setScreenName(GameCore.buildHeader(linkMode));
                MainActivity.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Throwable ex) {
            GameCore.reportException("G_", ex.getMessage());
        }
    }

    /* Animates the deck cards into a stacked pile,
    either at the table center or at the home corner. */

    private void arrangeCards (boolean toCentre) {
        if (paused) {
            return;
        }
        // pileAtCentre is set before posting, so the runnable's getDealX and getDealY already see the
        // new side.
        pileAtCentre = toCentre;
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            public void run() {
                try {
                    final int n = GameCore.deckPile.getCount();
                    if (n <= 0) {
                        return;
                    }
                    // Determine pile position on table //
                    float pileX = getDealX(), pileY = getDealY();
                    // Create new animation set //
                    AnimatorSet pileAnim = new AnimatorSet();
                    // animationDelay is the step length in milliseconds throughout this class.
                    // AnimatorSet.setDuration applies it to every child animation, and the worker
                    // threads sleep multiples of it so each step begins after the animation before
                    // it. Changing its value changes every pause in the game.
                    pileAnim.setDuration(GameCore.animationDelay);
                    // Add card animations to set //
                    for (int i = 0; i < n; i++) {
                        // Each group of three cards steps uiScale right and 2 * uiScale down from
                        // a corner 0.7 and 0.4 unitSize up-left of the pile point. With unitSize
                        // 60 and uiScale 2, card 7 (group 2) goes to (pileX - 38, pileY - 16).
                        double dx = pileX - 0.7 * GameCore.unitSize;
                        dx += GameCore.uiScale * 1.0f * (i / 3);
                        double dy = pileY - 0.4 * GameCore.unitSize;
                        dy += GameCore.uiScale * 2.0f * (i / 3);
                        // The last entry sits exactly on the pile point, apart from the stepped
                        // stack.
                        if (i == n - 1) {
                            dx = pileX;
                            dy = pileY;
                        }
                        final TileView card = GameCore.deckPile.getEntry(i);
                        if (card == null) {
                            continue;
                        }
                        try {
                            ObjectAnimator anim1 = ObjectAnimator.ofFloat(card,
                                    "X", card.getX(), (float) dx);
                            ObjectAnimator anim2 = ObjectAnimator.ofFloat(card,
                                    "Y", card.getY(), (float) dy);
                            // Each call adds another pair; all pairs start together when the set
                            // starts.
                            pileAnim.playTogether(anim1, anim2);
                        } catch (Throwable ex) {
                            // If an animator cannot be built, the card is placed at once.
                            card.setX((float) dx);
                            card.setY((float) dy);
                        }
                    }
                    // Execute animations //
                    pileAnim.start();
                } catch (Throwable ex) {
                    GameCore.reportException("G_DO", ex.getMessage());
                }
            }

        });
    }

    /* Turns off the fanned state of the given seat, or of all seats for zero. */

    private void foldHand (int whereSeat) {

        try {
            // Values outside 0 to 4 are reported; the switch then matches nothing and no hand
            // changes.
            if (whereSeat < 0 || whereSeat > 4) {
                GameCore.reportException("G_Sr1", "who_" + whereSeat);
            }
            switch (whereSeat) {
                case 1:
                    // Only active seats that are currently fanned are folded.
                    if (!GameCore.player1.active || !GameCore.player1.fanned) {
                        break;
                    }
                    GameCore.player1.setFanned(false);
                    break;
                case 2:
                    if (!GameCore.player2.active || !GameCore.player2.fanned) {
                        break;
                    }
                    GameCore.player2.setFanned(false);
                    break;
                case 3:
                    if (!GameCore.player3.active || !GameCore.player3.fanned) {
                        break;
                    }
                    GameCore.player3.setFanned(false);
                    break;
                case 4:
                    if (!GameCore.player4.active || !GameCore.player4.fanned) {
                        break;
                    }
                    GameCore.player4.setFanned(false);
                    break;
                case 0:
                    // Seat 0 folds every active fanned seat.
                    if (GameCore.player1.active && GameCore.player1.fanned) {
                        GameCore.player1.setFanned(false);
                    }
                    if (GameCore.player2.active && GameCore.player2.fanned) {
                        GameCore.player2.setFanned(false);
                    }
                    if (GameCore.player3.active && GameCore.player3.fanned) {
                        GameCore.player3.setFanned(false);
                    }
                    if (GameCore.player4.active && GameCore.player4.fanned) {
                        GameCore.player4.setFanned(false);
                    }
                    break;
            }
        } catch (Throwable ex) {
            GameCore.reportException("G_Sr", ex.getMessage());
        }
    }

    /* Ends the round unless the game is over, then deals
    cards from the deck until every active hand holds six. */

    private void refillHands (final boolean withSound) {
        try {

            // Check for game over //
            if (checkGameOver()) {
                // On game over nothing is dealt and no new round starts.
                return;
            }
            GameCore.cardsToAdd = 0;
            GameCore.tablePile.clear();
            // shortHands counts active seats below six cards. With none, or with an empty deck, the round
            // moves on without the deck animation.
            int shortHands = 0;
            // Count hands that need cards //
            if (GameCore.player1.active && GameCore.player1.getCount() < 6) {
                shortHands++;
            }
            if (GameCore.player2.active && GameCore.player2.getCount() < 6) {
                shortHands++;
            }
            if (GameCore.player3.active && GameCore.player3.getCount() < 6) {
                shortHands++;
            }
            if (GameCore.player4.active && GameCore.player4.getCount() < 6) {
                shortHands++;
            }
            // Turn off focus for all hands //
            foldHand(0);
            // Skip dealing if deck is empty or hands are full //
            if (GameCore.deckPile.getCount() == 0 || shortHands == 0) {
                startNextRound();
                return;
            }
            // Dealing sleeps between cards, so it runs on its own thread; arrangeCards and
            // moveCard post their view changes to the main looper.
            new Thread() {

                public void run() {
                    try {
                        Thread.sleep(GameCore.animationDelay);
                    } catch (Throwable ex) {
                        // Ignore sleep exception
                    }
                    try {
                        if (withSound) {
                            ((MainActivity)
                                    getContext()).playRawSound(R.raw.deck);
                        }
                        // Move the deck to the table center //
                        arrangeCards(true);
                        // This waits two steps for the pile to reach the centre before the first
                        // card flies.
                        try {
                            Thread.sleep(2 * GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception
                        }
                        // Deal one card at a time to each hand in turn, starting at the attacker //
                        boolean end = false;
                        // Each pass gives at most one card to each seat, starting at leadSeat
                        // and counting up with wraparound, so attacker 3 draws in the order 3, 4,
                        // 1, 2. The loop ends when a pass gave nobody a card or the deck runs out.
                        while (!end && GameCore.deckPile.getCount() > 0) {
                            int who = GameCore.leadSeat;
                            if (who < 1 || who > 4) {
                                who = 1;
                            }
                            // end stays true only if no seat in this pass was below six cards.
                            end = true;
                            for (int j = 0; j < 4; j++) {
                                // who wraps from 5 to 1 at the top of the next step.
                                if (who > 4) {
                                    who = 1;
                                }
                                if (GameCore.deckPile.getCount() == 0) {
                                    break;
                                }
                                HandLayout h = GameCore.getZone(who);
                                if (h == null) {
                                    GameCore.reportException("G_D1", "hand" + who + "_null");
                                    // A missing hand ends this pass; if nobody drew before it, end
                                    // stays true and dealing stops.
                                    break;
                                }
                                if (h.active && h.getCount() < 6) {
                                    dealToHand(who);
                                    try {
                                        Thread.sleep(GameCore.animationDelay);
                                    } catch (Throwable ex) {
                                        // Ignore sleep exception
                                    }
                                    end = false;
                                }
                                who++;
                            }
                        }
                        // A game stopped during dealing does not start a new round.
                        if (paused) {
                            return;
                        }
                        try {
                            Thread.sleep(GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception
                        }
                        startNextRound();
                    } catch (Throwable ex) {
                        GameCore.reportException("G_D2", ex.getMessage());
                    }
                }

            }.start();

        } catch (Throwable ex) {
            GameCore.reportException("G_D", ex.getMessage());
        }
    }

    /* Selects the next attacker and defender for a new round. */

    private void chooseNextTurn() {
        try {

            // Team games use their own rotation //
            if (GameCore.teamPlay > 0) {
                // teamPlay above 0 selects team play throughout this class, with seats 1 and 3
                // and seats 2 and 4 as partners.
                chooseNextTeamTurn();
                return;
            }
            // In an open game the attack moves to the next seat after the current attacker,
            // counting up with wraparound, that is active, holds cards and is not takerSeat. If no
            // seat qualifies, leadSeat stays. For example, if attacker 2's defender 3 took the
            // table, seat 3 is skipped and seat 4 attacks.
            switch (GameCore.leadSeat) {
                case 1:
                    if (GameCore.player2.active && GameCore.player2.getCount() > 0 &&
                            2 != GameCore.takerSeat) {
                        GameCore.leadSeat = 2;
                    } else if (GameCore.player3.active && GameCore.player3.getCount() > 0 &&
                            3 != GameCore.takerSeat) {
                        GameCore.leadSeat = 3;
                    } else if (GameCore.player4.active && GameCore.player4.getCount() > 0 &&
                            4 != GameCore.takerSeat) {
                        GameCore.leadSeat = 4;
                    }
                    break;
                case 2:
                    if (GameCore.player3.active && GameCore.player3.getCount() > 0 &&
                            3 != GameCore.takerSeat) {
                        GameCore.leadSeat = 3;
                    } else if (GameCore.player4.active && GameCore.player4.getCount() > 0 &&
                            4 != GameCore.takerSeat) {
                        GameCore.leadSeat = 4;
                    } else if (GameCore.player1.active && GameCore.player1.getCount() > 0 &&
                            1 != GameCore.takerSeat) {
                        GameCore.leadSeat = 1;
                    }
                    break;
                case 3:
                    if (GameCore.player4.active && GameCore.player4.getCount() > 0 &&
                            4 != GameCore.takerSeat) {
                        GameCore.leadSeat = 4;
                    } else if (GameCore.player1.active && GameCore.player1.getCount() > 0 &&
                            1 != GameCore.takerSeat) {
                        GameCore.leadSeat = 1;
                    } else if (GameCore.player2.active && GameCore.player2.getCount() > 0 &&
                            2 != GameCore.takerSeat) {
                        GameCore.leadSeat = 2;
                    }
                    break;
                case 4:
                    if (GameCore.player1.active && GameCore.player1.getCount() > 0 &&
                            1 != GameCore.takerSeat) {
                        GameCore.leadSeat = 1;
                    } else if (GameCore.player2.active && GameCore.player2.getCount() > 0 &&
                            2 != GameCore.takerSeat) {
                        GameCore.leadSeat = 2;
                    } else if (GameCore.player3.active && GameCore.player3.getCount() > 0 &&
                            3 != GameCore.takerSeat) {
                        GameCore.leadSeat = 3;
                    }
                    break;
                default:
                    GameCore.leadSeat = 1;
                    break;
            }
            // attackerSeat is the seat allowed to add cards now. It starts the round at
            // leadSeat, and the round ends when it comes back there.
            GameCore.attackerSeat = GameCore.leadSeat;
            // takerSeat is only needed for the choice above and is cleared for the new round.
            GameCore.takerSeat = 0;
            // Set new defender from new attacker //
            switch (GameCore.attackerSeat) {
                // The defender is the next active seat with cards after the attacker; takerSeat is
                // not considered here.
                case 1:
                    if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                        GameCore.defenderSeat = 2;
                    } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                        GameCore.defenderSeat = 3;
                    } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                        GameCore.defenderSeat = 4;
                    }
                    break;
                case 2:
                    if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                        GameCore.defenderSeat = 3;
                    } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                        GameCore.defenderSeat = 4;
                    } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                        GameCore.defenderSeat = 1;
                    }
                    break;
                case 3:
                    if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                        GameCore.defenderSeat = 4;
                    } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                        GameCore.defenderSeat = 1;
                    } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                        GameCore.defenderSeat = 2;
                    }
                    break;
                case 4:
                    if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                        GameCore.defenderSeat = 1;
                    } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                        GameCore.defenderSeat = 2;
                    } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                        GameCore.defenderSeat = 3;
                    }
                    break;
                default:
                    // An attacker outside 1 to 4 is reported and seat 3 defends.
                    GameCore.reportException("G_SM1", "M_" + GameCore.attackerSeat);
                    GameCore.defenderSeat = 3;
                    break;
            }

        } catch (Throwable ex) {
            GameCore.reportException("G_SM", ex.getMessage());
        }
    }

    /* Selects the next attacker and defender for a new round in team games. */

    private void chooseNextTeamTurn() {
        try {

            switch (GameCore.leadSeat) {
                case 1:
                    // If an opponent of the attacker took the table, the attack skips the taking
                    // team and goes to the attacker's partner. Otherwise it moves on to the next
                    // seat. For attacker 1: if seat 2 or 4 took, seat 3 attacks; otherwise seat 2
                    // does.
                    if (GameCore.takerSeat == 2 ||
                            GameCore.takerSeat == 4) {
                        GameCore.leadSeat = 3;
                    } else {
                        GameCore.leadSeat = 2;
                    }
                    break;
                case 2:
                    if (GameCore.takerSeat == 1 ||
                            GameCore.takerSeat == 3) {
                        GameCore.leadSeat = 4;
                    } else {
                        GameCore.leadSeat = 3;
                    }
                    break;
                case 3:
                    if (GameCore.takerSeat == 2 ||
                            GameCore.takerSeat == 4) {
                        GameCore.leadSeat = 1;
                    } else {
                        GameCore.leadSeat = 4;
                    }
                    break;
                case 4:
                    if (GameCore.takerSeat == 1 ||
                            GameCore.takerSeat == 3) {
                        GameCore.leadSeat = 2;
                    } else {
                        GameCore.leadSeat = 1;
                    }
                    break;
            }
            // Any other leadSeat, such as 0 after a finished game, restarts at seat 1.
            if (GameCore.leadSeat < 1 || GameCore.leadSeat > 4) {
                GameCore.leadSeat = 1;
            }
            // Empty hands hand their role to the partner seat //
            switch (GameCore.leadSeat) {
                // A seat without cards gives its role to its partner: if attacker 1 is empty seat
                // 3 attacks, and if defender 2 is empty seat 4 defends. An inactive seat leaves
                // attackerSeat or defenderSeat unchanged from the previous round.
                case 1:
                    if (GameCore.player1.active) {
                        if (GameCore.player1.getCount() > 0) {
                            GameCore.attackerSeat = 1;
                        } else {
                            GameCore.attackerSeat = 3;
                        }
                    }
                    if (GameCore.player2.active) {
                        if (GameCore.player2.getCount() > 0) {
                            GameCore.defenderSeat = 2;
                        } else {
                            GameCore.defenderSeat = 4;
                        }
                    }
                    break;
                case 2:
                    if (GameCore.player2.active) {
                        if (GameCore.player2.getCount() > 0) {
                            GameCore.attackerSeat = 2;
                        } else {
                            GameCore.attackerSeat = 4;
                        }
                    }
                    if (GameCore.player3.active) {
                        if (GameCore.player3.getCount() > 0) {
                            GameCore.defenderSeat = 3;
                        } else {
                            GameCore.defenderSeat = 1;
                        }
                    }
                    break;
                case 3:
                    if (GameCore.player3.active) {
                        if (GameCore.player3.getCount() > 0) {
                            GameCore.attackerSeat = 3;
                        } else {
                            GameCore.attackerSeat = 1;
                        }
                    }
                    if (GameCore.player4.active) {
                        if (GameCore.player4.getCount() > 0) {
                            GameCore.defenderSeat = 4;
                        } else {
                            GameCore.defenderSeat = 2;
                        }
                    }
                    break;
                case 4:
                    if (GameCore.player4.active) {
                        if (GameCore.player4.getCount() > 0) {
                            GameCore.attackerSeat = 4;
                        } else {
                            GameCore.attackerSeat = 2;
                        }
                    }
                    if (GameCore.player1.active) {
                        if (GameCore.player1.getCount() > 0) {
                            GameCore.defenderSeat = 1;
                        } else {
                            GameCore.defenderSeat = 3;
                        }
                    }
                    break;
            }
            GameCore.takerSeat = 0;

        } catch (Throwable ex) {
            GameCore.reportException("G_SM22", ex.getMessage());
        }
    }

    /* Fans out the hands of the current attacker
    and defender and closes all others. */

    private void updateHandActivity() {

        try {
            // Only attacker and defender are fanned. setFanned runs only on a change, so repeated
            // calls do nothing.
            if (GameCore.player1.active) {
                boolean state = 1 == GameCore.attackerSeat ||
                        1 == GameCore.defenderSeat;
                if (GameCore.player1.fanned != state) {
                    GameCore.player1.setFanned(state);
                }
            }
            if (GameCore.player2.active) {
                boolean state = 2 == GameCore.attackerSeat ||
                        2 == GameCore.defenderSeat;
                if (GameCore.player2.fanned != state) {
                    GameCore.player2.setFanned(state);
                }
            }
            if (GameCore.player3.active) {
                boolean state = 3 == GameCore.attackerSeat ||
                        3 == GameCore.defenderSeat;
                if (GameCore.player3.fanned != state) {
                    GameCore.player3.setFanned(state);
                }
            }
            if (GameCore.player4.active) {
                boolean state = 4 == GameCore.attackerSeat ||
                        4 == GameCore.defenderSeat;
                if (GameCore.player4.fanned != state) {
                    GameCore.player4.setFanned(state);
                }
            }

        } catch (Throwable ex) {
            GameCore.reportException("G_E", ex.getMessage());
        }
    }

    /* Turns the cards on the table face down in two animation stages. */

    private void flipTableCards() {
        // This is posted to the main looper because callers run on worker threads.
        new Handler(GameCore.gameTable.getContext().getMainLooper()).post(new Runnable() {

            public void run() {
                try {
                    // All cards first turn edge-on (90°), then the face is swapped and they turn
                    // from -90° back to 0, so the face changes while none is visible. Callers wait
                    // 2 × animationDelay to cover both stages.
                    AnimatorSet edgeOnAnim = new AnimatorSet();
                    edgeOnAnim.setDuration(GameCore.animationDelay);
                    // Rotate each card edge-on //
                    for (int i = 0; i < 12; i++) {
                        TileView card = GameCore.tablePile.getEntry(i);
                        if (card == null) {
                            continue;
                        }
                        try {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(card,
                                    "rotationY", 0.0f, 90.0f);
                            edgeOnAnim.play(anim);
                        } catch (Throwable ex) {
                            card.setRotationY(90.0f);
                        }
                    }
                    // Start the second animation stage when the first ends //
                    edgeOnAnim.addListener(new AnimatorListenerAdapter() {

                        // This runs once, when the whole first set ends, not once per card.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                AnimatorSet flatAnim = new AnimatorSet();
                                flatAnim.setDuration(GameCore.animationDelay);
                                // Show back side and rotate each card flat again //
                                for (int i = 0; i < 12; i++) {
                                    TileView card = GameCore.tablePile.getEntry(i);
                                    if (card == null) {
                                        continue;
                                    }
                                    try {
                                        // The face is set before the turn back starts, so the back
                                        // is what becomes visible.
                                        card.setFaceUp(false);
                                        ObjectAnimator anim = ObjectAnimator.ofFloat(card,
                                                "rotationY", -90.0f, 0.0f);
                                        flatAnim.play(anim);
                                    } catch (Throwable ex) {
                                        card.setRotationY(0.0f);
                                    }
                                }
                                flatAnim.start();
                            } catch (Throwable ex) {
                                GameCore.reportException("G_FD1", ex.getMessage());
                            }
                        }

                    });
                    edgeOnAnim.start();
                } catch (Throwable ex) {
                    GameCore.reportException("G_FD", ex.getMessage());
                }
            }

        });
    }

    /* Shows the trump suit icon in the panel of the attacking seat only. */

    private void updateTrumpIcons() {

        // The trump icon shows only on the attacking seat's panel; every other panel gets null,
        // which clears an earlier icon. trumpSuit must index tileBitMap; loadGame sets it from
        // the trump card.
        if (GameCore.player1.active && bottomPanel != null) {
            Bitmap bmp = (1 == GameCore.leadSeat) ?
                    GameCore.tileBitMap[GameCore.trumpSuit] : null;
            bottomPanel.setLeftBitmap(bmp);
        }
        if (GameCore.player2.active && leftPanel != null) {
            Bitmap bmp = (2 == GameCore.leadSeat) ?
                    GameCore.tileBitMap[GameCore.trumpSuit] : null;
            leftPanel.setLeftBitmap(bmp);
        }
        if (GameCore.player3.active && topPanel != null) {
            Bitmap bmp = (3 == GameCore.leadSeat) ?
                    GameCore.tileBitMap[GameCore.trumpSuit] : null;
            topPanel.setLeftBitmap(bmp);
        }
        if (GameCore.player4.active && rightPanel != null) {
            Bitmap bmp = (4 == GameCore.leadSeat) ?
                    GameCore.tileBitMap[GameCore.trumpSuit] : null;
            rightPanel.setLeftBitmap(bmp);
        }
    }

    /* Returns screen X of the deck pile, centered
    while dealing or at the home corner otherwise. */

    private float getDealX () {
        // While pileAtCentre, the pile is centred horizontally and shifted by half a unitSize, using
        // integer division. Width 1080, cardWidth 150 and unitSize 60 give 465 + 30 = 495.
        if (pileAtCentre) {
            return (GameCore.screenWidth - GameCore.cardWidth) / 2
                    + GameCore.unitSize / 2;
        }
        // The home corner lies cardWidth left of tableLeft, so the pile can start off screen:
        // cardHeight 210 and cardWidth 150 give 70 - 150 = -80.
        return GameCore.tableLeft - GameCore.cardWidth;
    }

    private float getDealY () {
        // The pile is centred in the band between tableTop and tableBottom, plus half a unitSize.
        // tableTop 70, tableBottom 1710, cardHeight 210 and unitSize 60 give 70 + 715 + 30 = 815.
        if (pileAtCentre) {
            return GameCore.tableTop + (GameCore.tableBottom
                    - GameCore.tableTop - GameCore.cardHeight) / 2
                    + GameCore.unitSize / 2;
        }
        // The home position is one card height above tableTop, -140 with the figures above.
        return GameCore.tableTop - GameCore.cardHeight;
    }

    /* Starts the next round: picks new attacker and defender,
    rearranges the hands and waits until the table is cleared. */

    private void startNextRound () {
        try {

            // This is called both directly from refillHands and from its dealing thread. A
            // paused game never starts a new round.
            if (paused) {
                return;
            }
            // Roles are chosen before the hands are arranged, so the fanned flags below are set
            // against the new attacker and defender.
            chooseNextTurn();
            if (GameCore.player1.active) {
                // Only the seat equal to localSeat has its cards turned face up.
                if (1 == GameCore.localSeat) {
                    for (int i = 0; i < GameCore.player1.getCount(); i++) {
                        GameCore.player1.getCard(i).setFaceUp(true);
                    }
                }
                GameCore.player1.arrange();
                if (1 != GameCore.attackerSeat &&
                        1 != GameCore.defenderSeat) {
                    // fanned is written directly here, with no setFanned call, on seats outside
                    // the new attack. Later, updateHandActivity finds fanned true where it wants
                    // false and calls setFanned(false), which folds them. A seat whose flag is
                    // already false gets no setFanned call at all.
                    GameCore.player1.fanned = true;
                }
            }
            if (GameCore.player2.active) {
                if (2 == GameCore.localSeat) {
                    for (int i = 0; i < GameCore.player2.getCount(); i++) {
                        GameCore.player2.getCard(i).setFaceUp(true);
                    }
                }
                GameCore.player2.arrange();
                if (2 != GameCore.attackerSeat &&
                        2 != GameCore.defenderSeat) {
                    GameCore.player2.fanned = true;
                }
            }
            if (GameCore.player3.active) {
                if (3 == GameCore.localSeat) {
                    for (int i = 0; i < GameCore.player3.getCount(); i++) {
                        GameCore.player3.getCard(i).setFaceUp(true);
                    }
                }
                GameCore.player3.arrange();
                if (3 != GameCore.attackerSeat &&
                        3 != GameCore.defenderSeat) {
                    GameCore.player3.fanned = true;
                }
            }
            if (GameCore.player4.active) {
                if (4 == GameCore.localSeat) {
                    for (int i = 0; i < GameCore.player4.getCount(); i++) {
                        GameCore.player4.getCard(i).setFaceUp(true);
                    }
                }
                GameCore.player4.arrange();
                if (4 != GameCore.attackerSeat &&
                        4 != GameCore.defenderSeat) {
                    GameCore.player4.fanned = true;
                }
            }
            // This is checked again because paused can be set from the main thread while the hands
            // are arranged.
            if (paused) {
                return;
            }
            // Move the deck back to its home corner //
            arrangeCards(false);
            updateTrumpIcons();
            bringDialogsToFront();
            // The rest waits and sleeps, so it runs on its own thread.
            new Thread() {

                public void run() {
                    try {

                        // Wait up to fifteen seconds for the table to clear //
                        for (int i = 0; i < 30; i++) {
                            // This waits up to 30 × 500 ms = 15 s for the table zone to empty. A
                            // table still holding cards after that is reported, and the round does
                            // not start.
                            if (GameCore.tablePile.getCount() == 0) {
                                break;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (Throwable ex) {
                                // Ignore sleep exception
                            }
                        }
                        if (paused) {
                            return;
                        }
                        int tableCount = GameCore.tablePile.getCount();
                        if (tableCount != 0) {
                            GameCore.reportMemory("G_HD1", "T_" + tableCount + "_M_" +
                                    GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                            return;
                        }
                        // Without a valid attacker no turn can start.
                        if (GameCore.attackerSeat < 1 || GameCore.attackerSeat > 4) {
                            GameCore.reportMemory("G_HD2", "M_" + GameCore.attackerSeat +
                                    "_A_" + GameCore.defenderSeat);
                            return;
                        }
                        cardSoundPending = true;
                        noSoundPending = false;
                        try {
                            Thread.sleep(GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception
                        }
                        // Wait until the view is ready //
                        while (!ready) {
                            // There is no time limit: this thread waits as long as ready stays
                            // false. tryStartGame sets it back to true after showing the avatars.
                            try {
                                Thread.sleep(500);
                            } catch (Throwable ex) {
                                // Ignore sleep exception
                            }
                        }
                        updateHandActivity();
                        // The go sound plays only when this device's seat attacks and holds cards,
                        // and never while busy. With seat 4 active it always plays. Otherwise
                        // (int) (2 * Math.random()) is 0 or 1 with equal odds, so it plays about
                        // half the time.
                        if (GameCore.attackerSeat == GameCore.localSeat) {
                            HandLayout h = GameCore.getZone(GameCore.attackerSeat);
                            if (h != null && h.getCount() > 0) {
                                try {
                                    Thread.sleep(GameCore.animationDelay);
                                } catch (Throwable ex) {
                                    // Ignore sleep exception
                                }
                                if (!GameCore.player4.active) {
                                    if ((int) (2 * Math.random()) != 0 && !busy) {
                                        ((MainActivity) getContext()).playGoSound();
                                    }
                                } else if (!busy) {
                                    ((MainActivity) getContext()).playGoSound();
                                }
                            }
                        }
                        try {
                            Thread.sleep(2 * GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception
                        }
                        // canAttack with null recomputes myTurn for the new attacker. busy is
                        // cleared last, so touches are taken only after that.
                        canAttack(null);
                        moveGateOpen = true;
                        busy = false;
                    } catch (Throwable ex) {
                        GameCore.reportException("G_HD2", ex.getMessage());
                    }
                }

            }.start();

        } catch (Throwable ex) {
            GameCore.reportException("G_DO", ex.getMessage());
        }
    }

    /* Checks whether the game is over once the deck is empty
    and, if so, updates statistics and plays the result. */

    private boolean checkGameOver () {
        try {

            // The game can end only once the deck is empty; before that this returns false at
            // once.
            int n = GameCore.deckPile.getCount();
            if (n <= 0) {
                // A team game ends when one team has no cards left. loserSeat then becomes a
                // seat of the team still holding cards, seat 1 before 3 and 2 before 4. When all
                // four hands are empty, loserSeat keeps its value. In any other case paused is
                // left as it was and play continues.
                if (GameCore.teamPlay > 0) {
                    if ((GameCore.player1.getCount() > 0 || GameCore.player3.getCount() > 0) &&
                            GameCore.player2.getCount() == 0 && GameCore.player4.getCount() == 0) {
                        // Team of seats 2 and 4 has no cards left //
                        if (GameCore.player1.getCount() > 0) {
                            GameCore.loserSeat = 1;
                        } else {
                            GameCore.loserSeat = 3;
                        }
                        paused = true;
                    } else if ((GameCore.player2.getCount() > 0 || GameCore.player4.getCount() > 0) &&
                            GameCore.player1.getCount() == 0 && GameCore.player3.getCount() == 0) {
                        // Team of seats 1 and 3 has no cards left //
                        if (GameCore.player2.getCount() > 0) {
                            GameCore.loserSeat = 2;
                        } else {
                            GameCore.loserSeat = 4;
                        }
                        paused = true;
                    } else if (GameCore.player1.getCount() == 0 &&
                            GameCore.player2.getCount() == 0 && GameCore.player3.getCount() == 0 &&
                            GameCore.player4.getCount() == 0) {
                        paused = true;
                    }
                } else {
                    // Game ends when fewer than two hands hold cards //
                    GameCore.loserSeat = 0;
                    // In an open game, loserSeat ends as the highest-numbered active seat with
                    // cards, or 0 if none, and the game ends with fewer than two such seats. For
                    // example, if only seat 4 holds cards, seatsWithCards is 1 and loserSeat is 4, so the
                    // game is over.
                    int seatsWithCards = 0;
                    if (GameCore.player1.active &&
                            GameCore.player1.getCount() > 0) {
                        GameCore.loserSeat = 1;
                        seatsWithCards++;
                    }
                    if (GameCore.player2.active &&
                            GameCore.player2.getCount() > 0) {
                        GameCore.loserSeat = 2;
                        seatsWithCards++;
                    }
                    if (GameCore.player3.active &&
                            GameCore.player3.getCount() > 0) {
                        GameCore.loserSeat = 3;
                        seatsWithCards++;
                    }
                    if (GameCore.player4.active &&
                            GameCore.player4.getCount() > 0) {
                        GameCore.loserSeat = 4;
                        seatsWithCards++;
                    }
                    paused = (seatsWithCards < 2);
                }
            } else {
                return false;
            }
            if (paused) {

                // leadSeat and attackerSeat set to 0 mean no seat attacks. chooseNextTurn and
                // chooseNextTeamTurn both map 0 back to seat 1.
                myTurn = true;
                GameCore.leadSeat = 0;
                GameCore.attackerSeat = 0;
                GameCore.tablePile.clear();

                moveGateOpen = true;
                // Check whether the local player (and partner) emptied the hand //
                HandLayout h1 = GameCore.getZone(GameCore.localSeat);
                if (h1 == null) {
                    GameCore.reportException("G_GO2", "h_" + GameCore.localSeat + "_null");
                    return true;
                }
                boolean success = false;
                if (GameCore.teamPlay > 0) {
                    HandLayout h2 = null;
                    switch (GameCore.localSeat) {
                        case 1:
                            h2 = GameCore.getZone(3);
                            break;
                        case 2:
                            h2 = GameCore.getZone(4);
                            break;
                        case 3:
                            h2 = GameCore.getZone(1);
                            break;
                        case 4:
                            h2 = GameCore.getZone(2);
                            break;
                    }
                    if (h2 != null) {
                        success = (h1.getCount() == 0) && (h2.getCount() == 0);
                    }
                } else {
                    success = (h1.getCount() == 0);
                }

                // Update game and win counters //
                if (GameCore.connectionType == 0) {
                    // These counters cover games without a connection (connectionType 0), split by
                    // gameType and gameLevel. A level other than 1 to 3 counts nothing.
                    if (GameCore.gameType > 0) {
                        switch (GameCore.gameLevel) {
                            case 1:
                                MainActivity.perk1Games++;
                                if (success) {
                                    MainActivity.perk1Wins++;
                                }
                                break;
                            case 2:
                                MainActivity.perk2Games++;
                                if (success) {
                                    MainActivity.perk2Wins++;
                                }
                                break;
                            case 3:
                                MainActivity.perk3Games++;
                                if (success) {
                                    MainActivity.perk3Wins++;
                                }
                                break;
                        }
                    } else {
                        switch (GameCore.gameLevel) {
                            case 1:
                                MainActivity.class1Games++;
                                if (success) {
                                    MainActivity.class1Wins++;
                                }
                                break;
                            case 2:
                                MainActivity.class2Games++;
                                if (success) {
                                    MainActivity.class2Wins++;
                                }
                                break;
                            case 3:
                                MainActivity.class3Games++;
                                if (success) {
                                    MainActivity.class3Wins++;
                                }
                                break;
                        }
                    }
                } else {
                    // Only seat 1 logs the end of a connected game. The mode is 4pl if seat 2 is
                    // active, 3pl if seat 4 is active but seat 2 is not, and 2pl otherwise.
                    if (1 == GameCore.localSeat) {
                        String mode = "2pl";
                        if (GameCore.player2.active) {
                            mode = "4pl";
                        } else if (GameCore.player4.active) {
                            mode = "3pl";
                        }
                        if (1 == GameCore.connectionType) {
                            GameCore.sendLog("over__", "Android", "Bluetooth_" + mode);
                        } else if (2 == GameCore.connectionType) {
                            GameCore.sendLog("over__", "Android", "Online_" + mode);
                        } else {
                            GameCore.sendLog("over__", "Android", "WiFi_" + mode);
                        }
                    }
                    // Connected games use one pair of counters per gameType, whatever the level.
                    if (GameCore.gameType == 0) {
                        MainActivity.classMGames++;
                        if (success) {
                            MainActivity.classMWins++;
                        }
                    } else {
                        MainActivity.perkMGames++;
                        if (success) {
                            MainActivity.perkMWins++;
                        }
                    }
                }
                ((MainActivity) getContext()).playResultSound(success);
                GameCore.showToast(30, 1);
                if (success) {
                    AdLoader.fetchGallery();
                }
            }
            return paused;

        } catch (Throwable ex) {
            GameCore.reportException("G_GO", ex.getMessage());
        }
        // An exception counts as game over, so refillHands deals nothing and no new round
        // starts.
        return true;
    }

    /* On the host device, starts a new game after a touch:
    offline it loads a new shuffle, over a connection it
    sends the game code and avatars to the remote players. */

    private boolean tryStartGame () {

        try {
            // Only seat 1 starts games; on other seats every touch goes on to swipe handling.
            if (1 != GameCore.localSeat) {
                return false;
            }
            // busy is set below before anything is scheduled, so taps while a start is pending are
            // ignored.
            if (busy) {
                return false;
            }
            String seat3Entry = "", seat4Entry = "", seat2Entry = "";
            Bitmap seat3Photo = null, seat4Photo = null, seat2Photo = null;
            switch (GameCore.connectionType) {
                case 0:
                    // Offline, a new game starts only once seat 1's hand is empty or the game is
                    // paused.
                    if (GameCore.player1.getCount() > 0 && !paused) {
                        return false;
                    }
                    // With upgradeFlag the touch only opens the upgrade panel, and no game
                    // starts.
                    if (GameCore.upgradeFlag) {
                        showUpgradePanel();
                        return true;
                    }
                    busy = true;
                    paused = true;
                    myTurn = false;
                    // The new shuffle loads after 2000 ms; paused stays true until loadGame clears
                    // it.
                    new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {

                        public void run() {
                            try {
                                GameCore.gameTable.loadGame(GameCore.shuffleDeckCode());
                            } catch (Throwable ex) {
                                GameCore.reportException("G_TN1", ex.getMessage());
                            }
                        }

                    }, 2000);
                    return true;
                // Connections move up to fill seats in the order 3, 4, 2. After the move,
                // seat3Socket is sent play_3_ with entry seat3Entry, seat4Socket play_4_ with seat4Entry, and
                // seat2Socket play_2_ with seat2Entry. Each entry is "1" or "0" for the male flag,
                // followed by the label, both read from the panel of the seat the connection held
                // before the move. For example, a lone seat2Socket moves to seat3Socket, and its
                // left-panel entry becomes seat3Entry.
                case 1:
                case 3:
                    if (!paused) {
                        return false;
                    }
                    // Move remaining connections forward to fill empty seats //
                    if (GameCore.seat3Socket != null) {
                        seat3Entry = ((GameCore.player3.male) ? "1" : "0") + topPanel.getLabelText();
                        seat3Photo = topPanel.getIconBitmap();
                    } else if (GameCore.seat4Socket != null) {
                        seat3Entry = ((GameCore.player4.male) ? "1" : "0") + rightPanel.getLabelText();
                        seat3Photo = rightPanel.getIconBitmap();
                        GameCore.seat3Socket = GameCore.seat4Socket;
                        GameCore.seat4Socket = null;
                    } else if (GameCore.seat2Socket != null) {
                        seat3Entry = ((GameCore.player2.male) ? "1" : "0") + leftPanel.getLabelText();
                        seat3Photo = leftPanel.getIconBitmap();
                        GameCore.seat3Socket = GameCore.seat2Socket;
                        GameCore.seat2Socket = null;
                    }
                    if (GameCore.seat4Socket != null) {
                        seat4Entry = ((GameCore.player4.male) ? "1" : "0") + rightPanel.getLabelText();
                        seat4Photo = rightPanel.getIconBitmap();
                    } else if (GameCore.seat2Socket != null) {
                        seat4Entry = ((GameCore.player2.male) ? "1" : "0") + leftPanel.getLabelText();
                        seat4Photo = leftPanel.getIconBitmap();
                        GameCore.seat4Socket = GameCore.seat2Socket;
                        GameCore.seat2Socket = null;
                    }
                    if (GameCore.seat2Socket != null) {
                        seat2Entry = ((GameCore.player2.male) ? "1" : "0") + leftPanel.getLabelText();
                        seat2Photo = leftPanel.getIconBitmap();
                    }
                    // With no connection at all, nothing is sent and the touch is not consumed.
                    if (seat3Entry.length() == 0) {
                        return false;
                    }
                    busy = true;
                    myTurn = false;
                    // The host gender flag joined to playerName, then the seat 2, 3 and 4
                    // entries, are appended after the shuffle fields, each ending in "_".
                    // Receivers split on "_", so a label containing one shifts every later field.
                    String code = GameCore.shuffleDeckCode();
                    // Append host settings and the player entries to the game code //
                    code += "_" + ((GameCore.gender == 1) ? "1" : "0") +
                            GameCore.playerName + "_";
                    code += seat2Entry + "_";
                    code += seat3Entry + "_";
                    code += seat4Entry + "_";
                    final String gameCode = code;
                    final Bitmap photoLeft = seat2Photo, photoMid = seat3Photo, photoRight = seat4Photo;
                    // Acknowledgement flags are cleared before the sends.
                    GameCore.seat4Ready = false;
                    GameCore.seat3Ready = false;
                    GameCore.seat2Ready = false;
                    new Thread() {

                        public void run() {
                            try {
                                ((RemoteGameLink) GameTableView.this).launchPlayer(("1_" + gameCode).split("_"));
                                ((RemoteGameLink) GameTableView.this).sendBytes(("play_2_" + gameCode).getBytes(), false, GameCore.seat2Socket);
                                ((RemoteGameLink) GameTableView.this).sendBytes(("play_3_" + gameCode).getBytes(), false, GameCore.seat3Socket);
                                ((RemoteGameLink) GameTableView.this).sendBytes(("play_4_" + gameCode).getBytes(), false, GameCore.seat4Socket);
                                // Avatars are sent after the game code, followed by the foto_
                                // message.
                                GameCore.sendPhotos(photoLeft, photoMid, photoRight);
                                ((RemoteGameLink) GameTableView.this).sendText("foto_", false);
                                // Show the avatars after a delay //
                                Handler mainHandler = new Handler(getContext().getMainLooper());
                                Runnable showPhotos = new Runnable() {

                                    public void run() {
                                        try {
                                            if (photoLeft != null) {
                                                GameCore.gameTable.leftPanel.setIconBitmap(photoLeft, 270.0f);
                                            }
                                            if (photoMid != null) {
                                                GameCore.gameTable.topPanel.setIconBitmap(photoMid, 0.0f);
                                            }
                                            if (photoRight != null) {
                                                GameCore.gameTable.rightPanel.setIconBitmap(photoRight, 90.0f);
                                            }
                                            // Setting ready to true here lets startNextRound's waiting
                                            // thread go on. The avatars appear 3.5 × animationDelay ms
                                            // after the sends.
                                            GameCore.gameTable.ready = true;

                                        } catch (Throwable ex) {
                                            GameCore.logDebug("G_Tn2", ex.getMessage());
                                        }
                                    }

                                };
                                mainHandler.postDelayed(showPhotos, (long) (GameCore.animationDelay * 3.5));

                            } catch (Throwable ex) {
                                GameCore.logDebug("G_Tn33", ex.getMessage());
                            }
                        }

                    }.start();
                    return true;
                case 2:
                    if (!paused) {
                        return false;
                    }
                    // This mode only sends gameType, teamPlay and loserSeat over the link.
                    busy = true;
                    myTurn = false;
                    new Thread() {

                        public void run() {
                            try {
                                ((RemoteGameLink) GameTableView.this).sendText("play_" + GameCore.gameType + "_"
                                        + GameCore.teamPlay + "_" + GameCore.loserSeat + "_", false);
                            } catch (Throwable ex) {
                                GameCore.logDebug("G_Tn23", ex.getMessage());
                            }
                        }

                    }.start();
                    return true;
            }
        } catch (Throwable ex) {
            GameCore.logDebug("G_Tn", ex.getMessage());
        }
        return false;
    }

    /* Starts a new game from a code of game type, round mode,
    first attacker and the shuffled deck as two-digit indexes. */

    public void loadGame (String gameCode) {
        try {
            // The fields are game type, round mode, first attacker seat and deck. parseInt throws
            // on a non-numeric field, and the outer catch reports it.
            String[] args = gameCode.split("_");
            if (args.length < 4) {
                GameCore.reportException("G_NG1", "da_" + gameCode);
                return;
            }
            GameCore.gameType = Integer.parseInt(args[0]);
            GameCore.teamPlay = Integer.parseInt(args[1]);
            GameCore.leadSeat = Integer.parseInt(args[2]);
            // gameType, teamPlay and leadSeat are already overwritten here, but the zones and
            // flags are not yet reset when this check fails.
            if (args[3].length() < 72) {
                GameCore.reportException("G_NG2", "de_" + args[3]);
                return;
            }
            // Reset game state and card positions //
            GameCore.loserSeat = 0;
            GameCore.attackerSeat = 0;
            GameCore.defenderSeat = 0;
            GameCore.takerSeat = 0;
            // busy true with paused false means play is on, but touches wait until startNextRound
            // clears busy.
            busy = true;
            paused = false;
            myTurn = false;
            finalExchange = false;
            // Zones are cleared and card views reset before the deck is rebuilt, so no card stays
            // in a hand or table zone from the last game.
            GameCore.tablePile.clear();
            GameCore.deckPile.clear();
            resetCardPositions();
            GameCore.player1.clear();
            GameCore.player2.clear();
            GameCore.player3.clear();
            GameCore.player4.clear();
            int i = 0;
            // Each pass reads two decimal digits as an index into GameCore.cardSet, so "0712" adds
            // cards[7] and then cards[12]. The begin index is taken before i += 2 runs, so the
            // calls are substring(0, 2), substring(2, 4) and so on. The loop stops after 36 cards
            // and ignores anything past 72 characters. A non-digit pair throws
            // NumberFormatException, which the outer catch reports, leaving the deck partly
            // filled.
            while (i < 72) {
                // Add cards to the deck in shuffled order //
                GameCore.deckPile.
                        add(GameCore.cardSet[Integer.parseInt(args[3].substring(i, i += 2))]);
            }
            if (i != 72) {
                GameCore.reportException("G_NG3", "i_" + i + "_arr_" + gameCode);
                return;
            }
            new Handler(getContext().getMainLooper()).post(new Runnable() {

                public void run() {
                    try {
                        // Restack deck card views in deck order //
                        for (int i = 35; i >= 0; i--) {
                            // Walking from the last entry to the first leaves entry 0, the next
                            // card dealToHand takes, drawn on top and entry 35 at the bottom. The
                            // loop assumes exactly 36 deck entries.
                            bringChildToFront(GameCore.deckPile.getEntry(i));
                        }
                        requestLayout();
                    } catch (Throwable ex) {
                        GameCore.reportException("G_NG4", ex.getMessage());
                    }
                }

            });
            // The bottom deck card sets the trump suit and is shown face up //
            int deckCount = GameCore.deckPile.getCount();
            // The last entry lands exactly on the pile point in arrangeCards and layoutCards and
            // is the last card dealToHand gives out.
            TileView trump = GameCore.deckPile.getEntry(deckCount - 1);
            if (trump != null) {
                GameCore.trumpSuit = HandAnalyzer.getSuit(trump.cardIndex);
                trump.setFaceUp(true);
            }
            // This runs 1000 ms later on the main looper, after the restacking posted above.
            // refillHands(true) plays the deck sound and starts the deal.
            new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {

                public void run() {
                    try {
                        layoutCards();
                        refillHands(true);
                        // Show the game mode //
                        String str = "";
                        // teamPlay 1 and gameType 1 select the alternative texts for round mode
                        // and game type.
                        if (GameCore.teamPlay == 1) {
                            str += LocalizedStrings.getText(19);
                        } else {
                            str += LocalizedStrings.getText(18);
                        }
                        str += "\r\n";
                        if (GameCore.gameType == 1) {
                            str += LocalizedStrings.getText(17);
                        } else {
                            str += LocalizedStrings.getText(16);
                        }
                        Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
                    } catch (Throwable ex) {
                        GameCore.reportException("G_NG5", ex.getMessage());
                    }
                }

            }, 1000);
        } catch (Throwable ex) {
            GameCore.reportException("G_NG", ex.getMessage());
        }
    }

    /* Puts every card back face down, unscaled and unrotated at the deck position. */

    private void resetCardPositions () {
        // The first exception stops the loop, and later cards keep their old state.
        for (int i = 0; i < 36; i++) try {
            if (GameCore.cardSet[i] == null) {
                continue;
            }
            // Every card returns to the pile point face down, flat, unscaled and fully opaque,
            // clearing the fade, tilt and zoom of the last game.
            GameCore.cardSet[i].setX(getDealX());
            GameCore.cardSet[i].setY(getDealY());
            GameCore.cardSet[i].setScaleX(1.0f);
            GameCore.cardSet[i].setScaleY(1.0f);
            GameCore.cardSet[i].setRotationX(0);
            GameCore.cardSet[i].setRotationY(0);
            GameCore.cardSet[i].setRotation(0);
            GameCore.cardSet[i].setFaceUp(false);
            GameCore.cardSet[i].setAlpha(1.0f);
            GameCore.cardSet[i].setSeat(0);

        } catch (Throwable ex) {
            GameCore.reportException("G_RC", ex.getMessage());
            break;
        }
    }

    public void onIdle () {
    }

    /* Ends a defended round: plays the reaction sound, turns
    the table cards over, fades them out and deals new cards. */

    protected void discardTable (final int who) {
        try {
            if (paused) {
                return;
            }
            // This needs 1 to 12 table cards; otherwise the problem is reported and nothing
            // happens.
            int tc = GameCore.tablePile.getCount();
            if (tc < 1 || tc > 12) {
                GameCore.reportException("G_Ot1", "f_" + GameCore.leadSeat + "_M_" +
                        GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_T_" + tc);
                return;
            }
            myTurn = false;
            moveGateOpen = false;

            new Thread() {

                public void run() {

                    try {
                        Thread.sleep(GameCore.animationDelay);
                    } catch (Throwable ex) {
                        // Ignore sleep exception.
                    }
                    try {
                        foldHand(GameCore.attackerSeat);
                        // The defend sound plays only when the passing seat is another device's
                        // seat and both it and the defender still hold cards, with 300 ms before
                        // and 500 ms after the sound.
                        if (who != GameCore.localSeat) {
                            HandLayout a = GameCore.getZone(who);
                            if (a != null && a.getCount() > 0) {
                                HandLayout d = GameCore.getZone(GameCore.defenderSeat);
                                if (d != null && d.getCount() > 0) {
                                    try {
                                        Thread.sleep(300);
                                    } catch (Throwable ex) {
                                        // Ignore sleep exception.
                                    }
                                    ((MainActivity) getContext()).playDefendSound(GameCore.isMale(who));
                                    try {
                                        Thread.sleep(500);
                                    } catch (Throwable ex) {
                                        // Ignore sleep exception.
                                    }
                                }
                            }
                        }
                        try {
                            Thread.sleep(GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }

                        // After the pause the cards flip in two stages (2 × animationDelay), then fade
                        // over 2 × animationDelay, then the deal starts. The sleeps match these
                        // durations, so each stage starts after the one before.
                        flipTableCards();
                        try {
                            Thread.sleep(2 * GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }

                        new Handler(getContext().getMainLooper()).post(new Runnable() {

                            public void run() {
                                try {

                                    AnimatorSet set = new AnimatorSet();
                                    // Faded cards keep alpha 0 until resetCardPositions restores
                                    // it for the next game.
                                    set.setDuration(GameCore.animationDelay * 2);
                                    // Fade out each card on the table //
                                    for (int i = 0; i < 12; i++) {
                                        TileView card = GameCore.tablePile.getEntry(i);
                                        if (card == null) {
                                            continue;
                                        }
                                        try {
                                            ObjectAnimator animation = ObjectAnimator.ofFloat(card,
                                                    "alpha", 1.0f, 0.0f);
                                            set.play(animation);
                                        } catch (Throwable ex) {
                                            // Without an animator the card is hidden at once.
                                            card.setVisibility(INVISIBLE);
                                        }
                                    }
                                    set.start();

                                } catch (Throwable ex) {
                                    GameCore.reportException("G_Ot2", ex.getMessage());
                                }
                            }

                        });
                        try {
                            Thread.sleep(2 * GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                        // This ends the round and deals; the table zone is cleared there.
                        refillHands(false);

                    } catch (Throwable ex) {
                        GameCore.reportException("G_Ot4", ex.getMessage());
                    }
                }

            }.start();

        } catch (Throwable ex) {
            GameCore.reportException("G_Ot", ex.getMessage());
        }
    }

    /* Animates a card to a new position, angle and tilt,
    zooming it in or out as requested. */

    protected void moveCard (final TileView card, final float x, final float y,
                             final float fromAngle, final float toAngle, final boolean zoom,
                             final float fromTilt, final float toTilt) {
        // This is posted to the main looper so worker threads can call it. The card is raised
        // above the other views first so it flies over them.
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            public void run() {
                try {
                    if (card == null) {
                        GameCore.reportException("G_MC1", "c_null");
                        return;
                    }
                    bringChildToFront(card);
                    requestLayout();
                    if (zoom) {
                        // Zooming to 1.7 starts only from an unscaled card, and zooming back only
                        // from a scaled one, so repeated calls do not restart the scaling. Callers
                        // zoom exactly when the card goes to this device's seat.
                        if (card.getScaleX() == 1.0f || card.getScaleY() == 1.0f) {
                            AnimatorSet set = new AnimatorSet();
                            set.setDuration(GameCore.animationDelay);
                            set.playTogether(ObjectAnimator.ofFloat(card, "scaleX", 1.0f, 1.7f),
                                    ObjectAnimator.ofFloat(card, "scaleY", 1.0f, 1.7f));
                            set.start();
                        }
                    } else if (card.getScaleX() != 1.0f || card.getScaleY() != 1.0f) {
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(GameCore.animationDelay);
                        set.playTogether(ObjectAnimator.ofFloat(card, "scaleX", 1.7f, 1.0f),
                                ObjectAnimator.ofFloat(card, "scaleY", 1.7f, 1.0f));
                        set.start();
                    }
                    AnimatorSet moveSet = new AnimatorSet();
                    moveSet.setDuration(GameCore.animationDelay);
                    // Position, angle and tilt animate together over animationDelay, starting from the
                    // card's current X and Y.
                    moveSet.playTogether(ObjectAnimator.ofFloat(card, "X", card.getX(), x),
                            ObjectAnimator.ofFloat(card, "Y", card.getY(), y),
                            ObjectAnimator.ofFloat(card, "rotation", fromAngle, toAngle),
                            ObjectAnimator.ofFloat(card, "rotationX", fromTilt, toTilt));
                    moveSet.start();
                } catch (Throwable ex) {
                    GameCore.reportException("G_MC", ex.getMessage());
                    // The fallback jumps to the end state, so a failed animation still leaves the
                    // card where the game state puts it.
                    if (card != null) {
                        // Apply the final state without animation //
                        card.setX(x);
                        card.setY(y);
                        card.setRotation(toAngle);
                        card.setRotationX(toTilt);
                        try {
                            if (zoom) {
                                card.setScaleX(1.7f);
                                card.setScaleY(1.7f);
                            } else {
                                card.setScaleX(1.0f);
                                card.setScaleY(1.0f);
                            }
                        } catch (Throwable ex2) {
                            // Ignore scale exception.
                        }
                    }
                }
            }

        });
    }

    /* Displays the score card. */

    public void showScoreCard (boolean connectedGames) {
        try {
            if (scoreDialog == null) {
                scoreDialog = new ScoreCard(connectedGames);
                ((MainActivity) getContext()).playRawSound(R.raw.rotation);
                scoreDialog.slide(true);
            }
        } catch (Throwable ex) {
            GameCore.logDebug("G_St", ex.getMessage());
        }
    }

    /* Displays a message dialog on the UI thread. */

    public void showMessageDialog (final boolean won, final String text) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            public void run() {
                try {
                    if (messageDialog == null) {
                        messageDialog = new InfoDialog(won, text);
                        messageDialog.slide(true);
                        ((MainActivity) getContext()).playRawSound(R.raw.ding);
                    }
                } catch (Throwable ex) {
                    GameCore.logDebug("G_Ch4", ex.getMessage());
                }
            }

        });
    }

    /* Moves a card from a hand to a table slot (the first free
    one for a negative index) and waits until it is on the table. */

    protected boolean placeCard (int whereSeat,
                                 TileView card, int index) {
        try {
            // Seats outside 1 to 4, a null card, an index outside -1 to 11 and a full table are
            // each reported and rejected.
            if (whereSeat < 1 || whereSeat > 4) {
                GameCore.reportException("G_TT", "who_" + whereSeat);
                return false;
            }
            if (card == null) {
                GameCore.reportException("G_TT", "c_null");
                return false;
            }
            if (index < -1 || index > 11) {
                GameCore.reportException("G_TT", "ind_" + index);
                return false;
            }
            int tc = GameCore.tablePile.getCount();
            if (tc >= 12) {
                GameCore.reportException("G_TT", "cntT_" + tc);
                return false;
            }
            HandLayout h = GameCore.getZone(whereSeat);
            if (h == null) {
                GameCore.reportException("G_TT", "h_null");
                return false;
            }
            // Start angle depends on the seat orientation //
            float startAngle = card.getRotation();
            // The start angle adds 180° for seats 1 and 3 and 90° for seats 2 and 4 to the card's
            // current rotation.
            switch (whereSeat) {
                case 1:
                case 3:
                    startAngle += 180.0f;
                    break;
                case 2:
                case 4:
                    startAngle += 90.0f;
                    break;
            }
            // Random tilt: attack cards lean left, defending cards lean right //
            float endAngle;
            // An even count means this card opens a new pair and gets a tilt in (-12°, 0]. A card
            // covering another gets [0°, 12°).
            if (tc % 2 == 0) {
                endAngle = (float) (Math.random() * 12.0 * -1.0);
            } else {
                endAngle = (float) (Math.random() * 12.0);
            }
            int slotIndex = index;
            // -1 takes the lowest empty slot. With none free, slotIndex stays -1 and the move is
            // rejected.
            if (index < 0) {
                for (int i = 0; i < 12; i++) {
                    if (GameCore.tablePile.getEntry(i) == null) {
                        slotIndex = i;
                        break;
                    }
                }
            }
            if (slotIndex < 0) {
                GameCore.reportException("G_TT5", "ind2_" + slotIndex);
                return false;
            }
            card.setFaceUp(true);
            h.removeCard(card);
            GameCore.tablePile.setEntry(card, slotIndex);
            ((MainActivity) getContext()).playRawSound(R.raw.flip);
            // Tilt goes from 0 to cardTilt, so table cards match the pile's tilt.
            moveCard(card, slotPositions[slotIndex].x,
                    slotPositions[slotIndex].y, startAngle, endAngle, false,
                    0.0f, GameCore.cardTilt);
            bringDialogsToFront();
            // This can sleep the calling thread for up to 30 × 500 ms = 15 s until the table count
            // grows past tc.
            for (int i = 0; i < 30; i++) {
                if (GameCore.tablePile.getCount() > tc) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Throwable ex) {
                    // Ignore sleep exception.
                }
            }
            // The result is false when the card never appeared on the table.
            int tc2 = GameCore.tablePile.getCount();
            if (tc2 <= tc) {
                GameCore.reportMemory("G_TT2", "f_" + GameCore.leadSeat + "_M_" +
                        GameCore.attackerSeat + "_A_" + GameCore.defenderSeat
                        + "_cnt1_" + tc + "_cnt2_" + tc2);
                return false;
            }
            return true;

        } catch (Throwable ex) {
            GameCore.reportException("G_TT", ex.getMessage());
        }
        return false;
    }

    /* Checks whether the attacker may lay down a card; may also
    flag the end of the game's final round. */

    protected boolean canAttack (TileView card) {
        try {
            if (paused) {
                return false;
            }
            // Attack is only possible with an even number of table cards //
            int tc = GameCore.tablePile.getCount();
            // An attack card may be laid only when every table card is covered, that is, an even
            // count. The count must also be at most 10, so the cover still fits in the 12 slots.
            if (tc >= 12 || tc % 2 != 0) {
                GameCore.reportException("G_M1", "f_" + GameCore.leadSeat + "_M_" +
                        GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_T_" + tc);
                return false;
            }
            if (GameCore.attackerSeat < 1 || GameCore.attackerSeat > 4) {
                GameCore.reportException("G_M2", "f_" + GameCore.leadSeat + "_M_" +
                        GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return false;
            }
            // myTurn records whether this device's seat is the one adding cards. The checks below
            // only decide whether the game can go on.
            myTurn = GameCore.localSeat == GameCore.attackerSeat;
            int deckCount = GameCore.deckPile.getCount();
            // While the deck or the table still holds cards the game continues. The rest of this
            // method matters only with an empty deck and a clear table.
            if (deckCount > 0) {
                return true;
            }
            if (GameCore.tablePile.getCount() > 0) {
                return true;
            }
            // In a team game, after the round's attacker has handed over to its partner, the
            // round's attacker still holding cards keeps the game going.
            if (GameCore.leadSeat != GameCore.attackerSeat && GameCore.teamPlay > 0) {
                boolean roundAttackerHasCards = false;
                switch (GameCore.leadSeat) {
                    case 1:
                        if (GameCore.player1.getCount() > 0) {
                            roundAttackerHasCards = true;
                        }
                        break;
                    case 2:
                        if (GameCore.player2.getCount() > 0) {
                            roundAttackerHasCards = true;
                        }
                        break;
                    case 3:
                        if (GameCore.player3.getCount() > 0) {
                            roundAttackerHasCards = true;
                        }
                        break;
                    case 4:
                        if (GameCore.player4.getCount() > 0) {
                            roundAttackerHasCards = true;
                        }
                        break;
                }
                if (roundAttackerHasCards) {
                    return true;
                }
            }
            // In an open game, any seat other than attacker and defender that still holds cards
            // keeps the game going.
            if (GameCore.teamPlay == 0) {
                if (GameCore.player1.getCount() > 0 &&
                        1 != GameCore.attackerSeat
                        && 1 != GameCore.defenderSeat) {
                    return true;
                }
                if (GameCore.player2.getCount() > 0 &&
                        2 != GameCore.attackerSeat
                        && 2 != GameCore.defenderSeat) {
                    return true;
                }
                if (GameCore.player3.getCount() > 0 &&
                        3 != GameCore.attackerSeat
                        && 3 != GameCore.defenderSeat) {
                    return true;
                }
                if (GameCore.player4.getCount() > 0 &&
                        4 != GameCore.attackerSeat
                        && 4 != GameCore.defenderSeat) {
                    return true;
                }
            } else {
                // In a team game, the current attacker's partner still holding cards keeps the
                // game going.
                switch (GameCore.attackerSeat) {
                    case 1:
                        if (GameCore.player3.getCount() > 0) {
                            return true;
                        }
                        break;
                    case 2:
                        if (GameCore.player4.getCount() > 0) {
                            return true;
                        }
                        break;
                    case 3:
                        if (GameCore.player1.getCount() > 0) {
                            return true;
                        }
                        break;
                    case 4:
                        if (GameCore.player2.getCount() > 0) {
                            return true;
                        }
                        break;
                }
            }
            // Last duel: check whether all attacker cards match the defender's level //
            HandLayout h1 = GameCore.getZone(GameCore.defenderSeat);
            // Only a one-on-one ending is left here. A missing hand is logged and treated as the
            // game going on.
            if (h1 == null) {
                GameCore.logDebug("G_M", "a_null");
                return true;
            }
            // The defender hand's level is compared with card ranks; takePenalty raises it.
            int v1 = h1.epauletCount;
            HandLayout h2 = GameCore.getZone(GameCore.attackerSeat);
            if (h2 == null) {
                GameCore.logDebug("G_M", "f_null");
                return true;
            }
            int c2 = h2.getCount();
            // With three or more cards the attacker can go on, and the game continues.
            if (c2 > 2) {
                return true;
            }
            // Every attacker card must match the defender's level. An empty attacker hand skips
            // the loop and counts as matching.
            for (int i = 0; i < c2; i++) {
                TileView c = h2.getCard(i);
                if (c == null) {
                    GameCore.logDebug("G_M", "c_null");
                    return true;
                }
                int v2 = HandAnalyzer.getRank(c.cardIndex);
                if (v1 != v2) {
                    return true;
                }
            }
            // cardsToAdd 5 and finalExchange mark the final exchange. From here on, onTouchEvent
            // no longer calls advanceTurn on a short swipe.
            GameCore.cardsToAdd = 5;
            finalExchange = true;
            return true;

        } catch (Throwable ex) {
            GameCore.reportException("G_Mo", ex.getMessage());
        }
        return false;
    }

    /* Checks whether the defender may place a card with fewer than eight table cards. */

    protected boolean canCoverSlot (TileView card, int index) {
        try {
            if (paused) {
                return false;
            }
            int tc = GameCore.tablePile.getCount();
            // The defender may stack only with 1 to 7 cards on the table.
            if (tc < 1 || tc >= 8) {
                GameCore.reportException("G_AP1", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_T_" + tc);
                return false;
            }
            if (GameCore.defenderSeat < 1 || GameCore.defenderSeat > 4) {
                GameCore.reportException("G_AP2", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return false;
            }
            myTurn = GameCore.localSeat == GameCore.defenderSeat;
            return true;

        } catch (Throwable ex) {
            GameCore.reportException("G_Ap", ex.getMessage());
        }
        return false;
    }

    /* Deals the top deck card to the given seat if that seat holds fewer than six cards. */

    protected void dealToHand (int who) {

        try {
            if (who < 1 || who > 4) {
                GameCore.reportException("g_Gc", "who_" + who);
                return;
            }
            if (GameCore.deckPile.getCount() == 0) {
                return;
            }
            float x, y, startAngle, endAngle;
            // dx is the spacing per card, cardWidth / 6 in integer steps; cardWidth 150 gives 25.
            float dx = GameCore.cardWidth / 6;
            startAngle = 180.0f;
            switch (who) {
                case 1:
                    if (!GameCore.player1.active) {
                        return;
                    }
                    if (GameCore.player1.getCount() >= 6) {
                        return;
                    }
                    // Seats 1 and 3 land centred, shifted by (count - 1) × dx. With a 1080 screen,
                    // cardWidth 150 and two cards held, x = 465 + 25 = 490; an empty hand gives
                    // 440.
                    x = (int) ((GameCore.screenWidth -
                            GameCore.cardWidth) / 2 + (GameCore.player1.getCount() - 1) * dx);
                    y = GameCore.player1.y;
                    startAngle = -180.0f;
                    endAngle = 0.0f;
                    break;
                case 2:
                    if (!GameCore.player2.active) {
                        return;
                    }
                    if (GameCore.player2.getCount() >= 6) {
                        return;
                    }
                    // Seats 2 and 4 land at their hand's x plus rotatedCardShift and step downward from
                    // the vertical centre.
                    x = GameCore.player2.x + GameCore.rotatedCardShift;
                    y = (int) ((GameCore.screenHeight - GameCore.cardWidth) / 2 - GameCore.rotatedCardShift
                            + (GameCore.player2.getCount() - 1) * dx);
                    endAngle = -90.0f;
                    break;
                case 3:
                    if (!GameCore.player3.active) {
                        return;
                    }
                    if (GameCore.player3.getCount() >= 6) {
                        return;
                    }
                    x = (int) ((GameCore.screenWidth -
                            GameCore.cardWidth) / 2 + (GameCore.player3.getCount() - 1) * dx);
                    y = GameCore.player3.y;
                    startAngle = -180.0f;
                    endAngle = 0.0f;
                    break;
                case 4:
                    if (!GameCore.player4.active) {
                        return;
                    }
                    if (GameCore.player4.getCount() >= 6) {
                        return;
                    }
                    x = GameCore.player4.x + GameCore.rotatedCardShift;
                    y = (int) ((GameCore.screenHeight - GameCore.cardWidth) / 2 - GameCore.rotatedCardShift
                            + (GameCore.player4.getCount() - 1) * dx);
                    endAngle = -90.0f;
                    break;
                default:
                    return;
            }
            // Take the top card and fly it to the hand //
            TileView card = GameCore.deckPile.getEntry(0);
            // Entry 0 is the card on top of the pile.
            if (card == null) {
                return;
            }
            GameCore.deckPile.remove(card);
            // Drawing the last card, the face-up trump, turns it face down; startNextRound turns this
            // device's own cards up again.
            if (GameCore.deckPile.getCount() == 0) {
                card.setFaceUp(false);
            }
            HandLayout hand = GameCore.getZone(who);
            if (hand != null) {
                hand.addCard(card);
            }
            // Tilt goes from cardTilt to 0 so hand cards lie flat; zoom applies only for this
            // device's seat.
            moveCard(card, x, y, startAngle, endAngle, GameCore.localSeat == who, GameCore.cardTilt, 0.0f);

        } catch (Throwable ex) {
            GameCore.reportException("g_Gc", ex.getMessage());
        }
    }

    /* Displays the audio chat dialog on the UI thread. */

    public void showChatDialog (final boolean talk) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            public void run() {
                try {
                    // This uses the optionsDialog field, so it does not open while the main menu
                    // is open, and the other way round.
                    if (optionsDialog == null) {
                        optionsDialog = new AudioChatView(talk);
                        optionsDialog.slide(true);
                    }
                } catch (Throwable ex) {
                    GameCore.logDebug("G_Ch4", ex.getMessage());
                }
            }

        });
    }

    /**
     * This closes at most the topmost dialog.
     */
    public boolean dismissTopDialog () {
        return closeTopDialog();
    }

    /* Checks whether the defender may place a card on the table. */

    protected boolean canDefend (TileView card) {
        try {
            if (paused) {
                return false;
            }
            int tc = GameCore.tablePile.getCount();
            // The defender may add while 1 to 11 cards lie on the table.
            if (tc < 1 || tc >= 12) {
                GameCore.reportException("G_An1", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_T_" + tc);
                return false;
            }
            if (GameCore.defenderSeat < 1 || GameCore.defenderSeat > 4) {
                GameCore.reportException("G_An2", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return false;
            }
            myTurn = GameCore.localSeat == GameCore.defenderSeat;
            return true;

        } catch (Throwable ex) {
            GameCore.reportException("G_An", ex.getMessage());
        }
        return false;
    }

    /* Positions the deck, computes the table slot grid for
    the current orientation and places the avatar panels. */

    protected void layoutCards () {

        try {
            // This reads pileAtCentre, so a layout during the deal puts the pile at the centre and
            // otherwise at the home corner.
            float pileX = getDealX(), pileY = getDealY();
            float dx, dy;
            final int n = GameCore.deckPile.getCount();
            for (int i = 0; i < n; i++) {
                TileView card = GameCore.deckPile.getEntry(i);
                if (card == null) {
                    GameCore.logDebug("G_Or", "c_null");
                    continue;
                }
                // This is the same stepped stacking as arrangeCards, applied at once without
                // animation.
                dx = (float) (pileX - GameCore.unitSize * 0.7 + GameCore.uiScale * 1.0f * (i / 3));
                dy = (float) (pileY - GameCore.unitSize * 0.4 + GameCore.uiScale * 2.0f * (i / 3));
                if (i == n - 1) {
                    dx = pileX;
                    dy = pileY;
                }
                card.setX(dx);
                card.setY(dy);
                // Pile cards carry the cardTilt tilt; hand cards are flattened by dealToHand and
                // moveTableToDefender.
                card.setRotationX(GameCore.cardTilt);
            }

            // Set up grid for device orientation //

            float x = GameCore.screenWidth / 2;
            // The grid origin is the horizontal centre, half a unitSize above the vertical centre.
            float y = GameCore.screenHeight / 2 - GameCore.unitSize / 2;
            // Each pair is an even slot plus the odd slot after it, shifted sz right and down so
            // the covering card leaves the covered one visible. unitSize is an int, so sz is
            // whole: 60 gives 20 and 64 gives 21. Rebuilding slotPositions here also replaces the
            // diagonal slots takeTableCards writes after a take.
            if (GameCore.screenWidth < GameCore.screenHeight) {
                // Portrait: three rows of two slot pairs //
                float sx = GameCore.cardWidth + GameCore.unitSize / 2;
                float sy = GameCore.cardHeight + GameCore.unitSize / 2;
                float sz = GameCore.unitSize / 3;
                // dv is the gap between rows and columns: the spare width split three ways or the
                // spare height four ways, whichever is smaller, capped at unitSize / 2. For a 1080
                // x 1920 view with 150 x 210 cards and unitSize 60, sx is 180 and sy is 240. Width
                // gives 550 / 3 ≈ 183 and height gives 890 / 4 ≈ 222, so dv is capped at 30. A
                // negative dv makes slots overlap.
                float dv = Math.min((GameCore.tableRight - (GameCore.tableLeft
                                + GameCore.unitSize / 2 + sx * 2.0f)) / 3.0f,
                        (GameCore.tableBottom - (GameCore.tableTop
                                + GameCore.unitSize / 2 + 3.0f * sy)) / 4.0f);
                if (dv > GameCore.unitSize / 2) {
                    dv = GameCore.unitSize / 2;
                }
                float left = x - (sx + dv / 2.0f);
                float right = x + dv / 2.0f;
                float middle = y - sy / 2.0f;
                // In portrait, slots 0 to 3 form the middle row, 4 to 7 the row above and 8 to 11
                // the row below. In each row the even slots 0, 4 and 8 sit left of centre and 2, 6
                // and 10 right of centre.
                slotPositions[0].set(left, middle);
                slotPositions[1].set(slotPositions[0].x + sz,
                        slotPositions[0].y + sz);
                slotPositions[2].set(right, middle);
                slotPositions[3].set(slotPositions[2].x + sz,
                        slotPositions[2].y + sz);
                float top = (float) (y - (sy * 1.5 + dv));
                slotPositions[4].set(left, top);
                slotPositions[5].set(slotPositions[4].x + sz,
                        slotPositions[4].y + sz);
                slotPositions[6].set(right, top);
                slotPositions[7].set(slotPositions[6].x + sz,
                        slotPositions[6].y + sz);
                float bottom = y + (sy / 2.0f + dv);
                slotPositions[8].set(left, bottom);
                slotPositions[9].set(slotPositions[8].x + sz,
                        slotPositions[8].y + sz);
                slotPositions[10].set(right, bottom);
                slotPositions[11].set(slotPositions[10].x + sz,
                        slotPositions[10].y + sz);
            } else {
                // Landscape: one row of six slot pairs //
                float sx = GameCore.cardWidth + GameCore.unitSize / 2;
                float sy = GameCore.cardHeight + GameCore.unitSize / 2;
                float sz = GameCore.unitSize / 3;
                // For a 1920 x 1080 view with 150 x 210 cards and unitSize 60, tableLeft is 70,
                // tableRight 1850 and sx 180. That gives dh = (1850 - 1180) / 7 ≈ 95.7, which is
                // capped at 30.
                float dh = (GameCore.tableRight - (GameCore.tableLeft
                        + GameCore.unitSize / 2 + 6.0F * sx)) / 7.0F;
                if (dh > GameCore.unitSize / 2) {
                    dh = GameCore.unitSize / 2;
                }
                // In landscape, pairs fill from the centre outwards, alternating sides: 0 left of
                // centre, 2 right, then 4 and 6, then 8 and 10 at the outer ends. All of them sit
                // 0.8 * sy above the grid origin.
                slotPositions[0].set(x - (sx + dh / 2.0F),
                        y - (float) (0.8 * sy));
                slotPositions[1].set(slotPositions[0].x + sz,
                        slotPositions[0].y + sz);
                slotPositions[2].set(dh / 2.0F + x,
                        y - (float) (0.8 * sy));
                slotPositions[3].set(slotPositions[2].x + sz,
                        slotPositions[2].y + sz);

                float sx2 = (float) (x - (2.0F * sx + 1.5 * dh));
                slotPositions[4].set(sx2,
                        y - (float) (0.8 * sy));
                slotPositions[5].set(slotPositions[4].x + sz,
                        slotPositions[4].y + sz);
                slotPositions[6].set((float) (sx + 1.5 * dh + x),
                        y - (float) (0.8 * sy));
                slotPositions[7].set(slotPositions[6].x + sz,
                        slotPositions[6].y + sz);
                slotPositions[8].set((float) (x - (3.0F * sx + 2.5 * dh)),
                        y - (float) (0.8 * sy));
                slotPositions[9].set(slotPositions[8].x + sz,
                        slotPositions[8].y + sz);
                slotPositions[10].set((float) (x + (2.0F * sx + 2.5 * dh)),
                        y - (float) (0.8 * sy));
                slotPositions[11].set(slotPositions[10].x + sz,
                        slotPositions[10].y + sz);
            }
            // Move each table card to its slot //

            for (int i = 0; i < 12; i++) {

                // Table cards jump straight to the current slot positions.
                TileView card = GameCore.tablePile.getEntry(i);
                if (card == null) {
                    continue;
                }
                card.setX(slotPositions[i].x);
                card.setY(slotPositions[i].y);
            }
            // Seat fans and avatar panels are refreshed here only when localSeat is 1. Any other
            // value returns before them and before bringDialogsToFront.
            if (GameCore.localSeat != 1) {
                return;
            }
            if (GameCore.player1.active) {
                GameCore.player1.setFanned(GameCore.player1.fanned);
                if (bottomPanel != null) {
                    // Panel positions by seat are 1 bottom, 2 left, 3 top and 4 right, the same
                    // mapping updateTrumpIcons uses.
                    bottomPanel.setX(GameCore.screenWidth / 2 - GameCore.baseTextSize * 2);
                    bottomPanel.setY(GameCore.tableBottom - GameCore.baseTextSize / 2 - GameCore.photoSize);
                }
            }
            if (GameCore.player2.active) {
                GameCore.player2.setFanned(GameCore.player2.fanned);
                if (leftPanel != null) {
                    leftPanel.setX(GameCore.tableLeft + GameCore.baseTextSize / 2 + GameCore.photoSize);
                    leftPanel.setY(GameCore.screenHeight / 2 - GameCore.photoSize);
                }
            }
            if (GameCore.player3.active) {
                GameCore.player3.setFanned(GameCore.player3.fanned);
                if (topPanel != null) {
                    topPanel.setX(GameCore.screenWidth / 2 - GameCore.photoSize);
                    topPanel.setY(GameCore.tableTop + GameCore.baseTextSize / 2);
                }
            }
            if (GameCore.player4.active) {
                GameCore.player4.setFanned(GameCore.player4.fanned);
                if (rightPanel != null) {
                    rightPanel.setX(GameCore.tableRight - GameCore.baseTextSize / 2 - GameCore.photoSize);
                    rightPanel.setY(GameCore.screenHeight / 2 + GameCore.photoSize);
                }
            }
            bringDialogsToFront();

        } catch (Throwable ex) {
            GameCore.reportException("G_Or", ex.getMessage());
        }
    }

    /* Displays one of the game setup dialogs selected by its number. */

    public void showStartDialog (final int which) {
        // This shares startDialog with showAboutPanel, so nothing opens while either is shown.
        if (startDialog != null) {
            return;
        }
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            public void run() {
                try {
                    // The game pauses even when which is not 12 to 15 and no dialog opens.
                    paused = true;
                    switch (which) {
                        case 12:
                            startDialog = new GameView();
                            break;
                        case 13:
                            startDialog = new FenleliaView();
                            break;
                        case 14:
                            startDialog = new LobbyView();
                            break;
                        case 15:
                            startDialog = new LobbyView2();
                            break;
                    }
                    if (startDialog != null) {
                        startDialog.slide(true);
                    }
                } catch (Throwable ex) {
                    GameCore.logDebug("G_J", ex.getMessage());
                }
            }

        });
    }

    /* Checks whether the attacker may add a card to the table. */

    protected boolean canThrowIn (TileView card) {
        try {
            if (paused) {
                return false;
            }
            int tc = GameCore.tablePile.getCount();
            // There is no even-count check here, so an attacker may add while a card is still
            // uncovered, as long as fewer than 12 cards lie on the table.
            if (tc >= 12) {
                GameCore.reportException("G_Ad1", "f_" + GameCore.leadSeat
                        + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat +
                        "_T_" + tc);
                return false;
            }
            if (GameCore.attackerSeat < 1 || GameCore.attackerSeat > 4) {
                GameCore.reportException("G_Ad2", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return false;
            }
            myTurn = GameCore.localSeat == GameCore.attackerSeat;
            return true;

        } catch (Throwable ex) {
            GameCore.reportException("G_Ad", ex.getMessage());
        }
        return false;
    }

    /* Returns the first free even slot among 2, 4 and 6, or -1. */

    protected int findTransferSlot (TileView card) {
        try {
            if (paused) {
                return -1;
            }
            int tc = GameCore.tablePile.getCount();
            // This needs 1 to 3 table cards. The loop checks slots 2, 4 and 6, the first slots of
            // the second to fourth pairs, and returns -1 when all are taken.
            if (tc < 1 || tc >= 4) {
                GameCore.reportException("G_Pe1", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_T_" + tc);
                return -1;
            }
            if (GameCore.defenderSeat < 1 || GameCore.defenderSeat > 4) {
                GameCore.reportException("G_Pe2", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return -1;
            }
            for (int i = 2; i < 8; i += 2) {
                TileView ref = GameCore.tablePile.getEntry(i);
                if (ref == null) {
                    return i;
                }
            }
            return -1;

        } catch (Throwable ex) {
            GameCore.reportException("G_Pe", ex.getMessage());
        }
        return -1;
    }

    /* The current attacker passes: hands the attack to the next
    seat, or clears the table once all attackers have passed. */

    protected void passAttack () {
        try {
            if (paused) {
                return;
            }
            if (GameCore.attackerSeat < 1 || GameCore.attackerSeat > 4) {
                GameCore.reportException("G_Nm1", " f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return;
            }
            myTurn = false;
            // passedSeat keeps the seat that passed, for the sound check in discardTable.
            foldHand(GameCore.attackerSeat);
            int passedSeat = GameCore.attackerSeat;
            if (GameCore.teamPlay > 0) {
                // Team game: the partner seat continues //
                switch (GameCore.attackerSeat) {
                    // In a team game the right passes to the partner. When the partner passes it
                    // comes back to leadSeat, which ends the round.
                    case 1:
                        GameCore.attackerSeat = 3;
                        break;
                    case 2:
                        GameCore.attackerSeat = 4;
                        break;
                    case 3:
                        GameCore.attackerSeat = 1;
                        break;
                    case 4:
                        GameCore.attackerSeat = 2;
                        break;
                }
            } else {
                // Next active seat that is not the defender //
                switch (GameCore.attackerSeat) {
                    // In an open game the right moves to the next active seat, skipping the
                    // defender; cards held are not checked. With attacker 1, defender 2 and seats
                    // 1 to 3 active, 1 passes to 3, and when 3 passes the right returns to 1 and
                    // the round ends.
                    case 1:
                        if (GameCore.player2.active &&
                                2 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 2;
                        } else if (GameCore.player3.active &&
                                3 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 3;
                        } else if (GameCore.player4.active &&
                                4 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 4;
                        }
                        break;
                    case 2:
                        if (GameCore.player3.active &&
                                3 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 3;
                        } else if (GameCore.player4.active &&
                                4 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 4;
                        } else if (GameCore.player1.active &&
                                1 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 1;
                        }
                        break;
                    case 3:
                        if (GameCore.player4.active &&
                                4 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 4;
                        } else if (GameCore.player1.active &&
                                1 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 1;
                        } else if (GameCore.player2.active &&
                                2 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 2;
                        }
                        break;
                    case 4:
                        if (GameCore.player1.active &&
                                1 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 1;
                        } else if (GameCore.player2.active &&
                                2 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 2;
                        } else if (GameCore.player3.active &&
                                3 != GameCore.defenderSeat) {
                            GameCore.attackerSeat = 3;
                        }
                        break;
                }
            }
            // Back at the round's attacker means everyone has passed, and the defended cards go
            // off.
            if (GameCore.attackerSeat == GameCore.leadSeat) {
                discardTable(passedSeat);
            } else {
                // Otherwise the next attacker's hand opens, and canAttack recomputes myTurn
                // after the wait.
                new Thread() {

                    public void run() {
                        try {
                            Thread.sleep(GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                        try {
                            updateHandActivity();
                            try {
                                Thread.sleep(2 * GameCore.animationDelay);
                            } catch (Throwable ex) {
                                // Ignore sleep exception.
                            }
                            moveGateOpen = true;
                            canAttack(null);
                        } catch (Throwable ex) {
                            GameCore.reportException("G_Nm2", ex.getMessage());
                        }
                    }

                }.start();
            }
        } catch (Throwable ex) {
            GameCore.reportException("G_Nm", ex.getMessage());
        }
    }

    /* Passes the right to add cards to the next attacker, or
    lets the defender take the table once all have passed. */

    protected void advanceTurn () {

        try {
            if (paused) {
                return;
            }
            if (GameCore.attackerSeat < 1 || GameCore.attackerSeat > 4) {
                GameCore.reportException("G_NAd1", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return;
            }
            // This is used while the defender has taken (cardsToAdd above 0) and attackers may
            // still add cards.
            myTurn = false;
            foldHand(GameCore.attackerSeat);
            if (GameCore.teamPlay > 0) {
                switch (GameCore.attackerSeat) {
                    case 1:
                        GameCore.attackerSeat = 3;
                        break;
                    case 2:
                        GameCore.attackerSeat = 4;
                        break;
                    case 3:
                        GameCore.attackerSeat = 1;
                        break;
                    case 4:
                        GameCore.attackerSeat = 2;
                        break;
                }
            } else {
                // Next active seat, skipping the passed seat and the defender //
                for (int j = 0; j < 4; j++) {
                    // In an open game this steps to the next seat, steps once more if that is the
                    // seat that took (takerSeat) or the defender, and stops at the first active
                    // hand, with at most four tries. With attacker 1, defender 2 taking and seats
                    // 1 to 4 active, the right moves 1 to 3, 3 to 4 and 4 to 1.
                    if (++GameCore.attackerSeat > 4) {
                        GameCore.attackerSeat = 1;
                    }
                    if (GameCore.attackerSeat == GameCore.takerSeat ||
                            GameCore.attackerSeat == GameCore.defenderSeat) {
                        if (++GameCore.attackerSeat > 4) {
                            GameCore.attackerSeat = 1;
                        }
                    }
                    HandLayout h = GameCore.getZone(GameCore.attackerSeat);
                    if (h != null && h.active) {
                        break;
                    }
                }
            }
            // Back at the round's attacker means every seat has passed, and the defender takes the
            // table.
            if (GameCore.attackerSeat == GameCore.leadSeat) {
                moveTableToDefender();
            } else {
                new Thread() {

                    public void run() {
                        try {
                            Thread.sleep(GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                        try {
                            updateHandActivity();
                            try {
                                Thread.sleep(2 * GameCore.animationDelay);
                            } catch (Throwable ex) {
                                // Ignore sleep exception.
                            }
                            moveGateOpen = true;
                            canThrowIn(null);
                        } catch (Throwable ex) {
                            GameCore.reportException("G_NAd2", ex.getMessage());
                        }
                    }

                }.start();
            }
        } catch (Throwable ex) {
            GameCore.reportException("G_NAd", ex.getMessage());
        }
    }

    /* The defender transfers the attack: the defender becomes
    the attacker and a new defender is chosen. */

    protected void swapRoles () {
        try {
            if (paused) {
                return;
            }
            if (GameCore.attackerSeat < 1 || GameCore.attackerSeat > 4) {
                GameCore.reportException("G_NAn1", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return;
            }
            if (GameCore.defenderSeat < 1 || GameCore.defenderSeat > 4) {
                GameCore.reportException("G_NAn2", "f_" + GameCore.leadSeat + "_M_"
                        + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return;
            }
            // The defender becomes the round's attacker. attackerSeat still holds the previous
            // attacker while the new defender is picked.
            GameCore.leadSeat = GameCore.defenderSeat;
            if (GameCore.teamPlay > 0) {
                // Team game: the new defender is taken from the opposing team //
                switch (GameCore.leadSeat) {
                    case 1:
                        // In a team game the new defender comes from the other team, preferring
                        // the seat that was not the previous attacker. For example, if seat 4
                        // attacked and seat 1 transfers, seat 2 defends when it is active with
                        // cards, and seat 4 otherwise.
                        if (4 == GameCore.attackerSeat) {
                            if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                GameCore.defenderSeat = 2;
                            } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                GameCore.defenderSeat = 4;
                            }
                        } else {
                            if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                GameCore.defenderSeat = 4;
                            } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                GameCore.defenderSeat = 2;
                            }
                        }
                        break;
                    case 2:
                        if (1 == GameCore.attackerSeat) {
                            if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                GameCore.defenderSeat = 3;
                            } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                GameCore.defenderSeat = 1;
                            }
                        } else {
                            if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                GameCore.defenderSeat = 1;
                            } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                GameCore.defenderSeat = 3;
                            }
                        }
                        break;
                    case 3:
                        if (2 == GameCore.attackerSeat) {
                            if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                GameCore.defenderSeat = 4;
                            } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                GameCore.defenderSeat = 2;
                            }
                        } else {
                            if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                GameCore.defenderSeat = 2;
                            } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                GameCore.defenderSeat = 4;
                            }
                        }
                        break;
                    case 4:
                        if (3 == GameCore.attackerSeat) {
                            if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                GameCore.defenderSeat = 1;
                            } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                GameCore.defenderSeat = 3;
                            }
                        } else {
                            if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                GameCore.defenderSeat = 3;
                            } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                GameCore.defenderSeat = 1;
                            }
                        }
                        break;
                }
            } else {
                // Next seat holding cards becomes the defender //
                switch (GameCore.leadSeat) {
                    // In an open game the new defender is the next active seat with cards after
                    // the new attacker.
                    case 1:
                        if (GameCore.player2.active &&
                                GameCore.player2.getCount() > 0) {
                            GameCore.defenderSeat = 2;
                        } else if (GameCore.player3.active &&
                                GameCore.player3.getCount() > 0) {
                            GameCore.defenderSeat = 3;
                        } else if (GameCore.player4.active &&
                                GameCore.player4.getCount() > 0) {
                            GameCore.defenderSeat = 4;
                        }
                        break;
                    case 2:
                        if (GameCore.player3.active &&
                                GameCore.player3.getCount() > 0) {
                            GameCore.defenderSeat = 3;
                        } else if (GameCore.player4.active &&
                                GameCore.player4.getCount() > 0) {
                            GameCore.defenderSeat = 4;
                        } else if (GameCore.player1.active &&
                                GameCore.player1.getCount() > 0) {
                            GameCore.defenderSeat = 1;
                        }
                        break;
                    case 3:
                        if (GameCore.player4.active &&
                                GameCore.player4.getCount() > 0) {
                            GameCore.defenderSeat = 4;
                        } else if (GameCore.player1.active &&
                                GameCore.player1.getCount() > 0) {
                            GameCore.defenderSeat = 1;
                        } else if (GameCore.player2.active &&
                                GameCore.player2.getCount() > 0) {
                            GameCore.defenderSeat = 2;
                        }
                        break;
                    case 4:
                        if (GameCore.player1.active &&
                                GameCore.player1.getCount() > 0) {
                            GameCore.defenderSeat = 1;
                        } else if (GameCore.player2.active &&
                                GameCore.player2.getCount() > 0) {
                            GameCore.defenderSeat = 2;
                        } else if (GameCore.player3.active &&
                                GameCore.player3.getCount() > 0) {
                            GameCore.defenderSeat = 3;
                        }
                        break;
                }
            }
            // The new attacker receives the right to add cards, and the trump icon moves to its
            // panel.
            GameCore.attackerSeat = GameCore.leadSeat;
            updateTrumpIcons();

            new Thread() {

                public void run() {
                    try {
                        Thread.sleep(GameCore.animationDelay);
                    } catch (Throwable ex) {
                        // Ignore sleep exception.
                    }
                    try {
                        updateHandActivity();
                        try {
                            Thread.sleep(2 * GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                        // canDefend recomputes myTurn against the new defender.
                        canDefend(null);
                    } catch (Throwable ex) {
                        GameCore.reportException("G_NAn3", ex.getMessage());
                    }
                }

            }.start();

        } catch (Throwable ex) {
            GameCore.reportException("G_NAn", ex.getMessage());
        }
    }

    /* The defender gives up: plays the reaction sounds, computes
    how many more cards may be added and lets the attackers add them,
    or moves the table cards to the defender right away. */

    protected void takeTableCards() {

        try {
            if (paused) {
                return;
            }
            // tc is read now, before the sound pauses, and drives the limit and slot positions
            // below.
            final int tc = GameCore.tablePile.getCount();
            if (tc < 1 || tc >= 12) {
                GameCore.reportException("G_La1", "f_" + GameCore.leadSeat + "_M_" +
                        GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_Tb_" + tc);
                return;
            }
            if (GameCore.defenderSeat < 1 || GameCore.defenderSeat > 4) {
                GameCore.reportException("G_La2", "f_" + GameCore.leadSeat + "_M_" +
                        GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_Tb_" + tc);
                return;
            }
            myTurn = false;
            // takerSeat marks the taking seat, so chooseNextTurn and advanceTurn skip it.
            GameCore.takerSeat = GameCore.defenderSeat;
            new Thread() {

                public void run() {
                    try {
                        Thread.sleep(GameCore.animationDelay);
                    } catch (Throwable ex) {
                        // Ignore sleep exception.
                    }
                    try {
                        foldHand(GameCore.defenderSeat);
                        // Extra pause in connected games //
                        if (GameCore.connectionType > 0) {
                            try {
                                Thread.sleep(2 * GameCore.animationDelay);
                            } catch (Throwable ex) {
                                // Ignore sleep exception.
                            }
                        }
                        HandLayout defenderHand = GameCore.getZone(GameCore.defenderSeat);
                        if (defenderHand == null) {
                            GameCore.reportException("G_La3", "hand" + GameCore.defenderSeat + "_null");
                            return;
                        }
                        // If this device's seat takes, the laugh plays. Otherwise the take sound
                        // plays, followed by the laugh unless this seat is attacking.
                        if (GameCore.localSeat == GameCore.defenderSeat) {
                            ((MainActivity) getContext()).
                                    playLaughSound(GameCore.isMale(GameCore.attackerSeat));
                            try {
                                Thread.sleep(2000);
                            } catch (Throwable ex) {
                                // Ignore sleep exception.
                            }
                        } else {
                            ((MainActivity) getContext()).
                                    playTakeSound(defenderHand.male);
                            try {
                                Thread.sleep(1500);
                            } catch (Throwable ex) {
                                // Ignore sleep exception.
                            }
                            if (GameCore.localSeat != GameCore.attackerSeat) {
                                ((MainActivity) getContext()).
                                        playLaughSound(GameCore.isMale(GameCore.attackerSeat));
                                try {
                                    Thread.sleep(2000);
                                } catch (Throwable ex) {
                                    // Ignore sleep exception.
                                }
                            }
                        }
                        addSoundPending = true;
                        noSoundPending = true;
                        // Number of cards that may still be added //
                        if (GameCore.hasUncoveredGap()) {
                            // cardsToAdd is how many cards the attackers may still add. With
                            // hasUncoveredGap it is min(6, defender's cards) - tc, so 5 cards and tc
                            // 3 give 2. Otherwise it is 6 - (tc / 2 + 1), capped at the defender's
                            // cards minus one: tc 3 gives 4, and a defender holding 3 cards caps
                            // it at 2.
                            GameCore.cardsToAdd =
                                    Math.min(6, defenderHand.getCount()) - tc;
                        } else {
                            GameCore.cardsToAdd = 6 - (tc / 2 + 1);
                            if (defenderHand.getCount() - 1 < GameCore.cardsToAdd) {
                                GameCore.cardsToAdd = defenderHand.getCount() - 1;
                            }
                        }
                        // When nothing may be added, the table goes to the defender at once.
                        if (GameCore.cardsToAdd <= 0) {
                            moveTableToDefender();
                            return;
                        }
                        // When gameType is above 0 and exactly four cards lie on the table with
                        // slots 0, 2, 4 and 6 all of one rank, the table also goes straight to the
                        // defender.
                        if (GameCore.gameType > 0 && GameCore.tablePile.getCount() == 4) {
                            TileView a1 = GameCore.tablePile.getEntry(0);
                            TileView a2 = GameCore.tablePile.getEntry(2);
                            TileView a3 = GameCore.tablePile.getEntry(4);
                            TileView a4 = GameCore.tablePile.getEntry(6);
                            if (a1 != null && a2 != null && a3 != null && a4 != null) {
                                int v1 = HandAnalyzer.getRank(a1.cardIndex);
                                if (v1 == HandAnalyzer.getRank(a2.cardIndex) &&
                                        v1 == HandAnalyzer.getRank(a3.cardIndex) &&
                                        v1 == HandAnalyzer.getRank(a4.cardIndex)) {
                                    moveTableToDefender();
                                    return;
                                }
                            }
                        }
                        // Further cards are stacked diagonally after the last table card //
                        int diagonalStep = 1;
                        // Slots from tc on are moved onto a diagonal after the last card, unitSize
                        // / 2 apart in integer steps. With tc 3 and unitSize 60, slot 3 sits 30 px
                        // right of and below slot 2, and slot 4 sits 60 px. layoutCards rebuilds
                        // the normal grid once the take is done.
                        for (int i = tc; i < 12; i++) {
                            slotPositions[i].x = slotPositions[tc - 1].x +
                                    GameCore.unitSize / 2 * diagonalStep;
                            slotPositions[i].y = slotPositions[tc - 1].y +
                                    GameCore.unitSize / 2 * diagonalStep;
                            diagonalStep++;
                        }
                        // The round's attacker starts adding.
                        GameCore.attackerSeat = GameCore.leadSeat;
                        try {
                            Thread.sleep(GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                        updateHandActivity();
                        try {
                            Thread.sleep(GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                        moveGateOpen = true;
                        canThrowIn(null);
                    } catch (Throwable ex) {
                        GameCore.reportException("G_La4", ex.getMessage());
                    }
                }

            }.start();

        } catch (Throwable ex) {
            GameCore.reportException("G_La", ex.getMessage());
        }
    }

    /* Moves all table cards into the defender's hand and starts the next deal. */

    protected void moveTableToDefender () {
        if (paused) {
            return;
        }
        // This needs 1 to 11 table cards and a valid defender; otherwise the problem is reported
        // and nothing moves.
        int tc = GameCore.tablePile.getCount();
        if (tc < 1 || tc >= 12) {
            GameCore.reportException("G_T1", "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat + "_T_" + tc);
            return;
        }
        if (GameCore.defenderSeat < 1 || GameCore.defenderSeat > 4) {
            GameCore.reportException("G_T2", "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
            return;
        }
        moveGateOpen = false;
        new Thread() {

            public void run() {
                try {
                    Thread.sleep(2 * GameCore.animationDelay);
                } catch (Throwable ex) {
                    // Ignore sleep exception.
                }
                try {
                    foldHand(GameCore.attackerSeat);
                    try {
                        Thread.sleep(GameCore.animationDelay);
                    } catch (Throwable ex) {
                        // Ignore sleep exception.
                    }
                    // takerSeat marks the taking seat for chooseNextTurn and advanceTurn.
                    GameCore.takerSeat = GameCore.defenderSeat;
                    // Cards taken by another player are turned face down //
                    if (GameCore.localSeat != GameCore.defenderSeat) {
                        // Cards going to another seat are turned face down first; this device's
                        // own take stays face up.
                        flipTableCards();
                        try {
                            Thread.sleep(2 * GameCore.animationDelay);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                    }
                    float x, y, handAngle = 0;
                    HandLayout h = GameCore.getZone(GameCore.defenderSeat);
                    if (h == null) {
                        GameCore.reportException("G_T", "hand" + GameCore.defenderSeat + "_null");
                        return;
                    }
                    x = h.x;
                    y = h.y;
                    // The target angle is 180° when the taking seat is on the same axis as this
                    // device's seat (1 and 3, or 2 and 4). Otherwise it is 90°, with the target
                    // moved rotatedCardShift right and up.
                    switch (GameCore.localSeat) {
                        case 1:
                        case 3:
                            switch (GameCore.defenderSeat) {
                                case 1:
                                case 3:
                                    handAngle = 180.0f;
                                    break;
                                case 2:
                                case 4:
                                    x += GameCore.rotatedCardShift;
                                    y -= GameCore.rotatedCardShift;
                                    handAngle = 90.0f;
                                    break;
                            }
                            break;
                        case 2:
                        case 4:
                            switch (GameCore.defenderSeat) {
                                case 1:
                                case 3:
                                    x += GameCore.rotatedCardShift;
                                    y -= GameCore.rotatedCardShift;
                                    handAngle = 90.0f;
                                    break;
                                case 2:
                                case 4:
                                    handAngle = 180.0f;
                                    break;
                            }
                            break;
                    }
                    // Move the table cards one by one, last slot first //
                    for (int i = 11; i >= 0; i--) {
                        // Cards leave last slot first, animationDelay / 2 ms apart. Each flies to the
                        // same point in the hand, with its tilt flattened to 0, and is zoomed when
                        // the hand is this device's seat.
                        TileView card = GameCore.tablePile.getEntry(i);
                        if (card == null) {
                            continue;
                        }
                        GameCore.tablePile.remove(card);
                        h.addCard(card);
                        moveCard(card, x, y, card.getRotation(), handAngle,
                                GameCore.localSeat == GameCore.defenderSeat,
                                GameCore.cardTilt, 0.0f);
                        try {
                            Thread.sleep(GameCore.animationDelay / 2);
                        } catch (Throwable ex) {
                            // Ignore sleep exception.
                        }
                    }
                    try {
                        Thread.sleep(GameCore.animationDelay);
                    } catch (Throwable ex) {
                        // Ignore sleep exception.
                    }
                    // layoutCards and refillHands run on the main looper. layoutCards also
                    // rebuilds slotPositions over the diagonal slots left by takeTableCards.
                    new Handler(getContext().getMainLooper()).post(new Runnable() {

                        public void run() {
                            try {
                                layoutCards();
                                refillHands(false);

                            } catch (Throwable ex) {
                                GameCore.reportException("G_T2", ex.getMessage());
                            }
                        }

                    });

                } catch (Throwable ex) {
                    GameCore.reportException("G_T", ex.getMessage());
                }
            }

        }.start();
    }

    /* Returns true if the player who would attack next holds
    more cards than are currently on the table. */

    protected boolean canTransfer () {
        try {
            if (GameCore.defenderSeat < 1 || GameCore.defenderSeat > 4) {
                GameCore.reportException("G_PC", "M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
                return false;
            }
            // who is the seat swapRoles would pick as the new defender if the defender
            // transferred. It follows the same rules, with defenderSeat as the new attacker and
            // attackerSeat as the previous one. The result is true only if that seat holds more
            // cards than lie on the table, and false when there is no candidate.
            int who = 0;
            if (GameCore.teamPlay > 0) {
                switch (GameCore.defenderSeat) {
                    case 1:
                        if (4 == GameCore.attackerSeat) {
                            if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                who = 2;
                            } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                who = 4;
                            }
                        } else {
                            if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                who = 4;
                            } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                who = 2;
                            }
                        }
                        break;
                    case 2:
                        if (1 == GameCore.attackerSeat) {
                            if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                who = 3;
                            } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                who = 1;
                            }
                        } else {
                            if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                who = 1;
                            } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                who = 3;
                            }
                        }
                        break;
                    case 3:
                        if (2 == GameCore.attackerSeat) {
                            if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                who = 4;
                            } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                who = 2;
                            }
                        } else {
                            if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                                who = 2;
                            } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                                who = 4;
                            }
                        }
                        break;
                    case 4:
                        if (3 == GameCore.attackerSeat) {
                            if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                who = 1;
                            } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                who = 3;
                            }
                        } else {
                            if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                                who = 3;
                            } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                                who = 1;
                            }
                        }
                        break;
                }
            } else {
                switch (GameCore.defenderSeat) {
                    case 1:
                        if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                            who = 2;
                        } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                            who = 3;
                        } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                            who = 4;
                        }
                        break;
                    case 2:
                        if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                            who = 3;
                        } else if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                            who = 4;
                        } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                            who = 1;
                        }
                        break;
                    case 3:
                        if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
                            who = 4;
                        } else if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                            who = 1;
                        } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                            who = 2;
                        }
                        break;
                    case 4:
                        if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
                            who = 1;
                        } else if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
                            who = 2;
                        } else if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
                            who = 3;
                        }
                        break;
                }
            }
            if (who < 1) {
                return false;
            }
            HandLayout h = GameCore.getZone(who);
            if (h == null) {
                GameCore.reportException("G_PC", "hand" + who + "_null");
                return false;
            }
            return h.getCount() > GameCore.tablePile.getCount();

        } catch (Throwable ex) {
            GameCore.reportException("G_PC", ex.getMessage());
        }
        return false;
    }

    /* Stops the game and raises the level of the
    defender (and partner in team games). */

    protected void takePenalty() {
        try {

            // Play stops, and myTurn lets the next touch through to tryStartGame.
            paused = true;
            myTurn = true;
            moveGateOpen = true;
            ((MainActivity) getContext()).playRawSound(R.raw.uhoh);
            GameCore.showToast(62, 1);
            GameCore.showToast(62, 1);
            HandLayout h = GameCore.getZone(GameCore.defenderSeat);
            if (h != null) {
                // The defender's level rises by one, and in a team game the partner's level is set
                // to the same value. canAttack compares card ranks against this level.
                h.epauletCount++;
                if (GameCore.teamPlay > 0) {
                    HandLayout h2 = null;
                    switch (GameCore.defenderSeat) {
                        case 1:
                            h2 = GameCore.player3;
                            h2.epauletCount = h.epauletCount;
                            break;
                        case 2:
                            h2 = GameCore.player4;
                            h2.epauletCount = h.epauletCount;
                            break;
                        case 3:
                            h2 = GameCore.player1;
                            h2.epauletCount = h.epauletCount;
                            break;
                        case 4:
                            h2 = GameCore.player2;
                            h2.epauletCount = h.epauletCount;
                            break;
                    }
                }

            }
        } catch (Throwable ex) {
            GameCore.reportException("G_Po", ex.getMessage());
        }
    }

    public void showMainMenu () {
        try {
            if (optionsDialog == null) {
                optionsDialog = new MainMenu();
                optionsDialog.slide(true);
            }
        } catch (Throwable ex) {
            GameCore.logDebug("G_O", ex.getMessage());
        }
    }

    public void showAboutPanel () {
        try {
            if (startDialog == null) {
                startDialog = new AboutPanel();
                ((MainActivity) getContext()).playRawSound(R.raw.rotation);
                startDialog.slide(true);
            }
        } catch (Throwable ex) {
            GameCore.logDebug("G_Ab", ex.getMessage());
        }
    }

    public void showUpgradePanel () {
        try {
            if (promoDialog == null) {
                promoDialog = new AdLinkView(2);
                promoDialog.slide(true);
            }
        } catch (Throwable ex) {
            GameCore.logDebug("G_Up", ex.getMessage());
        }
    }

    /* Closes the topmost open dialog; returns true if one was open. */

    public boolean closeTopDialog () {
        try {
            // This closes one dialog per call, message first and options last, the reverse of the
            // raising order in bringDialogsToFront, so the topmost goes first.
            if (messageDialog != null) {
                messageDialog.slide(false);
                return true;
            }
            if (promoDialog != null) {
                promoDialog.slide(false);
                return true;
            }
            if (scoreDialog != null) {
                scoreDialog.slide(false);
                return true;
            }
            if (startDialog != null) {
                startDialog.slide(false);
                return true;
            }
            if (optionsDialog != null) {
                optionsDialog.slide(false);
                return true;
            }
        } catch (Throwable ex) {
            GameCore.reportException("G_DC", ex.getMessage());
        }
        return false;
    }

    /* Keeps open dialogs above the cards. */

    protected void bringDialogsToFront() {

        // This is posted to the main looper. A dialog raised later sits higher, so messageDialog
        // ends on top. It is called after card moves because moveCard raises each card above the
        // dialogs.
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            public void run() {
                try {
                    if (optionsDialog != null) {
                        bringChildToFront(optionsDialog);
                    }
                    if (startDialog != null) {
                        bringChildToFront(startDialog);
                    }
                    if (scoreDialog != null) {
                        bringChildToFront(scoreDialog);
                    }
                    if (promoDialog != null) {
                        bringChildToFront(promoDialog);
                    }
                    if (messageDialog != null) {
                        bringChildToFront(messageDialog);
                    }
                } catch (Throwable ex) {
                    GameCore.logDebug("G_DTT", ex.getMessage());
                }
            }

        });
    }

    @Override
    public void onDraw (Canvas canvas) {
        try {
            // Draw the table background stretched over the view //
            if (GameCore.tableImage != null && !GameCore.tableImage.isRecycled()) {
                drawRect.set(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                canvas.drawBitmap(GameCore.tableImage, null, drawRect, null);
            }
        } catch (Throwable ex) {
            GameCore.logDebug("G_D", ex.getMessage());
        }
    }

    /* Updates screen metrics and lays out buttons, dialogs, cards and panels. */

    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b) {
        // This override does not call super, so RelativeLayout's own rules never place any child.
        // Every child is laid out at the origin with its own size and appears wherever setX and
        // setY put it.
        try {
            if (changed) {
                // r and b are used as width and height, which holds only while l and t are 0.
                GameCore.screenWidth = r;
                GameCore.screenHeight = b;
                // These derived bands feed the touch area, the pile corner and the slot grid. With
                // a 1080 x 1920 view and cardHeight 210: tableLeft 70, tableRight 1010, tableTop
                // 70 and tableBottom 1710.
                GameCore.tableLeft = GameCore.cardHeight / 3;
                GameCore.tableRight = GameCore.screenWidth - GameCore.tableLeft;
                GameCore.tableTop = GameCore.cardHeight / 3;
                GameCore.tableBottom = GameCore.screenHeight - GameCore.cardHeight;
                // cardTilt is the rotationX tilt given to deck and table cards: 20 in portrait,
                // 30 in landscape, and 0 when there is no background bitmap.
                if (GameCore.tableImage != null) {
                    if (GameCore.screenWidth < GameCore.screenHeight) {
                        GameCore.cardTilt = 20.0f;
                    } else {
                        GameCore.cardTilt = 30.0f;
                    }
                } else {
                    GameCore.cardTilt = 0.0f;
                }
                layoutCards();
            }
            if (optsButton != null) {
                optsButton.place(GameCore.screenWidth - GameCore.unitSize * 2,
                        0.0f, GameCore.unitSize * 2, GameCore.unitSize * 2);
            }
            if (chatButton != null) {
                float x = GameCore.screenWidth - GameCore.unitSize * 2;
                int y;
                if (GameCore.screenWidth < GameCore.screenHeight) {
                    y = GameCore.unitSize * 2;
                } else {
                    y = GameCore.screenHeight - (int) (GameCore.unitSize * 1.3);
                }
                chatButton.place(x, y, GameCore.unitSize * 2, GameCore.unitSize * 2);
            }
            // Center the dialogs in the view //
            if (optionsDialog != null) {
                if (changed) {
                    optionsDialog.setX((GameCore.screenWidth -
                            optionsDialog.getWidth()) / 2);
                    optionsDialog.setY((GameCore.screenHeight -
                            optionsDialog.getHeight()) / 2);
                }
                // Laying out at the origin means setX and setY alone decide where the dialog
                // appears. They are recomputed only when the size changed, so a position set by
                // other code survives layouts without a size change.
                optionsDialog.layout(0, 0, optionsDialog.getWidth(),
                        optionsDialog.getHeight());
            }
            if (startDialog != null) {
                if (changed) {
                    startDialog.setX((GameCore.screenWidth -
                            startDialog.getWidth()) / 2);
                    startDialog.setY((GameCore.screenHeight -
                            startDialog.getHeight()) / 2);
                }
                startDialog.layout(0, 0, startDialog.getWidth(),
                        startDialog.getHeight());
            }
            if (scoreDialog != null) {
                if (changed) {
                    scoreDialog.setX((GameCore.screenWidth -
                            scoreDialog.getWidth()) / 2);
                    scoreDialog.setY((GameCore.screenHeight -
                            scoreDialog.getHeight()) / 2);
                }
                scoreDialog.layout(0, 0, scoreDialog.getWidth(),
                        scoreDialog.getHeight());
            }
            if (promoDialog != null) {
                if (changed) {
                    promoDialog.setX((GameCore.screenWidth -
                            promoDialog.getWidth()) / 2);
                    promoDialog.setY((GameCore.screenHeight -
                            promoDialog.getHeight()) / 2);
                }
                promoDialog.layout(0, 0, promoDialog.getWidth(),
                        promoDialog.getHeight());
            }
            if (messageDialog != null) {
                if (changed) {
                    messageDialog.setX((GameCore.screenWidth -
                            messageDialog.getWidth()) / 2);
                    messageDialog.setY((GameCore.screenHeight -
                            messageDialog.getHeight()) / 2);
                }
                messageDialog.layout(0, 0, messageDialog.getWidth(),
                        messageDialog.getHeight());
            }
            // Size all card views //

            int n = GameCore.deckPile.getCount();
            for (int i = 0; i < n; i++) {
                TileView card = GameCore.deckPile.getEntry(i);
                if (card == null) {
                    continue;
                }
                // Only deck cards, table cards and cards of active seats get a size here; any
                // other card view keeps its last layout.
                card.layout(0, 0, GameCore.cardWidth, GameCore.cardHeight);
            }
            for (int i = 0; i < 12; i++) {
                TileView card = GameCore.tablePile.getEntry(i);
                if (card == null) {
                    continue;
                }
                card.layout(0, 0, GameCore.cardWidth, GameCore.cardHeight);
                // Table cards are tilted again because cardTilt can change with orientation.
                card.setRotationX(GameCore.cardTilt);
            }

            if (bottomPanel != null) {
                bottomPanel.layout(0, 0, GameCore.cardWidth * 3,
                        GameCore.photoSize);
            }
            if (GameCore.player1.active) {
                int cardCount = GameCore.player1.getCount();
                for (int i = 0; i < cardCount; i++) {
                    TileView card = GameCore.player1.getCard(i);
                    if (card == null) {
                        continue;
                    }
                    card.layout(0, 0, GameCore.cardWidth, GameCore.cardHeight);
                }
            }

            if (leftPanel != null) {
                leftPanel.layout(0, 0, GameCore.cardWidth * 3,
                        GameCore.photoSize);
            }
            if (GameCore.player2.active) {
                int cardCount = GameCore.player2.getCount();
                for (int i = 0; i < cardCount; i++) {
                    TileView card = GameCore.player2.getCard(i);
                    if (card == null) {
                        continue;
                    }
                    card.layout(0, 0, GameCore.cardWidth, GameCore.cardHeight);
                }
            }

            if (topPanel != null) {
                topPanel.layout(0, 0, GameCore.cardWidth * 3,
                        GameCore.photoSize);
            }
            if (GameCore.player3.active) {
                int cardCount = GameCore.player3.getCount();
                for (int i = 0; i < cardCount; i++) {
                    TileView card = GameCore.player3.getCard(i);
                    if (card == null) {
                        continue;
                    }
                    card.layout(0, 0, GameCore.cardWidth, GameCore.cardHeight);
                }
            }

            if (rightPanel != null) {
                rightPanel.layout(0, 0, GameCore.cardWidth * 3,
                        GameCore.photoSize);
            }
            if (GameCore.player4.active) {
                int cardCount = GameCore.player4.getCount();
                for (int i = 0; i < cardCount; i++) {
                    TileView card = GameCore.player4.getCard(i);
                    if (card == null) {
                        continue;
                    }
                    card.layout(0, 0, GameCore.cardWidth, GameCore.cardHeight);
                }
            }
        } catch (Throwable ex) {
            GameCore.reportException("G_L", ex.getMessage());
        }
    }

    /* Handles swipes over the table area: a short swipe passes
    (attacker) or ends the adding of cards, a long downward
    swipe makes the defender take the cards. */

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        try {
            // A touch while a dialog is open only closes the topmost one and is not used as a
            // swipe.
            if (closeTopDialog()) {
                return false;
            }
            // On seat 1, a touch between games starts the next game instead of acting as a swipe.
            // During play tryStartGame returns false and handling goes on.
            if (tryStartGame()) {
                return false;
            }
            // Swipes are taken only while myTurn is set by one of the can... checks for this
            // device's seat.
            if (!myTurn) {
                return false;
            }
            if (paused) {
                return false;
            }
            int tc = GameCore.tablePile.getCount();
            switch (event.getAction()) {
                // Returning true from ACTION_DOWN is what makes Android deliver the later
                // ACTION_UP to this view. A false return ends the gesture, and no swipe is then
                // handled.
                case MotionEvent.ACTION_DOWN:
                    touchY = (int) event.getY();
                    float x = event.getX();
                    // Only touches inside the table area count //
                    if (GameCore.tableTop + GameCore.unitSize / 2 < touchY &&
                            touchY < GameCore.tableBottom - GameCore.unitSize / 2 &&
                            GameCore.tableLeft + GameCore.unitSize / 2 < x &&
                            x < GameCore.tableRight - GameCore.unitSize / 2) {
                        // While attackers may still add after the defender took, any touch on the
                        // table starts a swipe.
                        if (GameCore.cardsToAdd > 0) {
                            return true;
                        }
                        // The local attacker may swipe once every attack card is covered (an even
                        // count above 0).
                        if (GameCore.localSeat == GameCore.attackerSeat &&
                                tc > 0 && tc < 12 && tc % 2 == 0) {
                            return true;
                        }
                        // The defender's touch counts when gameType is 1, or while an uncovered
                        // card lies on the table.
                        if (GameCore.localSeat == GameCore.defenderSeat && tc > 0) {
                            if (GameCore.gameType != 1) {
                                if (tc >= 12) {
                                    return false;
                                }
                                if (tc % 2 <= 0) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    // dy measures downward travel since ACTION_DOWN. Upward swipes give a negative
                    // dy and count as short. With unitSize 60 the split between short and long is
                    // at 90 px.
                    int dy = (int) event.getY() - touchY;
                    if (dy < 1.5 * GameCore.unitSize) {
                        // cardsToAdd above 0 means the defender has taken and attackers may
                        // still add, so a short swipe hands that right on via advanceTurn unless
                        // finalExchange is set.
                        if (GameCore.cardsToAdd > 0) {
                            if (!finalExchange) {
                                advanceTurn();
                            }
                        } else if (GameCore.attackerSeat == GameCore.localSeat &&
                                tc > 0 && tc < 12 && tc % 2 == 0) {
                            // noSoundPending is set only when the round's own attacker passes,
                            // not when a later attacker does.
                            if (GameCore.attackerSeat == GameCore.leadSeat) {
                                noSoundPending = true;
                            }
                            passAttack();
                        }
                    } else if (GameCore.localSeat == GameCore.defenderSeat && tc > 0 &&
                            (GameCore.gameType == 1 || (tc < 12 && tc % 2 > 0))) {
                        // A long downward swipe by the defender takes the table: at any count when
                        // gameType is 1, otherwise only while a card is left uncovered (an odd
                        // count).
                        takeTableCards();
                    }
                    // Any ACTION_UP that reaches here is consumed, even when no move applied.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return true;
            }
        } catch (Throwable ex) {
            GameCore.logDebug("G_T", ex.getMessage());
        }
        // Reached after an exception or an unhandled action; the event is then not consumed.
        performClick();
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

}
