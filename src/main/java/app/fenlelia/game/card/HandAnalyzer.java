/*
 * Chooses moves for the seats the device plays, from two arrays that loadHand refills from
 * GameCore's hand and table piles. Ranks come from card/4 and suits from card%4, with
 * GameCore.trumpSuit marking trumps. Most pick methods call loadHand first. canCoverAll instead
 * loads once and then calls findCoverIndex with reload=false, removing each chosen card from
 * handCards as it goes. Because the arrays are instance state, a result from one call depends on
 * the snapshot that the latest loadHand left.
 */
package app.fenlelia.game.card;

import app.fenlelia.GameCore;
import app.fenlelia.HandLayout;
import app.fenlelia.TileView;

/**
 * Base move chooser. loadHand fills handCards with the seat's hand and tableCards with the table
 * cards, both as pile indices 0..35 closed by -1. The pick methods return an index into
 * handCards, which matches hand.getCard, or -1.
 */
public class HandAnalyzer {
  /**
   * Holds up to 36 card indices plus one slot for the -1 marker that loadHand writes after the
   * last card.
   */
  final int[] handCards = new int[37];
  int handCardCount;
  /**
   * Up to 12 table entries plus one slot for a marker.
   */
  final int[] tableCards = new int[13];
  int tableCardCount;

