package app.fenlelia;

import static app.fenlelia.TestSupport.drag;
import static app.fenlelia.TestSupport.swipe;
import static app.fenlelia.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.fenlelia.game.card.AutoPlayer;
import app.fenlelia.game.card.HandAnalyzer;
import app.fenlelia.game.card.MoveSolver;
import app.fenlelia.game.card.StrictMoveSolver;
import app.fenlelia.game.widget.LocalizedStrings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Games against the computer, dealt from known decks and played with the touches the table and
 * the cards read: a card dragged up attacks or covers, a short swipe on the table passes, a long
 * swipe down takes. Cards are named by index: rank index / 4 (0 = six .. 8 = ace), suit index % 4.
 * Deck entry 0 is dealt first and entry 35, the trump card, last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamePlayTest {

    /** Start offsets (in the resource file) of the raw sounds played, in order. */
    private static final List<Long> sounds = Collections.synchronizedList(new ArrayList<>());

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // MediaPlayer plays any clip, and each clip is recorded by where it starts in the resources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            sounds.add(offset);
            return fd + "@" + offset;
        });
        GameCore.loserSeat = 0;
        // The quickest animation speed the settings allow.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putInt("G.anim", 50).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer && !GameCore.gameTable.busy);
    }

    @After
    public void stop() {
        // The computer's moves run on threads of their own; a paused table starts no more.
        GameCore.gameTable.paused = true;
    }

    /** Two players, level 1, Classic: attack, refusal, cover, pass, redeal, take, add, to the end. */
    @Test
    public void playsAWholeGameAgainstTheComputer() throws Exception {
        // 0..11 deal alternately to seat 1 (you) and seat 3 (Mary); 12..21 are the redeal.
        GameTableView table = start(2, 1, "0_0_0_", 0, 8, 1, 9, 2, 10, 3, 7, 4, 12, 31, 34,
                17, 5, 11, 6, 20, 16, 21, 18, 24, 22,
                13, 14, 15, 19, 23, 25, 26, 27, 28, 29, 30, 32, 33, 35);
        assertTrue(GameCore.engine.getClass() == HandAnalyzer.class);

        // The deal: six each, the trump card face up under the deck, you attack Mary.
        assertHand(GameCore.player1, 0, 1, 2, 3, 4, 31);
        assertHand(GameCore.player3, 7, 8, 9, 10, 12, 34);
        assertFalse(GameCore.player2.active || GameCore.player4.active);
        assertEquals(24, GameCore.deckPile.getCount());
        TileView trump = GameCore.deckPile.getEntry(23);
        assertEquals(35, trump.cardIndex);
        assertEquals(3, GameCore.trumpSuit);
        assertTrue(isFaceUp(trump));
        assertEquals(1, GameCore.leadSeat);
        assertEquals(3, GameCore.defenderSeat);

        // Mary covers each attack with her lowest card that beats it.
        attack(0);
        assertTable(0, 8);
        // A seven is not on the table: refused with the uhoh sound, and the card stays in hand.
        int mark = sounds.size();
        drag(card(GameCore.player1, 4), GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        assertTrue(played(mark, R.raw.uhoh));
        assertEquals(2, GameCore.tablePile.getCount());
        assertNotNull(card(GameCore.player1, 4));
        attack(1);
        attack(2);
        attack(3);
        attack(4);
        assertTable(0, 8, 1, 9, 2, 10, 3, 7, 4, 12);

        // A short swipe passes: the ten cards go off, and the redeal starts at the attacker.
        swipe(table, GameCore.unitSize / 2);
        // Mary, who was not taking, attacks next with her lowest card that is not a trump.
        waitForYourTurn();
        assertEquals(14, GameCore.deckPile.getCount());
        assertHand(GameCore.player1, 31, 17, 11, 20, 21, 24);
        assertHand(GameCore.player3, 34, 6, 16, 18, 22);
        assertTable(5);
        assertEquals(3, GameCore.leadSeat);
        assertEquals(1, GameCore.defenderSeat);

        // Covering: a higher card of the suit, then a trump; a card of another suit is refused.
        cover(17, 0);
        assertTable(5, 17, 6);
        mark = sounds.size();
        cover(20, 2);
        assertTrue(played(mark, R.raw.uhoh));
        assertTable(5, 17, 6);
        cover(11, 2);
        assertTable(5, 17, 6, 11, 16);

        // A long swipe down takes; Mary first adds a ten, the rank already on the table.
        swipe(table, GameCore.unitSize * 2);
        waitForYourTurn();
        assertHand(GameCore.player1, 5, 6, 11, 16, 17, 18, 20, 21, 24, 31);
        // You took, so Mary attacks again after drawing from 22 on.
        assertEquals(10, GameCore.deckPile.getCount());
        assertHand(GameCore.player3, 14, 15, 19, 22, 34);
        assertTable(13);

        // The rest of the game, played by the simplest rules, up to its end.
        int games = MainActivity.class1Games;
        int wins = MainActivity.class1Wins;
        mark = sounds.size();
        while (!table.paused) {
            waitForYourTurn();
            if (!table.paused) {
                move(table);
            }
        }
        TestSupport.waitFor(() -> LocalizedStrings.getText(30).equals(ShadowToast.getTextOfLatestToast()));
        boolean won = GameCore.player1.getCount() == 0;
        assertEquals(won ? 3 : 1, GameCore.loserSeat);
        assertEquals(games + 1, MainActivity.class1Games);
        assertEquals(wins + (won ? 1 : 0), MainActivity.class1Wins);
        assertTrue(won ? played(mark, R.raw.won__0, R.raw.won__1, R.raw.won__2, R.raw.won__3, R.raw.won__4)
                : played(mark, R.raw.lost__0, R.raw.lost__1, R.raw.lost__2));

        // Tapping the table deals a new game.
        touch(table, MotionEvent.ACTION_DOWN, GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        TestSupport.waitFor(() -> !table.paused && !table.busy);
        assertEquals(6, GameCore.player1.getCount());
        assertEquals(6, GameCore.player3.getCount());
        assertEquals(24, GameCore.deckPile.getCount());

        // The counters are saved when the app stops and read when it starts again.
        controller.pause().stop();
        MainActivity.class1Games = 0;
        MainActivity.class1Wins = -1;
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(games + 1, MainActivity.class1Games);
        assertEquals(wins + (won ? 1 : 0), MainActivity.class1Wins);
    }

    /** Passing (game type 1), level 3: each side transfers with a six, then Mary takes. */
    @Test
    public void transfersWithACardOfTheSameRankInPassing() throws Exception {
        GameTableView table = start(2, 3, "1_0_0_", 0, 1, 2, 5, 3, 9, 4, 13, 8, 6, 10, 14,
                7, 11, 12, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35);
        assertTrue(GameCore.engine instanceof StrictMoveSolver);
        assertHand(GameCore.player1, 0, 2, 3, 4, 8, 10);
        assertHand(GameCore.player3, 1, 5, 6, 9, 13, 14);

        // Mary passes your six on with hers: she attacks, you defend.
        attack(0);
        assertTable(0, -1, 1);
        assertEquals(3, GameCore.leadSeat);
        assertEquals(1, GameCore.defenderSeat);

        // You pass both on with a six dropped beside them.
        TileView first = GameCore.tablePile.getEntry(0);
        drag(card(GameCore.player1, 2), first.getX(), first.getY() + GameCore.cardHeight);
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() == 3 && GameCore.leadSeat == 1);
        assertTable(0, -1, 1, -1, 2);
        assertEquals(3, GameCore.defenderSeat);

        // Mary cannot cover the six of suit 0 and takes; you add the last six, then pass.
        waitForYourTurn();
        assertTrue(GameCore.cardsToAdd > 0);
        attack(3);
        swipe(table, GameCore.unitSize / 2);
        TestSupport.waitFor(() -> GameCore.player3.getCount() == 9);
        assertHand(GameCore.player3, 0, 1, 2, 3, 5, 6, 9, 13, 14);
        waitForYourTurn();
        assertEquals(1, GameCore.leadSeat);
        assertHand(GameCore.player1, 4, 7, 8, 10, 11, 12);
    }

    /** Three players sit at 1, 3, 4; four play in teams 1 + 3 against 2 + 4 (level 2). */
    @Test
    public void dealsForThreeAndPlaysFourInTeams() throws Exception {
        start(3, 1, "0_0_0_", ascending());
        assertHand(GameCore.player1, 0, 3, 6, 9, 12, 15);
        assertHand(GameCore.player3, 1, 4, 7, 10, 13, 16);
        assertHand(GameCore.player4, 2, 5, 8, 11, 14, 17);
        assertFalse(GameCore.player2.active);
        assertEquals(18, GameCore.deckPile.getCount());
        assertEquals(3, GameCore.defenderSeat);
        assertEquals("Peter", GameCore.gameTable.rightPanel.getLabelText());
        assertEquals(null, GameCore.gameTable.leftPanel);

        // Four in teams: you attack Paul on your left; Mary sits opposite, Peter on the right.
        GameTableView table = start(4, 2, "0_1_0_", 0, 4, 21, 1, 20, 5, 25, 2, 24, 6, 32, 12,
                28, 8, 33, 13, 29, 9, 34, 14, 30, 10, 22, 16,
                17, 18, 3, 7, 11, 15, 19, 23, 26, 27, 31, 35);
        assertTrue(GameCore.engine.getClass() == MoveSolver.class);
        assertHand(GameCore.player1, 0, 20, 24, 28, 29, 30);
        assertHand(GameCore.player2, 4, 5, 6, 8, 9, 10);
        assertHand(GameCore.player3, 21, 25, 32, 33, 34, 22);
        assertHand(GameCore.player4, 1, 2, 12, 13, 14, 16);
        assertEquals(2, GameCore.defenderSeat);
        assertEquals("Paul", table.leftPanel.getLabelText());
        assertEquals("Mary", table.topPanel.getLabelText());
        assertEquals("Peter", table.rightPanel.getLabelText());
        assertTrue(table.leftPanel.getX() < table.rightPanel.getX());
        assertTrue(table.topPanel.getY() < table.bottomPanel.getY());

        attack(0);
        assertTable(0, 4);
        // You pass; Mary, your partner, has nothing to add, and Peter may not add his sixes:
        // the round ends, you and Paul draw in turn, and Paul attacks Mary.
        swipe(table, GameCore.unitSize / 2);
        TestSupport.waitFor(() -> GameCore.leadSeat == 2);
        assertEquals(3, GameCore.defenderSeat);
        assertEquals(6, GameCore.player4.getCount());
        assertEquals(10, GameCore.deckPile.getCount());
        assertNotNull(card(GameCore.player1, 17));
        assertNotNull(card(GameCore.player2, 18));
    }

    private static int[] ascending() {
        int[] deck = new int[36];
        for (int i = 0; i < 36; i++) {
            deck[i] = i;
        }
        return deck;
    }

    // ---- the game ----

    /** Deals the given deck to a new AutoPlayer table and waits for the first move. */
    private GameTableView start(int players, int level, String kind, int... deck) throws Exception {
        StringBuilder code = new StringBuilder(kind);
        for (int card : deck) {
            code.append(card < 10 ? "0" : "").append(card);
        }
        int[] sorted = deck.clone();
        Arrays.sort(sorted);
        for (int i = 0; i < 36; i++) {
            assertEquals("deck", i, sorted[i]);
        }
        GameCore.playerCount = players;
        GameCore.gameLevel = level;
        AutoPlayer table = new AutoPlayer(activity);
        activity.showScreen(table, code.toString());
        TestSupport.waitFor(() -> GameCore.gameTable == table && !table.busy);
        waitForYourTurn();
        assertSame(table, GameCore.gameTable);
        return table;
    }

    /** Waits until your cards take touches (or the game is over). */
    private static void waitForYourTurn() throws InterruptedException {
        TestSupport.waitFor(() -> GameCore.gameTable.paused
                || GameCore.gameTable.myTurn && GameCore.gameTable.moveGateOpen && !GameCore.gameTable.busy);
    }

    private static void attack(int index) throws InterruptedException {
        int count = GameCore.tablePile.getCount();
        drag(card(GameCore.player1, index), GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() > count);
        waitForYourTurn();
    }

    /** Drags your card onto the table card in the given slot. */
    private static void cover(int index, int slot) throws InterruptedException {
        TileView target = GameCore.tablePile.getEntry(slot);
        int count = GameCore.tablePile.getCount();
        drag(card(GameCore.player1, index), target.getX(), target.getY());
        if (GameCore.gameTable.moveGateOpen) {
            return; // refused
        }
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() > count);
        waitForYourTurn();
    }

    /** Plays one move for you: cover or take when defending, add or pass when attacking. */
    private static void move(GameTableView table) {
        int count = GameCore.tablePile.getCount();
        HandLayout hand = GameCore.player1;
        if (GameCore.defenderSeat == 1 && count % 2 == 1) {
            TileView attack = GameCore.tablePile.getEntry(count - 1);
            for (int i = hand.getCount() - 1; i >= 0; i--) {
                TileView c = hand.getCard(i);
                int kind = HandAnalyzer.getSuit(c.cardIndex);
                int onKind = HandAnalyzer.getSuit(attack.cardIndex);
                if (kind == onKind && c.cardIndex > attack.cardIndex
                        || kind == GameCore.trumpSuit && onKind != GameCore.trumpSuit) {
                    drag(c, attack.getX(), attack.getY());
                    return;
                }
            }
            swipe(table, GameCore.unitSize * 2);
        } else if (GameCore.attackerSeat == 1) {
            for (int i = hand.getCount() - 1; i >= 0; i--) {
                TileView c = hand.getCard(i);
                if (count == 0 || onTable(HandAnalyzer.getRank(c.cardIndex))) {
                    drag(c, GameCore.screenWidth / 2f, GameCore.screenHeight / 2f);
                    return;
                }
            }
            swipe(table, GameCore.unitSize / 2);
        }
    }

    private static boolean onTable(int rank) {
        for (int i = 0; i < 12; i++) {
            TileView t = GameCore.tablePile.getEntry(i);
            if (t != null && HandAnalyzer.getRank(t.cardIndex) == rank) {
                return true;
            }
        }
        return false;
    }

    // ---- looking ----

    private static TileView card(HandLayout hand, int index) {
        for (int i = 0; i < hand.getCount(); i++) {
            if (hand.getCard(i).cardIndex == index) {
                return hand.getCard(i);
            }
        }
        return null;
    }

    private static void assertHand(HandLayout hand, int... cards) {
        int[] held = new int[hand.getCount()];
        for (int i = 0; i < held.length; i++) {
            held[i] = hand.getCard(i).cardIndex;
        }
        Arrays.sort(held);
        int[] expected = cards.clone();
        Arrays.sort(expected);
        assertEquals(Arrays.toString(expected), Arrays.toString(held));
    }

    /** The first slots of the table, -1 for an empty one; no card lies further on. */
    private static void assertTable(int... cards) {
        int[] lying = new int[cards.length];
        int count = 0;
        for (int i = 0; i < cards.length; i++) {
            TileView t = GameCore.tablePile.getEntry(i);
            lying[i] = t == null ? -1 : t.cardIndex;
            count += t == null ? 0 : 1;
        }
        assertEquals(Arrays.toString(cards), Arrays.toString(lying));
        assertEquals(count, GameCore.tablePile.getCount());
    }

    private static boolean isFaceUp(TileView card) throws Exception {
        Field field = TileView.class.getDeclaredField("faceUp");
        field.setAccessible(true);
        return field.getBoolean(card);
    }

    /** Whether one of the raw sounds was played since the mark. */
    private boolean played(int mark, int... ids) throws Exception {
        List<Long> since = new ArrayList<>(sounds.subList(mark, sounds.size()));
        for (int id : ids) {
            if (since.contains(activity.getResources().openRawResourceFd(id).getStartOffset())) {
                return true;
            }
        }
        return false;
    }
}
