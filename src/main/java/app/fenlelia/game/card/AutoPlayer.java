package app.fenlelia.game.card;

import android.content.Context;

import app.fenlelia.GameCore;
import app.fenlelia.GameTableView;
import app.fenlelia.HandLayout;
import app.fenlelia.MainActivity;
import app.fenlelia.TileView;
import app.lobby.FenleliaView;

/**
 * Computer-controlled table. Each can* override runs the super check without the card, picks a
 * card through GameCore.engine when none is given, and plays it on a new thread that chains
 * into the next step after a delay. A true result therefore means a move was started, not that it
 * finished.
 */
public class AutoPlayer
    extends GameTableView {
  public AutoPlayer(Context ctx) {
    super(ctx, 0, 1);
    try {
      FenleliaView.disableBluetooth();
      HandAnalyzer solver = null;
      // gameLevel 3 and 2 select the two subclasses. Any other value, 0 included, falls back to the
      // base HandAnalyzer.
      switch (GameCore.gameLevel) {
        case 3:
          solver = new StrictMoveSolver();
          break;
        case 2:
          solver = new MoveSolver();
          break;
        default:
          solver = new HandAnalyzer();
          break;
      }
      GameCore.engine = solver;
      // Each seat string is a one-character flag followed by a name. Seat 2 gets a name only with
      // four players and seat 4 only with three or more, so in a two-player game both get an empty
      // string.
      GameCore.placePlayer(this, 1, "1" + GameCore.playerName);
      GameCore.placePlayer(this, 2, GameCore.playerCount == 4 ? "1Paul" : "");
      GameCore.placePlayer(this, 3, "0Mary");
      GameCore.placePlayer(this, 4, GameCore.playerCount > 2 ? "1Peter" : "");
      if (GameCore.player1.active && bottomPanel != null) {
        bottomPanel.setIconBitmap(null, 0.0F);
      }
      // The left and right panels turn in opposite directions, and on each the rotation plus the
      // angle comes to 360.
      if (GameCore.player2.active && leftPanel != null) {
        leftPanel.setPivotX(0.0F);
        leftPanel.setPivotY(0.0F);
        leftPanel.setRotation(90.0F);
        leftPanel.setIconRotation(270.0F);
      }
      if (GameCore.player3.active && topPanel != null) {
        topPanel.alignTop();
        topPanel.setIconBitmap(GameCore.femalePhoto, 0.0F);
      }
      if (GameCore.player4.active && rightPanel != null) {
        rightPanel.setPivotX(0.0F);
        rightPanel.setPivotY(0.0F);
        rightPanel.setRotation(270.0F);
        rightPanel.setIconRotation(90.0F);
      }
    }
    catch (Throwable ex) {
      GameCore.reportException("GaA_", ex.getMessage());
    }
  }

  /**
   * Plays a card for seat attackerSeat, picking one when card is null and the seat is not localSeat.
   */
  @Override
  protected boolean canAttack(TileView card) {
    try {
      // The super check receives null, so it tests only the turn state and never the card.
      if (!super.canAttack(null)) {
        return false;
      }
      int tableCount = GameCore.tablePile.getCount();
      final HandLayout hand = GameCore.getZone(GameCore.attackerSeat);
      if (hand == null) {
        GameCore.reportException("GaA_M1", "hand" + GameCore.attackerSeat + "_null");
        return false;
      }
      // A seat with no cards cannot play, so the turn moves on.
      if (hand.getCount() == 0) {
        super.passAttack();
        return false;
      }
      if (card == null && GameCore.localSeat != GameCore.attackerSeat) {
        // On an empty table any card may go. Otherwise only a rank already on the table may be
        // added, with the fallback tried when nothing matched.
        int idx = tableCount == 0 ? GameCore.engine.pickLeadIndex(GameCore.attackerSeat) : GameCore.engine.pickAddIndex(GameCore.attackerSeat);
        if (idx < 0 && tableCount > 0) {
          idx = GameCore.engine.pickFallbackAddIndex(GameCore.attackerSeat);
        }
        if (idx < 0) {
          // Passing runs on its own thread so the sleeps do not block the caller. noSoundPending
          // lets the no-sound play once, and it is set again only when attackerSeat equals
          // leadSeat.
          new Thread() {
            @Override
            public void run() {
              try {
                if (noSoundPending) {
                  noSoundPending = false;
                  ( (MainActivity) getContext()).playNoSound(hand.male);
                  try {
                    Thread.sleep(500);
                  } catch (Throwable ex) {}
                }
                if (GameCore.attackerSeat == GameCore.leadSeat) {
                  noSoundPending = true;
                }
                try {
                  // animationDelay is used as the base delay in milliseconds throughout this class.
                  Thread.sleep(GameCore.animationDelay);
                } catch (Throwable ex1) {}
                AutoPlayer.super.passAttack();
              }
              catch (Throwable ex) {
                GameCore.reportException("GaA_M2", ex.getMessage());
              }
            }
          }.start();
          return false;
        }
        card = hand.getCard(idx);
        // A null card is reported here and then rejected by the check below.
        if (card == null) {
          GameCore.reportException("GaA_M3", "c" + idx + "_null");
        }
      }
      if (card == null) {
        // The turn is this device's seat: the cards take touches again.
        moveGateOpen = true;
        return false;
      }
      final TileView chosen = card;
      // Placement happens after true has already been returned.
      new Thread() {
        @Override
        public void run() {
          try {
            if (!placeCard(GameCore.attackerSeat, chosen, -1)) {
              return;
            }
            if (GameCore.attackerSeat < 1) {
              GameCore.reportMemory("GaA_M5",
                                    "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
              return;
            }
            // With finalExchange the same seat keeps adding through canThrowIn instead of handing
            // over to canDefend.
            if (finalExchange) {
              try {
                Thread.sleep(GameCore.animationDelay);
              } catch (Throwable ex) {}
              AutoPlayer.this.canThrowIn(null);
              return;
            }
            // cardSoundPending is cleared after one sound, so another plays only once something sets it
            // again.
            if (GameCore.localSeat != GameCore.attackerSeat && cardSoundPending) {
              try {
                Thread.sleep(300L);
              } catch (Throwable ex1) {}
              cardSoundPending = false;
              ( (MainActivity) AutoPlayer.this.getContext()).playCardSound(hand.male,
                  HandAnalyzer.getRank(chosen.cardIndex));
              try {
                Thread.sleep(300L);
              } catch (Throwable ex) {}
            }
            try {
              // Four base delays pass before the defending side answers through canDefend.
              Thread.sleep(GameCore.animationDelay * 4);
            } catch (Throwable ex3) {}
            AutoPlayer.this.canDefend(null);
          }
          catch (Throwable ex2) {
            GameCore.reportException("GaA_M6", ex2.getMessage());
          }
        }
      }.start();
      return true;
    }
    catch (Throwable ex4) {
      GameCore.reportException("GaA_M", ex4.getMessage());
      return false;
    }
  }

  /**
   * Covers an attack card for seat defenderSeat, then either covers again, ends the round or hands
   * back to the attacking side.
   */
  @Override
  protected boolean canCoverSlot(TileView card, int tableSlot) {
    try {
      if (!super.canCoverSlot(null, -1)) {
        return false;
      }
      final HandLayout hand = GameCore.getZone(GameCore.defenderSeat);
      if (hand == null) {
        GameCore.reportException("GaA_AP1", "hand" + GameCore.defenderSeat + "_null");
        return false;
      }
      if (card == null && GameCore.localSeat != GameCore.defenderSeat) {
        int idx = -1;
        // Cards sit in pairs, an attack card at an even slot with its cover in the next odd slot.
        // The first uncovered attack among the four pairs is the target.
        for (int i = 0; i < 8; i += 2) {
          TileView attackCard = GameCore.tablePile.getEntry(i);
          if (attackCard != null && GameCore.tablePile.getEntry(i + 1) == null) {
            idx = GameCore.engine.findCoverIndex(GameCore.defenderSeat, attackCard.cardIndex, true);
            break;
          }
        }
        // When nothing can cover it, the seat gives up through takeTableCards.
        if (idx < 0) {
          super.takeTableCards();
          return false;
        }
        card = hand.getCard(idx);
        if (card == null) {
          GameCore.reportException("GaA_AP2", "c" + idx + "_null");
          return false;
        }
      }
      if (card == null) {
        // The turn is this device's seat: the cards take touches again.
        moveGateOpen = true;
        return false;
      }
      // A slot of -1 lets GameCore choose where the card goes.
      if (tableSlot < 0) {
        tableSlot = GameCore.findCoverSlot(card);
      }
      if (tableSlot < 0) {
        // The missing slot is reported only for a seat other than localSeat.
        if (GameCore.localSeat != GameCore.defenderSeat) {
          GameCore.reportException("GaA_AP3",
                                   "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat +
                                   "_pl_" + GameCore.localSeat);
        }
        return false;
      }
      final TileView chosen = card;
      final int chosenSlot = tableSlot;
      new Thread() {
        @Override
        public void run() {
          try {
            if (!placeCard(GameCore.defenderSeat, chosen, chosenSlot)) {
              return;
            }
            if (GameCore.defenderSeat < 1) {
              GameCore.reportMemory("GaA_AP5",
                                    "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
              return;
            }
            // The scan stops at the first empty attack slot. Any uncovered attack before that
            // point makes this seat cover again after two delays.
            for (int j = 0; j < 8 && GameCore.tablePile.getEntry(j) != null; j += 2) {
              if (GameCore.tablePile.getEntry(j + 1) == null) {
                try {
                  Thread.sleep(GameCore.animationDelay * 2);
                } catch (Throwable ex) {}
                AutoPlayer.this.canCoverSlot(null, -1);
                return;
              }
            }
            // The round ends when the covering seat is out of cards or the table holds 12 cards,
            // which is six pairs.
            if (hand.getCount() == 0 || GameCore.tablePile.getCount() >= 12) {
              AutoPlayer.this.discardTable(GameCore.attackerSeat);
              return;
            }
            // Suppose four pairs have all attack cards of one rank and all covers of another. With
            // 36 indices and four per rank, every card of both ranks is then on the table, so
            // nothing more can match them and the round ends.
            if (GameCore.tablePile.getCount() == 8) {
              TileView a0 = GameCore.tablePile.getEntry(0), d0 = GameCore.tablePile.getEntry(1), a1 = GameCore.tablePile.getEntry(2),
                                                           d1 = GameCore.tablePile.getEntry(3), a2 = GameCore.tablePile.getEntry(4),
                                                           d2 = GameCore.tablePile.getEntry(5), a3 = GameCore.tablePile.getEntry(6),
                                                           d3 = GameCore.tablePile.getEntry(7);
              if (a0 != null && d0 != null && a1 != null && d1 != null && a2 != null && d2 != null && a3 != null && d3 != null) {
                int attackRank = HandAnalyzer.getRank(a0.cardIndex), coverRank = HandAnalyzer.getRank(d0.cardIndex);
                if (attackRank == HandAnalyzer.getRank(a1.cardIndex) && attackRank == HandAnalyzer.getRank(a2.cardIndex) &&
                    attackRank == HandAnalyzer.getRank(a3.cardIndex) && coverRank == HandAnalyzer.getRank(d1.cardIndex) &&
                    coverRank == HandAnalyzer.getRank(d2.cardIndex) && coverRank == HandAnalyzer.getRank(d3.cardIndex)) {
                  AutoPlayer.this.discardTable(GameCore.attackerSeat);
                  return;
                }
              }
            }
            try {
              Thread.sleep(GameCore.animationDelay * 4);
            } catch (Throwable ex) {}
            // Otherwise control returns to the attacking seat, which may add more.
            AutoPlayer.this.canAttack(null);
          }
          catch (Throwable ex1) {
            GameCore.reportException("GaA_AP6", ex1.getMessage());
          }
        }
      }.start();
      return true;
    }
    catch (Throwable ex2) {
      GameCore.reportException("GaA_AP", ex2.getMessage());
      return false;
    }
  }

  /**
   * Answers an attack for seat defenderSeat. When card is null it may pass the attack on, cover the
   * whole table, give up, or cover the last card.
   */
  @Override
  protected boolean canDefend(TileView card) {
    try {
      if (!super.canDefend(null)) {
        return false;
      }
      final HandLayout hand = GameCore.getZone(GameCore.defenderSeat);
      if (hand == null) {
        GameCore.reportException("GaA_An1", "hand" + GameCore.defenderSeat + "_null");
        return false;
      }
      if (card == null && GameCore.localSeat != GameCore.defenderSeat) {
        int idx;
        // gameType > 0 adds two options before a plain cover: passing with a card of the table
        // rank, and covering every card at once.
        if (GameCore.gameType > 0) {
          if (super.canTransfer()) {
            idx = GameCore.engine.findTransferIndex(GameCore.defenderSeat);
            if (idx >= 0) {
              final TileView meldCard = hand.getCard(idx);
              if (meldCard == null) {
                GameCore.reportException("GaA_An2", "loPe_cnt_" + hand.getCount() + "_ind_" + idx);
                return false;
              }
              // findTransferSlot places the card itself on another thread, so false here means no
              // cover was played.
              new Thread() {
                @Override
                public void run() {
                  try {
                    AutoPlayer.this.findTransferSlot(meldCard);
                  }
                  catch (Throwable ex) {
                    GameCore.reportException("GaA_An3", ex.getMessage());
                  }
                }
              }.start();
              return false;
            }
          }
          // canCoverAll only tests whether every table card can be covered. The covers are then
          // played one at a time through canCoverSlot.
          if (GameCore.hasUncoveredGap()) {
            if (GameCore.engine.canCoverAll(GameCore.defenderSeat)) {
              canCoverSlot(null, -1);
            }
            else {
              super.takeTableCards();
            }
            return false;
          }
        }
        // Passing -1 makes the cover target the last card on the table.
        idx = GameCore.engine.findCoverIndex(GameCore.defenderSeat, -1, true);
        if (idx < 0) {
          super.takeTableCards();
          return false;
        }
        card = hand.getCard(idx);
        if (card == null) {
          GameCore.reportException("GaA_An6", "loAn_cnt_" + hand.getCount() + "_ind_" + idx);
        }
        try {
          // This blocks the calling thread for 0 to 5 base delays, since (int)(random*6) is 0..5.
          // For example, animationDelay 200 gives 0 to 1000 ms.
          Thread.sleep( (int) (Math.random() * 6) * GameCore.animationDelay);
        } catch (Throwable ex) {}
      }
      if (card == null) {
        // The turn is this device's seat: the cards take touches again.
        moveGateOpen = true;
        return false;
      }
      final TileView chosen = card;
      new Thread() {
        @Override
        public void run() {
          try {
            if (!placeCard(GameCore.defenderSeat, chosen, -1)) {
              return;
            }
            if (GameCore.defenderSeat < 1) {
              GameCore.reportMemory("GaA_An8",
                                    "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
              return;
            }
            // This sound plays only when a seat other than localSeat empties its hand with a
            // non-trump card.
            if (GameCore.defenderSeat != GameCore.localSeat && hand.getCount() == 0 &&
                HandAnalyzer.getSuit(chosen.cardIndex) != GameCore.trumpSuit) {
              try {
                Thread.sleep(300L);
              } catch (Throwable ex) {}
              ( (MainActivity) AutoPlayer.this.getContext()).playKissSound(hand.male);
              try {
                Thread.sleep(1000);
              } catch (Throwable ex1) {}
            }
            if (hand.getCount() == 0 || GameCore.tablePile.getCount() >= 12) {
              AutoPlayer.this.discardTable(GameCore.attackerSeat);
              return;
            }
            if (GameCore.tablePile.getCount() == 8) {
              TileView a0 = GameCore.tablePile.getEntry(0), d0 = GameCore.tablePile.getEntry(1), a1 = GameCore.tablePile.getEntry(2),
                                                           d1 = GameCore.tablePile.getEntry(3), a2 = GameCore.tablePile.getEntry(4),
                                                           d2 = GameCore.tablePile.getEntry(5), a3 = GameCore.tablePile.getEntry(6),
                                                           d3 = GameCore.tablePile.getEntry(7);
              if (a0 != null && d0 != null && a1 != null && d1 != null && a2 != null && d2 != null && a3 != null && d3 != null) {
                int attackRank = HandAnalyzer.getRank(a0.cardIndex), coverRank = HandAnalyzer.getRank(d0.cardIndex);
                if (attackRank == HandAnalyzer.getRank(a1.cardIndex) && attackRank == HandAnalyzer.getRank(a2.cardIndex) &&
                    attackRank == HandAnalyzer.getRank(a3.cardIndex) && coverRank == HandAnalyzer.getRank(d1.cardIndex) &&
                    coverRank == HandAnalyzer.getRank(d2.cardIndex) && coverRank == HandAnalyzer.getRank(d3.cardIndex)) {
                  AutoPlayer.this.discardTable(GameCore.attackerSeat);
                  return;
                }
              }
            }
            try {
              Thread.sleep(GameCore.animationDelay * 4);
            } catch (Throwable ex) {}
            AutoPlayer.this.canAttack(null);
          }
          catch (Throwable ex2) {
            GameCore.reportException("GaA_An9", ex2.getMessage());
          }
        }
      }.start();
      return true;
    }
    catch (Throwable ex3) {
      GameCore.reportException("GaA_An", ex3.getMessage());
      return false;
    }
  }

  /**
   * Lets seat attackerSeat keep adding cards until cardsToAdd runs out or it has nothing to add.
   */
  @Override
  protected boolean canThrowIn(TileView card) {
    try {
      if (!super.canThrowIn(null)) {
        return false;
      }
      final HandLayout hand = GameCore.getZone(GameCore.attackerSeat);
      if (hand == null) {
        GameCore.reportException("GaA_Ad1", "hand" + GameCore.attackerSeat + "_null");
        return false;
      }
      // With an empty hand, finalExchange decides between takePenalty and advanceTurn.
      if (hand.getCount() == 0) {
        if (finalExchange) {
          super.takePenalty();
        }
        else {
          super.advanceTurn();
        }
        return false;
      }
      if (card == null && GameCore.localSeat != GameCore.attackerSeat) {
        int idx = GameCore.engine.pickAddAfterTakeIndex(GameCore.attackerSeat);
        if (idx < 0) {
          new Thread() {
            @Override
            public void run() {
              try {
                Thread.sleep(GameCore.animationDelay);
              } catch (Throwable ex) {}
              try {
                if (noSoundPending) {
                  noSoundPending = false;
                  ( (MainActivity) getContext()).playNoSound(hand.male);
                  try {
                    Thread.sleep(500);
                  } catch (Throwable ex1) {}
                }
                AutoPlayer.super.advanceTurn();
              }
              catch (Throwable ex2) {
                GameCore.reportException("GaA_Ad2", ex2.getMessage());
              }
            }
          }.start();
          return false;
        }
        card = hand.getCard(idx);
        if (card == null) {
          GameCore.reportException("GaA_Ad3", "loTa_cnt_" + hand.getCount() + "_ind_" + idx);
          return false;
        }
      }
      if (card == null) {
        // The turn is this device's seat: the cards take touches again.
        moveGateOpen = true;
        return false;
      }
      final TileView chosen = card;
      new Thread() {
        @Override
        public void run() {
          try {
            // Clearing both flags makes this sound and the no-sound play at most once until
            // something sets them again.
            if (GameCore.localSeat != GameCore.attackerSeat && addSoundPending) {
              addSoundPending = noSoundPending = false;
              ( (MainActivity) getContext()).playAddSound(hand.male);
              try {
                Thread.sleep(1000);
              } catch (Throwable ex) {}
            }
            if (!placeCard(GameCore.attackerSeat, chosen, -1)) {
              return;
            }
            if (GameCore.attackerSeat < 1) {
              GameCore.reportMemory("GaA_Ad5",
                                    "f_" + GameCore.leadSeat + "_M_" + GameCore.attackerSeat + "_A_" + GameCore.defenderSeat);
              return;
            }
            // cardsToAdd is how many cards may still be added. Starting from 2, the first card
            // leaves 1 and continues, and the second reaches 0 and clears the table.
            if ( --GameCore.cardsToAdd <= 0) {
              AutoPlayer.this.moveTableToDefender();
              return;
            }
            try {
              Thread.sleep(GameCore.animationDelay);
            } catch (Throwable ex1) {}
            AutoPlayer.this.canThrowIn(null);
          }
          catch (Throwable ex2) {
            GameCore.reportException("GaA_Ad6", ex2.getMessage());
          }
        }
      }.start();
      return true;
    }
    catch (Throwable ex3) {
      GameCore.reportException("GaA_Ad", ex3.getMessage());
      return false;
    }
  }

  /**
   * Passes the attack on with card. The free slot is returned at once, while placing, the sound and
   * swapRoles run on another thread.
   */
  @Override
  protected int findTransferSlot(final TileView card) {
    try {
      if (card == null) {
        GameCore.reportException("GaA_P1", "c_0");
        return -1;
      }
      // The super call receives null, so the slot does not depend on the card.
      int slot = super.findTransferSlot(null);
      if (slot < 0) {
        return -1;
      }
      new Thread() {
        @Override
        public void run() {
          try {
            if (!placeCard(GameCore.defenderSeat, card, slot)) {
              return;
            }
            if (GameCore.localSeat != GameCore.defenderSeat) {
              HandLayout hand = GameCore.getZone(GameCore.defenderSeat);
              if (hand != null) {
                try {
                  Thread.sleep(300L);
                } catch (Throwable ex) {}
                ( (MainActivity) getContext()).playTransferSound(hand.male, HandAnalyzer.getRank(card.cardIndex));
              }
            }
            // swapRoles runs only after placeCard succeeded.
            AutoPlayer.this.swapRoles();
          }
          catch (Throwable ex) {
            GameCore.reportException("GaA_P2", ex.getMessage());
          }
        }
      }.start();
      return slot;
    }
    catch (Throwable ex) {
      GameCore.reportException("GaA_P", ex.getMessage());
      return -1;
    }
  }
}
