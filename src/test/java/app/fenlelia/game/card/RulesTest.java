package app.fenlelia.game.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.fenlelia.GameCore;
import app.fenlelia.GameTableView;
import app.fenlelia.HandLayout;
import app.fenlelia.MainActivity;
import app.fenlelia.TestSupport;
import app.fenlelia.TileView;
import app.fenlelia.game.widget.LocalizedStrings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules a game against the computer rests on: which covers are legal, what each level's
 * solver plays, transfers in Passing, the epaulets penalty and the end of a game. Hands and table
 * are laid out by hand on a real AutoPlayer table; the trump suit is 3 unless a test says
 * otherwise. Cards are indices: rank index / 4 (0 = six .. 8 = ace), suit index % 4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RulesTest {

    private MainActivity activity;
    private AutoPlayer table;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).get();
        GameCore.gameTable = new GameTableView(activity, 0, 0);
        GameCore.animationDelay = 50;
        GameCore.gameType = 0;
        GameCore.teamPlay = 0;
        GameCore.connectionType = 0;
        table = seat(2, 1);
    }

    /** A new table for this many players at this level; you are seat 1. */
    private AutoPlayer seat(int players, int level) {
        GameCore.playerCount = players;
        GameCore.gameLevel = level;
        AutoPlayer t = new AutoPlayer(activity);
        GameCore.gameTable = t;
        t.paused = false;
        GameCore.trumpSuit = 3;
        GameCore.deckPile.clear();
        GameCore.tablePile.clear();
        return t;
    }

    // ---- legal covers ----

    @Test
    public void aCoverIsAHigherCardOfTheSuitOrATrumpOnANonTrump() {
        lay(4, 8, 16);                                // a ten of suit 0 to cover in slot 3
        assertEquals(3, GameCore.findCoverSlot(card(20)));   // a jack of the suit
        assertEquals(3, GameCore.findCoverSlot(card(3)));    // a six of trumps
        assertEquals(-1, GameCore.findCoverSlot(card(12)));  // a lower nine of the suit
        assertEquals(-1, GameCore.findCoverSlot(card(21)));  // a jack of another suit
        lay(4, 8, 23);                                // a jack of trumps
        assertEquals(3, GameCore.findCoverSlot(card(27)));   // a higher trump
        assertEquals(-1, GameCore.findCoverSlot(card(19)));  // a lower trump
        lay(16, -1, 4);                               // the first uncovered card that it beats
        assertEquals(3, GameCore.findCoverSlot(card(12)));
    }

    @Test
    public void theComputerTakesWhatItCannotCover() throws Exception {
        // You attack Mary with a ten of suit 0; she holds a lower eight of it and no trump.
        roles(1, 3);
        hand(GameCore.player1, 30, 31);
        hand(GameCore.player3, 8);
        lay(16);
        table.canDefend(null);
        TestSupport.waitFor(() -> GameCore.player3.getCount() == 2);
        assertEquals(16, GameCore.player3.getCard(0).cardIndex);
        // She took, so you attack again.
        TestSupport.waitFor(() -> table.myTurn && GameCore.tablePile.getCount() == 0);
        assertEquals(1, GameCore.leadSeat);
        assertEquals(3, GameCore.defenderSeat);
    }

    // ---- each level's choice ----

    @Test
    public void eachLevelCoversItsOwnWay() {
        // A ten of suit 0 to cover after a seven covered by a queen; the deck still holds 12.
        int[] hand = {20, 24, 19, 3, 17};
        int[] onTable = {5, 25, 16};
        // Level 1: the lowest higher card of the suit.
        assertEquals(20, cover(new HandAnalyzer(), hand, onTable));
        // Level 2: a low trump of a rank already on the table.
        assertEquals(19, cover(new MoveSolver(), hand, onTable));
        // Level 3: a card of the suit of a rank already on the table.
        assertEquals(24, cover(new StrictMoveSolver(), hand, onTable));
        // A trump only under a higher trump; none higher, no cover.
        assertEquals(27, cover(new HandAnalyzer(), new int[] {27, 19, 30}, new int[] {23}));
        assertEquals(-1, cover(new HandAnalyzer(), new int[] {19, 30}, new int[] {23}));
    }

    @Test
    public void eachLevelLeadsAndAddsItsOwnWay() {
        // Mary attacks you; four cards are left in the deck.
        int[] mary = {0, 9, 10, 15, 21};
        hand(GameCore.player1, 4, 13, 20, 24, 32, 33);
        // Level 1: the lowest card that is not a trump.
        assertEquals(0, lead(new HandAnalyzer(), mary));
        // Level 2: one of a low pair.
        assertEquals(9, lead(new MoveSolver(), mary));
        // Level 3: the lowest card you hold no higher card of its suit against.
        assertEquals(10, lead(new StrictMoveSolver(), mary));

        // After a take, no king is added while the deck holds more than six; once it is out, it is.
        HandAnalyzer solver = new HandAnalyzer();
        deck(12);
        hand(GameCore.player3, 28, 12);
        lay(29);
        assertEquals(-1, solver.pickAddAfterTakeIndex(3));
        GameCore.deckPile.clear();
        assertEquals(28, GameCore.player3.getCard(solver.pickAddAfterTakeIndex(3)).cardIndex);
    }

    // ---- Passing ----

    @Test
    public void passingTransfersOnlyWhenTheNextDefenderHoldsMoreCardsThanTheTable()
            throws Exception {
        GameCore.gameType = 1;
        // The computer covers both sixes at once only when it can cover each with its own card.
        hand(GameCore.player3, 4, 3);
        lay(0, -1, 1);
        assertTrue(new HandAnalyzer().canCoverAll(3));
        hand(GameCore.player3, 4, 8);
        assertFalse(new HandAnalyzer().canCoverAll(3));
        // It passes on with a six that is not a trump when it holds one (trumps are suit 0 here).
        GameCore.trumpSuit = 0;
        hand(GameCore.player3, 0, 2);
        lay(1);
        assertEquals(2, GameCore.player3.getCard(new HandAnalyzer().findTransferIndex(3)).cardIndex);
        GameCore.trumpSuit = 3;

        // You attack with a six and hold one card: Mary covers instead of passing it back to you.
        roles(1, 3);
        hand(GameCore.player1, 30);
        hand(GameCore.player3, 2, 4);
        lay(0);
        table.canDefend(null);
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() == 2);
        assertEquals(4, GameCore.tablePile.getEntry(1).cardIndex);
        // With two cards in your hand she passes it on to you.
        roles(1, 3);
        hand(GameCore.player1, 30, 31);
        hand(GameCore.player3, 2, 4);
        lay(0);
        table.canDefend(null);
        TestSupport.waitFor(() -> GameCore.leadSeat == 3 && GameCore.defenderSeat == 1);
        assertEquals(2, GameCore.tablePile.getEntry(2).cardIndex);
    }

    // ---- epaulets ----

    @Test
    public void aLastSixOnTheDefenderGivesEpaulets() throws Exception {
        // The deck is out; Mary attacks you with her last card, a six: you are penalised.
        roles(3, 1);
        hand(GameCore.player1, 20, 24);
        hand(GameCore.player3, 0);
        GameCore.player1.epauletCount = 0;
        table.canAttack(null);
        TestSupport.waitFor(() -> table.paused);
        assertEquals(1, GameCore.player1.epauletCount);
        assertEquals(LocalizedStrings.getText(62), ShadowToast.getTextOfLatestToast());

        // Now with epaulets, a last six is no longer enough: the game goes on to your cover.
        table = seat(2, 1);
        roles(3, 1);
        hand(GameCore.player1, 20, 24);
        hand(GameCore.player3, 0);
        table.canAttack(null);
        TestSupport.waitFor(() -> GameCore.tablePile.getCount() == 1 && table.myTurn);
        assertFalse(table.paused);
        assertEquals(1, GameCore.player1.epauletCount);
    }

    // ---- the end ----

    @Test
    public void theGameEndsWhenTheDeckIsOutAndOneSideHasNoCards() throws Exception {
        // Two players, level 3, Classic: you cover Mary's last attack with your last card.
        table = seat(2, 3);
        int games = MainActivity.class3Games;
        int wins = MainActivity.class3Wins;
        roles(3, 1);
        hand(GameCore.player1, 4);
        hand(GameCore.player3, 8, 12);
        lay(0);
        table.canDefend(GameCore.player1.getCard(0));
        TestSupport.waitFor(() -> table.paused);
        assertEquals(3, GameCore.loserSeat);
        assertEquals(games + 1, MainActivity.class3Games);
        assertEquals(wins + 1, MainActivity.class3Wins);
        TestSupport.waitFor(() -> LocalizedStrings.getText(30).equals(ShadowToast.getTextOfLatestToast()));

        // Teams at level 2 in Passing: your partner still holds cards, so the game goes on.
        GameCore.gameType = 1;
        GameCore.teamPlay = 1;
        table = seat(4, 2);
        roles(2, 1);
        hand(GameCore.player1, 4);
        hand(GameCore.player2, 8);
        hand(GameCore.player3, 12);
        hand(GameCore.player4, 13);
        lay(0);
        table.canDefend(GameCore.player1.getCard(0));
        TestSupport.waitFor(() -> GameCore.leadSeat == 3);
        assertFalse(table.paused);
        table.paused = true;

        // Your partner is out too: your team has won, Paul (seat 2) is left holding cards.
        games = MainActivity.perk2Games;
        wins = MainActivity.perk2Wins;
        table = seat(4, 2);
        roles(2, 1);
        hand(GameCore.player1, 4);
        hand(GameCore.player2, 8);
        hand(GameCore.player4, 13);
        lay(0);
        table.canDefend(GameCore.player1.getCard(0));
        TestSupport.waitFor(() -> table.paused);
        assertEquals(2, GameCore.loserSeat);
        assertEquals(games + 1, MainActivity.perk2Games);
        assertEquals(wins + 1, MainActivity.perk2Wins);
    }

    // ---- laying out ----

    private TileView card(int index) {
        return new TileView(activity, index);
    }

    /** Table slots from 0; -1 leaves a slot empty. */
    private void lay(int... cards) {
        GameCore.tablePile.clear();
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] >= 0) {
                GameCore.tablePile.setEntry(card(cards[i]), i);
            }
        }
    }

    private void hand(HandLayout hand, int... cards) {
        hand.clear();
        for (int c : cards) {
            hand.addCard(card(c));
        }
    }

    /** Sets who attacks and who defends; the other hands are emptied and the deck is out. */
    private void roles(int attacker, int defender) {
        for (HandLayout h : new HandLayout[] {GameCore.player1, GameCore.player2, GameCore.player3, GameCore.player4}) {
            h.clear();
        }
        GameCore.deckPile.clear();
        GameCore.leadSeat = attacker;
        GameCore.attackerSeat = attacker;
        GameCore.defenderSeat = defender;
        GameCore.cardsToAdd = 0;
        GameCore.takerSeat = 0;
    }

    private void deck(int count) {
        GameCore.deckPile.clear();
        for (int i = 0; i < count; i++) {
            GameCore.deckPile.add(card(35));
        }
    }

    /** The card seat 3 covers the last table card with, or -1. */
    private int cover(HandAnalyzer solver, int[] hand, int[] onTable) {
        deck(12);
        hand(GameCore.player3, hand);
        lay(onTable);
        int index = solver.findCoverIndex(3, -1, true);
        return index < 0 ? -1 : GameCore.player3.getCard(index).cardIndex;
    }

    /** The card seat 3 leads against you. */
    private int lead(HandAnalyzer solver, int[] hand) {
        deck(4);
        GameCore.attackerSeat = 3;
        GameCore.defenderSeat = 1;
        hand(GameCore.player3, hand);
        GameCore.tablePile.clear();
        return GameCore.player3.getCard(solver.pickLeadIndex(3)).cardIndex;
    }
}