  /**
   * Counts the seats that still hold cards; in team games the opposing
   * pair is counted against a base of two.
   */
  static int countActivePlayers() {
    // In team play a localSeat outside 1..4 matches no case, so the count stays 0.
    int activePlayers = 0;
    try {
      if (GameCore.teamPlay > 0) {
        switch (GameCore.localSeat) {
          case 1:
          case 3:

            // With localSeat 1, seats 2 and 4 holding cards gives 3, and either one empty gives
            // 2.
            activePlayers = 2 +
                (GameCore.player2.getCount() > 0 && GameCore.player4.getCount() > 0
                 ? 1
                 : 0);
            break;
          case 2:
          case 4:

            activePlayers = 2 +
                (GameCore.player1.getCount() > 0 && GameCore.player3.getCount() > 0
                 ? 1
                 : 0);
            break;
        }
      } else {
        // Outside team play a seat adds one only when it is both active and holding cards, so four
        // active seats with one empty hand give 3.
        if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
          ++activePlayers;
        }
        if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
          ++activePlayers;
        }
        if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
          ++activePlayers;
        }
        if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
          ++activePlayers;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_CP", ex.getMessage());
    }
    return activePlayers;
  }

  /**
   * rank = card/4 gives 0..8 and suit = card%4 gives 0..3, so 22 is rank 5, suit 2. Out-of-range values,
   * the -1 marker included, give -1.
   */
  public static int getRank(int card) {
    if (card < 0 || card > 35) {
      return -1;
    }
    try {
      return card / 4;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_V", ex.getMessage());
      return -1;
    }
  }

  /**
   * Same range check as getRank, so 22 gives suit 2 and -1 gives -1.
   */
  public static int getSuit(int card) {
    if (card < 0 || card > 35) {
      return -1;
    }
    try {
      return card % 4;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_Mt", ex.getMessage());
      return -1;
    }
  }

  /**
   * Returns the highest-index hand card of the same kind and higher rank, or failing that any
   * trump when card is not trump. A card below 0 means the last table card. reload=false reuses
   * handCards as the caller left them, which canCoverAll relies on.
   */
  public int findCoverIndex(int seat, int card, boolean reload) {
    try {
      // Only seats 2..4 are accepted, and other values fall back to defenderSeat.
      if (seat < 2 || seat > 4) {
        seat = GameCore.defenderSeat;
      }
      if (seat < 2 || seat > 4) {
        GameCore.logDebug("L1_An", "ans_" + seat);
        return -1;
      }
      if (reload) {
        loadHand(seat);
      }
      if (tableCardCount == 0) {
        GameCore.logDebug("L1_An", "cntT_0");
        return -1;
      }
      // A negative card takes the last packed table entry, that is the one in the highest occupied
      // table slot.
      if (card < 0) {
        card = tableCards[tableCardCount - 1];
      }
      for (int idx = handCardCount - 1; idx >= 0; --idx) {
        if (getSuit(handCards[idx]) == getSuit(card) && getRank(handCards[idx]) > getRank(card)) {
          return idx;
        }
      }
      // The trump fallback is skipped when the card to beat is itself trump, since the first loop
      // has already searched that suit for a higher one.
      if (getSuit(card) != GameCore.trumpSuit) {
        for (int idx = handCardCount - 1; idx >= 0; --idx) {
          if (getSuit(handCards[idx]) == GameCore.trumpSuit) {
            return idx;
          }
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_An", ex.getMessage());
    }
    return -1;
  }

  boolean tableHasRank(int card) {
    try {
      int rank = getRank(card);
      // The -1 marker has rank -1, which no loaded table card has, so a -1 card gives false.
      for (int idx = 0; idx < tableCardCount; ++idx) {
        if (rank == getRank(tableCards[idx])) {
          return true;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_OT", ex.getMessage());
    }
    return false;
  }

  void loadHand(int seat) {
    try {
      if (seat < 2 || seat > 4) {
        GameCore.logDebug("L1_SHT", "who_" + seat);
        return;
      }
      // Both lists are emptied before the hand lookup, so a null hand leaves zero counts and -1
      // markers rather than the previous seat's cards. A seat outside 2..4 returns before this and
      // keeps the earlier contents.
      tableCards[0] = handCards[0] = -1;
      handCardCount = tableCardCount = 0;
      HandLayout hand = GameCore.getZone(seat);
      if (hand == null) {
        GameCore.logDebug("L1_SHT", "h_null_who_" + seat);
        return;
      }
      handCardCount = hand.getCount();
      tableCardCount = 0;
      int idx;
      for (idx = 0; idx < handCardCount; ++idx) {
        handCards[idx] = hand.getCard(idx).cardIndex;
      }
      // This marker ends the shifting in canCoverAll.
      handCards[idx] = -1;
      // All 12 table slots are read and empty ones are skipped, so tableCards is packed: entries
      // in slots 0, 1 and 3 become tableCards[0..2].
      for (idx = 0; idx < 12; ++idx) {
        TileView tableCard = GameCore.tablePile.getEntry(idx);
        if (tableCard != null) {
          tableCards[tableCardCount++] = tableCard.cardIndex;
        }
      }
      tableCards[idx] = -1;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_SHT", ex.getMessage());
    }
  }

  public int pickLeadIndex(int seat) {
    try {
      if (seat < 2 || seat > 4) {
        seat = GameCore.attackerSeat;
      }
      if (seat < 2 || seat > 4) {
        GameCore.logDebug("L1_M", "mo_" + seat);
        return -1;
      }
      loadHand(seat);
      if (handCardCount < 1) {
        return -1;
      }
      // The scan runs from the highest index, so the last non-trump in hand order leads. A hand of
      // only trumps falls through to its last card.
      for (int idx = handCardCount - 1; idx >= 0; --idx) {
        if (getSuit(handCards[idx]) != GameCore.trumpSuit) {
          return idx;
        }
      }
      if (handCardCount > 0) {
        return handCardCount - 1;
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_M", ex.getMessage());
    }
    return -1;
  }

  public int pickAddIndex(int seat) {
    try {
      if (seat < 2 || seat > 4) {
        seat = GameCore.attackerSeat;
      }
      if (seat < 2 || seat > 4) {
        GameCore.logDebug("L1_Ad", "mo_" + seat);
        return -1;
      }
      loadHand(seat);
      if (handCardCount < 1) {
        return -1;
      }
      // A card qualifies only if its rank is already on the table. A trump of that rank is given
      // only as the final card in hand with the deck empty.
      for (int idx = handCardCount - 1; idx >= 0; --idx) {
        if (tableHasRank(handCards[idx])) {
          if (getSuit(handCards[idx]) != GameCore.trumpSuit) {
            return idx;
          } else if (GameCore.deckPile.getCount() == 0 && handCardCount == 1) {
            return idx;
          }
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_Ad", ex.getMessage());
    }
    return -1;
  }

  public int pickFallbackAddIndex(int seat) {
    try {
      // In this class the result is the same as pickAddIndex.
      return pickAddIndex(seat);
    } catch (Throwable ex) {
      GameCore.logDebug("L1_Ad2", ex.getMessage());
    }
    return -1;
  }

  public boolean canCoverAll(int seat) {
    try {
      if (seat < 2 || seat > 4) {
        seat = GameCore.defenderSeat;
      }
      if (seat < 2 || seat > 4) {
        GameCore.logDebug("L1_AA", "ans_" + seat);
        return false;
      }
      loadHand(seat);
      // Only 2 to 7 table cards are tested. One card or a fuller table gives false.
      if (2 > tableCardCount || tableCardCount >= 8) {
        GameCore.logDebug("L1_AA", "cntT_" + tableCardCount);
        return false;
      }
      for (int t = 0; t < tableCardCount; ++t) {
        // reload=false keeps the shrinking handCards, so each table card must be beaten by a
        // different hand card.
        int index = findCoverIndex(seat, tableCards[t], false);
        if (index < 0) {
          return false;
        }
        // Removes the chosen card by shifting left up to and including the -1 marker. For example,
        // [5, 9, -1] without index 0 becomes [9, -1, -1], and the loop stops once the marker is
        // copied.
        for (; index < 36; ++index) {
          handCards[index] = handCards[index + 1];
          if (handCards[index] < 0) {
            break;
          }
        }
        --handCardCount;
      }
      return true;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_AA", ex.getMessage());
    }
    return false;
  }

  public int pickAddAfterTakeIndex(int seat) {
    try {
      // Unlike the other pick methods, a seat outside 2..4 is refused rather than replaced by
      // attackerSeat.
      if (seat < 2 || seat > 4) {
        GameCore.logDebug("L1_T", "add_" + seat);
        return -1;
      }
      loadHand(seat);
      if (tableCardCount == 0) {
        GameCore.logDebug("L1_T",
             "cntT_0_w_" + seat + "_M_" + GameCore.attackerSeat + "_A_" +
             GameCore.defenderSeat);
        return -1;
      }
      int deckCount = GameCore.deckPile.getCount();
      // The rank cap depends on the deck. An empty deck allows rank 8, which means any card. One
      // to 6 cards left allows up to rank 7, and more allows up to 6, so with 10 cards left card
      // 28 (rank 7) is held back.
      int rankLimit = deckCount == 0 ? 8 :
          deckCount <= 6 ? 7 :
          6;
      // With finalExchange and one card left, that card is played regardless.
      if (GameCore.gameTable.finalExchange && handCardCount == 1) {
        return 0;
      }
      // Otherwise the highest-index non-trump whose rank is on the table and within the cap is
      // returned.
      for (int idx = handCardCount - 1; idx >= 0; --idx) {
        if (getSuit(handCards[idx]) != GameCore.trumpSuit && tableHasRank(handCards[idx]) &&
            getRank(handCards[idx]) <= rankLimit) {
          return idx;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_T", ex.getMessage());
    }
    return -1;
  }

  public int findTransferIndex(int m) {
    try {
      if (m < 2 || m > 4) {
        GameCore.logDebug("L1_P", "ans_" + m);
        return -1;
      }
      loadHand(m);
      if (tableCardCount == 0) {
        GameCore.logDebug("L1_P", "cntT_0");
        return -1;
      }
      if (handCardCount == 0) {
        GameCore.logDebug("L1_P", "cntH_0");
        return -1;
      }
      // m now holds the table rank. Any table card of another rank means the attack cannot be
      // passed on, and -1 is returned.
      m = getRank(tableCards[0]);
      for (int idx = 1; idx < tableCardCount; ++idx) {
        if (m != getRank(tableCards[idx])) {
          return -1;
        }
      }
      // Takes the highest-index card of that rank. If that card is trump and the card just below
      // it shares the rank, the lower card is given instead: with trumpSuit 2 and a hand ending
      // 20, 22 (both rank 5), the index of 20 is returned.
      for (int idx = handCardCount - 1; idx >= 0; --idx) {
        if (m == getRank(handCards[idx])) {
          return (idx > 0 && m == getRank(handCards[idx - 1]) &&
                  GameCore.trumpSuit == getSuit(handCards[idx]))
              ? idx - 1 : idx;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_P", ex.getMessage());
    }
    return -1;
  }
}
