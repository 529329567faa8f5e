package app.fenlelia.game.card;

import app.fenlelia.GameCore;
import app.fenlelia.HandLayout;
import app.fenlelia.TileView;

/**
 * Base move chooser. loadHand fills groupTiles with the seat's hand and handTiles with the table
 * cards, both as pile indices 0..35 closed by -1. The pick methods return an index into
 * groupTiles, which matches hand.getCard, or -1.
 */
public class HandAnalyzer {
  /**
   * 36 cards plus the -1 end marker.
   */
  final int[] groupTiles = new int[37];
  int groupCount;
  /**
   * 12 table slots plus the end marker.
   */
  final int[] handTiles = new int[13];
  int handCount;

  /**
   * Counts the seats that still hold cards; in team games the opposing
   * pair is counted against a base of two.
   */
  static int countOpenGroups() {
    int groupCount = 0;
    try {
      if (GameCore.teamPlay > 0) {
        switch (GameCore.localSeat) {
          case 1:
          case 3:

            // With localSeat 1, seats 2 and 4 holding cards gives 3, and either one empty gives
            // 2.
            groupCount = 2 +
                (GameCore.player2.getCount() > 0 && GameCore.player4.getCount() > 0
                 ? 1
                 : 0);
            break;
          case 2:
          case 4:

            groupCount = 2 +
                (GameCore.player1.getCount() > 0 && GameCore.player3.getCount() > 0
                 ? 1
                 : 0);
            break;
        }
      } else {
        if (GameCore.player1.active && GameCore.player1.getCount() > 0) {
          ++groupCount;
        }
        if (GameCore.player2.active && GameCore.player2.getCount() > 0) {
          ++groupCount;
        }
        if (GameCore.player3.active && GameCore.player3.getCount() > 0) {
          ++groupCount;
        }
        if (GameCore.player4.active && GameCore.player4.getCount() > 0) {
          ++groupCount;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_CP", ex.getMessage());
    }
    return groupCount;
  }

  /**
   * rank = i/4 gives 0..8 and kind = i%4 gives 0..3, so 22 is rank 5, kind 2. Out-of-range values,
   * the -1 marker included, give -1.
   */
  public static int getRank(int i) {
    if (i < 0 || i > 35) {
      return -1;
    }
    try {
      return i / 4;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_V", ex.getMessage());
      return -1;
    }
  }

  public static int getKind(int i) {
    if (i < 0 || i > 35) {
      return -1;
    }
    try {
      return i % 4;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_Mt", ex.getMessage());
      return -1;
    }
  }

  /**
   * Returns the highest-index hand card of the same kind and higher rank, or failing that any
   * trump when i is not trump. An i below 0 means the last table card. reload=false reuses
   * groupTiles as the caller left them, which takeGroup relies on.
   */
  public int findSupportingIndex(int who, int i, boolean reload) {
    try {
      // Only seats 2..4 are accepted, and other values fall back to defenderSeat.
      if (who < 2 || who > 4) {
        who = GameCore.defenderSeat;
      }
      if (who < 2 || who > 4) {
        GameCore.logDebug("L1_An", "ans_" + who);
        return -1;
      }
      if (reload) {
        loadHand(who);
      }
      if (handCount == 0) {
        GameCore.logDebug("L1_An", "cntT_0");
        return -1;
      }
      if (i < 0) {
        i = handTiles[handCount - 1];
      }
      for (int idx = groupCount - 1; idx >= 0; --idx) {
        if (getKind(groupTiles[idx]) == getKind(i) && getRank(groupTiles[idx]) > getRank(i)) {
          return idx;
        }
      }
      if (getKind(i) != GameCore.trumpSuit) {
        for (int idx = groupCount - 1; idx >= 0; --idx) {
          if (getKind(groupTiles[idx]) == GameCore.trumpSuit) {
            return idx;
          }
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_An", ex.getMessage());
    }
    return -1;
  }

  /**
   * Checks against the table held from the last loadHand.
   */
  boolean containsRank(int i) {
    try {
      int rank = getRank(i);
      for (int idx = 0; idx < handCount; ++idx) {
        if (rank == getRank(handTiles[idx])) {
          return true;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_OT", ex.getMessage());
    }
    return false;
  }

  void loadHand(int who) {
    try {
      if (who < 2 || who > 4) {
        GameCore.logDebug("L1_SHT", "who_" + who);
        return;
      }
      // Resetting first means a null zone or a failure leaves both lists empty.
      handTiles[0] = groupTiles[0] = -1;
      groupCount = handCount = 0;
      HandLayout hand = GameCore.getZone(who);
      if (hand == null) {
        GameCore.logDebug("L1_SHT", "h_null_who_" + who);
        return;
      }
      groupCount = hand.getCount();
      handCount = 0;
      int idx;
      for (idx = 0; idx < groupCount; ++idx) {
        groupTiles[idx] = hand.getCard(idx).cardIndex;
      }
      // This marker ends the shifting in takeGroup.
      groupTiles[idx] = -1;
      for (idx = 0; idx < 12; ++idx) {
        TileView c = GameCore.tablePile.getEntry(idx);
        if (c != null) {
          handTiles[handCount++] = c.cardIndex;
        }
      }
      // idx is 12 here, so the table marker always sits at index 12 rather than right after the
      // last copied card.
      handTiles[idx] = -1;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_SHT", ex.getMessage());
    }
  }

  public int pickDiscard(int mo) {
    try {
      if (mo < 2 || mo > 4) {
        mo = GameCore.attackerSeat;
      }
      if (mo < 2 || mo > 4) {
        GameCore.logDebug("L1_M", "mo_" + mo);
        return -1;
      }
      loadHand(mo);
      if (groupCount < 1) {
        return -1;
      }
      // The highest-index non-trump is preferred, and a trump is returned only when the whole hand
      // is trumps.
      for (int idx = groupCount - 1; idx >= 0; --idx) {
        if (getKind(groupTiles[idx]) != GameCore.trumpSuit) {
          return idx;
        }
      }
      if (groupCount > 0) {
        return groupCount - 1;
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_M", ex.getMessage());
    }
    return -1;
  }

  public int pickMatchingDiscard(int mo) {
    try {
      if (mo < 2 || mo > 4) {
        mo = GameCore.attackerSeat;
      }
      if (mo < 2 || mo > 4) {
        GameCore.logDebug("L1_Ad", "mo_" + mo);
        return -1;
      }
      loadHand(mo);
      if (groupCount < 1) {
        return -1;
      }
      // A trump is added only when the deck is empty and it is the last card in the hand.
      for (int idx = groupCount - 1; idx >= 0; --idx) {
        if (containsRank(groupTiles[idx])) {
          if (getKind(groupTiles[idx]) != GameCore.trumpSuit) {
            return idx;
          } else if (GameCore.deckPile.getCount() == 0 && groupCount == 1) {
            return idx;
          }
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_Ad", ex.getMessage());
    }
    return -1;
  }

  public int pickFallbackDiscard(int mo) {
    try {
      // In this class the result is the same as pickMatchingDiscard.
      return pickMatchingDiscard(mo);
    } catch (Throwable ex) {
      GameCore.logDebug("L1_Ad2", ex.getMessage());
    }
    return -1;
  }

  public boolean takeGroup(int who) {
    try {
      if (who < 2 || who > 4) {
        who = GameCore.defenderSeat;
      }
      if (who < 2 || who > 4) {
        GameCore.logDebug("L1_AA", "ans_" + who);
        return false;
      }
      loadHand(who);
      // Only 2..7 table cards are handled.
      if (2 > handCount || handCount >= 8) {
        GameCore.logDebug("L1_AA", "cntT_" + handCount);
        return false;
      }
      // Each cover found is removed so that one card never covers two table cards. For example,
      // removing index 1 from [5, 9, 14, -1] leaves [5, 14, -1].
      for (int t = 0; t < handCount; ++t) {
        int index = findSupportingIndex(who, handTiles[t], false);
        if (index < 0) {
          return false;
        }
        for (; index < 36; ++index) {
          groupTiles[index] = groupTiles[index + 1];
          if (groupTiles[index] < 0) {
            break;
          }
        }
        --groupCount;
      }
      return true;
    } catch (Throwable ex) {
      GameCore.logDebug("L1_AA", ex.getMessage());
    }
    return false;
  }

  public int findPickIndex(int add) {
    try {
      if (add < 2 || add > 4) {
        GameCore.logDebug("L1_T", "add_" + add);
        return -1;
      }
      loadHand(add);
      if (handCount == 0) {
        GameCore.logDebug("L1_T",
             "cntT_0_w_" + add + "_M_" + GameCore.attackerSeat + "_A_" +
             GameCore.defenderSeat);
        return -1;
      }
      int deckCount = GameCore.deckPile.getCount();
      // The rank cap is 6 while more than 6 cards are in the deck, 7 when 1..6 remain, and 8,
      // meaning any rank, when the deck is empty. With 4 left, rank-8 cards are held back.
      int rankLimit = deckCount == 0 ? 8 :
          deckCount <= 6 ? 7 :
          6;
      // With pendingMove and one card left, that card is played regardless.
      if (GameCore.gameTable.pendingMove && groupCount == 1) {
        return 0;
      }
      for (int idx = groupCount - 1; idx >= 0; --idx) {
        if (getKind(groupTiles[idx]) != GameCore.trumpSuit && containsRank(groupTiles[idx]) &&
            getRank(groupTiles[idx]) <= rankLimit) {
          return idx;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_T", ex.getMessage());
    }
    return -1;
  }

  public int findMeldIndex(int m) {
    try {
      if (m < 2 || m > 4) {
        GameCore.logDebug("L1_P", "ans_" + m);
        return -1;
      }
      loadHand(m);
      if (handCount == 0) {
        GameCore.logDebug("L1_P", "cntT_0");
        return -1;
      }
      if (groupCount == 0) {
        GameCore.logDebug("L1_P", "cntH_0");
        return -1;
      }
      // m now holds the table rank, and every table card must share it.
      m = getRank(handTiles[0]);
      for (int idx = 1; idx < handCount; ++idx) {
        if (m != getRank(handTiles[idx])) {
          return -1;
        }
      }
      for (int idx = groupCount - 1; idx >= 0; --idx) {
        if (m == getRank(groupTiles[idx])) {
          // When the matching card is trump and the card before it has the same rank, the earlier
          // card is returned instead.
          return (idx > 0 && m == getRank(groupTiles[idx - 1]) &&
                  GameCore.trumpSuit == getKind(groupTiles[idx]))
              ? idx - 1 : idx;
        }
      }
    } catch (Throwable ex) {
      GameCore.logDebug("L1_P", ex.getMessage());
    }
    return -1;
  }
}
