package app.fenlelia.game.card;

import app.fenlelia.GameCore;
import app.fenlelia.HandLayout;

/**
 * Move chooser built on HandAnalyzer. The picks return an index into handCards or -1. Most of
 * them defer to the HandAnalyzer pick when their own rules find nothing or throw;
 * pickAddIndex returns -1 instead.
 */
public class MoveSolver extends HandAnalyzer
{
    /**
     * Opponent card values copied by loadOpponentHand, followed by a -1 terminator. The 37 slots hold up to
     * 36 values plus that terminator.
     */
    final int[] opponentCards = new int[37];
    /**
     * Number of values in opponentCards; every loadOpponentHand call first resets it to 0.
     */
    int opponentCardCount;
    /**
     * Count read from GameCore.deckPile on each loadHand, so it is stale until loadHand has run.
     * Several rules below allow high trumps only when it is 2 or less, and 0 enables
     * pickTrumpLeadIndex.
     */
    int deckCount;

    public MoveSolver()
    {
    }

    /**
     * Index of the hand card with this rank and kind, or -1. Ranks outside 0..9 and kinds outside
     * 0..3 are logged and give -1 without scanning.
     */
    private int findCardIndex(int rank, int kind)
    {
        int i = 0;

        try
        {
            if (rank < 0 || rank > 9)
            {
                GameCore.logDebug("L2_Se", "val_" + rank);

                return -1;
            }

            if (kind < 0 || kind > 3)
            {
                GameCore.logDebug("L2_Se", "mas_" + kind);

                return -1;
            }

            while (i < handCardCount)
            {
                if (getRank(handCards[i]) == rank && getSuit(handCards[i]) == kind)
                {
                    return i;
                }

                i++;
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_Se", t.getMessage());
        }

        return -1;
    }

    // Index of a held trump worth playing against the opponent, or -1.
    private int pickTrumpLeadIndex()
    {
        try
        {
            // With more than two active players no trump is offered.
            if (countActivePlayers() > 2)
            {
                return -1;
            }

            int opponentTrumpRank = -1;

            // The walk goes downward, so opponentTrumpRank ends as the rank of the lowest-index trump of the
            // opponent. It stays -1 when the opponent has no trump, which lets any held trump pass the
            // "> opponentTrumpRank" tests.
            for (int i = opponentCardCount - 1; i >= 0; i--)
            {
                if (getSuit(opponentCards[i]) == GameCore.trumpSuit)
                {
                    opponentTrumpRank = getRank(opponentCards[i]);
                }
            }

            int firstTrumpRank = -1;
            int secondTrumpRank = -1;
            int rankRuns = 1;

            // After this walk firstTrumpRank and secondTrumpRank are the ranks of the two lowest-index trumps held,
            // secondTrumpRank having the lower index. With one trump secondTrumpRank stays -1. Trumps at indexes 5, 3, 1
            // leave firstTrumpRank from index 3 and secondTrumpRank from index 1.
            for (int i = handCardCount - 1; i >= 0; i--)
            {
                if (getSuit(handCards[i]) == GameCore.trumpSuit)
                {
                    if (firstTrumpRank < 0)
                    {
                        firstTrumpRank = getRank(handCards[i]);
                    }
                    else if (secondTrumpRank < 0)
                    {
                        secondTrumpRank = getRank(handCards[i]);
                    }
                    else
                    {
                        firstTrumpRank = secondTrumpRank;
                        secondTrumpRank = getRank(handCards[i]);
                    }
                }

                // rankRuns counts runs of equal rank between neighbouring tiles, starting at 1; ranks 2,
                // 2, 5, 7 give rankRuns 3.
                if (i > 0 && getRank(handCards[i]) != getRank(handCards[i - 1]))
                {
                    rankRuns++;
                }
            }

            // A trump is offered only if the hand holds no more tiles of its rank than there are
            // opponent cards.
            if (firstTrumpRank > opponentTrumpRank && countRank(firstTrumpRank) <= opponentCardCount && countActivePlayers() < 3)
            {
                if (rankRuns < 3)
                {
                    return findCardIndex(firstTrumpRank, GameCore.trumpSuit);
                }
                else if (rankRuns <= 3 && secondTrumpRank >= 0)
                {
                    return findCardIndex(firstTrumpRank, GameCore.trumpSuit);
                }
            }

            // Second choice is secondTrumpRank. With rankRuns 3, firstTrumpRank is still preferred when it beats opponentTrumpRank and its
            // rank is held once or fits the opponent count.
            if (secondTrumpRank > opponentTrumpRank)
            {
                if (rankRuns <= 2 && countRank(secondTrumpRank) <= opponentCardCount)
                {
                    return findCardIndex(secondTrumpRank, GameCore.trumpSuit);
                }
                else if (rankRuns <= 3)
                {
                    if (firstTrumpRank > opponentTrumpRank && (countRank(firstTrumpRank) <= opponentCardCount || countRank(firstTrumpRank) == 1))
                    {
                        return findCardIndex(firstTrumpRank, GameCore.trumpSuit);
                    }

                    if (countRank(firstTrumpRank) == 1 && countRank(secondTrumpRank) <= opponentCardCount)
                    {
                        return findCardIndex(secondTrumpRank, GameCore.trumpSuit);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_TE", t.getMessage());
        }

        return -1;
    }

    /**
     * Number of hand cards of this rank. Ranks outside 0..8 are logged and count 0.
     */
    private int countRank(int rank)
    {
        int count = 0;

        try
        {
            if (rank < 0 || rank > 8)
            {
                GameCore.logDebug("L2_BC", "val_" + rank);

                return 0;
            }
            else
            {
                for (int i = 0; i < handCardCount; i++)
                {
                    if (getRank(handCards[i]) == rank)
                    {
                        count++;
                    }
                }

                return count;
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_BC", t.getMessage());
        }

        return count;
    }

    /**
     * Only trumps against a non-trump card are tried here, so a trump card always goes to the
     * HandAnalyzer pick.
     */
    @Override
    public int findCoverIndex(int seat, int card, boolean reset)
    {
        int singleIndex = -1;

        try
        {
            // An out-of-range player falls back to GameCore.defenderSeat; if that is also outside
            // 2..4 the call returns -1.
            if (seat < 2 || seat > 4)
            {
                seat = GameCore.defenderSeat;
            }

            if (seat < 2 || seat > 4)
            {
                GameCore.logDebug("L2_An", "ans_" + seat);

                return -1;
            }

            // With reset false, data from the previous loadHand is reused, deckCount included.
            if (reset)
            {
                loadHand(seat);
            }

            if (tableCardCount == 0)
            {
                GameCore.logDebug("L2_An", "cntT_0");

                return -1;
            }

            // A negative card means the last table card.
            if (card < 0)
            {
                card = tableCards[tableCardCount - 1];
            }

            // First pass: highest-index matching trump, limited to ranks below 6 unless deckCount
            // is 2 or less.
            for (int i = handCardCount - 1; i >= 0; i--)
            {
                if (getSuit(handCards[i]) == GameCore.trumpSuit && getSuit(card) != GameCore.trumpSuit)
                {
                    if (tableHasRank(handCards[i]) && (getRank(handCards[i]) < 6 || deckCount <= 2))
                    {
                        return i;
                    }
                }
            }

            // Second pass ignores tableHasRank and prefers a trump that shares its rank with a
            // neighbour and beats card. singleIndex keeps the first unpaired trump seen.
            for (int i = handCardCount - 1; i >= 0; i--)
            {
                if (getSuit(handCards[i]) == GameCore.trumpSuit && getSuit(card) != GameCore.trumpSuit)
                {
                    if (getRank(handCards[i]) < 6 || deckCount <= 2)
                    {
                        if ((i > 0 && getRank(handCards[i]) == getRank(handCards[i - 1])) || (i < (handCardCount - 1) && getRank(handCards[i]) == getRank(handCards[i + 1])))
                        {
                            if (getRank(handCards[i]) > getRank(card))
                            {
                                // A paired trump more than two ranks above the remembered single
                                // gives way to the single, e.g. single rank 2 against pair rank 5.
                                if (singleIndex >= 0 && getRank(handCards[i]) - getRank(handCards[singleIndex]) > 2)
                                {
                                    return singleIndex;
                                }

                                return i;
                            }
                        }
                        else if (singleIndex == -1)
                        {
                            singleIndex = i;
                        }
                    }
                    else
                    {
                        // The first trump ruled out by the rank limit ends the pass.
                        break;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_An", t.getMessage());
        }

        return super.findCoverIndex(seat, card, reset);
    }

    /**
     * Superclass load first, then deckCount is refreshed; if the load throws, deckCount keeps
     * its old value.
     */
    @Override
    void loadHand(int who)
    {
        try
        {
            super.loadHand(who);
            deckCount = GameCore.deckPile.getCount();
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_SHT", t.getMessage());
        }
    }

    /**
     * Lead choice. At deckCount 0 a trump from pickTrumpLeadIndex against the defenderSeat zone wins
     * first; otherwise one tile of a low equal-rank pair is taken.
     */
    @Override
    public int pickLeadIndex(int whoAttacks)
    {
        try
        {
            if (whoAttacks < 2 || whoAttacks > 4)
            {
                whoAttacks = GameCore.attackerSeat;
            }

            if (whoAttacks < 2 || whoAttacks > 4)
            {
                GameCore.logDebug("L2_M", "mov_" + whoAttacks);

                return -1;
            }

            loadHand(whoAttacks);

            if (handCardCount < 1)
            {
                return -1;
            }

            // lastNonTrumpIndex is the highest index of a non-trump tile, trumpCount the number of trumps held.
            int lastNonTrumpIndex = -1;
            int trumpCount = 0;
            int i = handCardCount - 1;
            int trumpLeadIndex = -1;

            if (deckCount == 0)
            {
                loadOpponentHand(GameCore.defenderSeat);
                trumpLeadIndex = pickTrumpLeadIndex();

                if (trumpLeadIndex >= 0)
                {
                    return trumpLeadIndex;
                }
            }

            while (i >= 0)
            {
                if (getSuit(handCards[i]) != GameCore.trumpSuit)
                {
                    lastNonTrumpIndex = i;

                    break;
                }

                i--;
            }

            for (i = 0; i < handCardCount; i++)
            {
                if (getSuit(handCards[i]) == GameCore.trumpSuit)
                {
                    trumpCount++;
                }
            }

            // (deckCount / 2) * 2 rounds deckCount down to even. At deckCount 3 a pair of rank
            // 6 gives 12 + 2 = 14 and passes, while rank 7 gives 16 and ends the search.
            for (int j1 = handCardCount - 1; j1 >= 1; j1--)
            {
                if (getRank(handCards[j1]) == getRank(handCards[j1 - 1]))
                {
                    if ((getRank(handCards[j1]) - getRank(handCards[lastNonTrumpIndex])) > 2 || (getRank(handCards[j1]) * 2 + (deckCount / 2) * 2) > 14)
                    {
                        break;
                    }

                    // A pair containing a trump is used only when more than one trump is held.
                    if (getSuit(handCards[j1]) != GameCore.trumpSuit && getSuit(handCards[j1 - 1]) != GameCore.trumpSuit || (trumpCount > 1 && (getRank(handCards[j1]) * 2 + (deckCount / 2) * 2) <= 14))
                    {
                        // If the upper tile is the trump, its lower-index partner is returned
                        // instead.
                        if (getSuit(handCards[j1]) == GameCore.trumpSuit)
                        {
                            return j1 - 1;
                        }

                        return j1;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_M", t.getMessage());
        }

        return super.pickLeadIndex(whoAttacks);
    }

    @Override
    public int pickAddIndex(int whoAttacks)
    {
        try
        {
            if (whoAttacks < 2 || whoAttacks > 4)
            {
                whoAttacks = GameCore.attackerSeat;
            }

            if (whoAttacks < 2 || whoAttacks > 4)
            {
                GameCore.logDebug("L2_Ad", "mov_" + whoAttacks);

                return -1;
            }

            loadHand(whoAttacks);

            if (handCardCount < 1)
            {
                return -1;
            }

            int firstKind = -1;
            int secondKind = -1;
            int trumpCount = 0;
            int l1 = 0;

            // Collects kinds whose tile below rank 8 is directly followed by a trump in table
            // order. firstKind keeps the first such kind, secondKind the last later one.
            while (l1 < tableCardCount - 1)
            {
                if (getRank(tableCards[l1]) < 8 && getSuit(tableCards[l1]) != GameCore.trumpSuit && getSuit(tableCards[l1 + 1]) == GameCore.trumpSuit)
                {
                    if (firstKind < 0)
                    {
                        firstKind = getSuit(tableCards[l1]);
                    }
                    else
                    {
                        secondKind = getSuit(tableCards[l1]);
                    }
                }

                l1++;
            }

            // Preferred: a matching tile below rank 8 of those kinds.
            for (l1 = handCardCount - 1; l1 >= 0; l1--)
            {
                if ((getSuit(handCards[l1]) == firstKind || getSuit(handCards[l1]) == secondKind) && tableHasRank(handCards[l1]) && getRank(handCards[l1]) < 8)
                {
                    return l1;
                }
            }

            for (l1 = handCardCount - 1; l1 >= 0; l1--)
            {
                if (getSuit(handCards[l1]) != GameCore.trumpSuit && tableHasRank(handCards[l1]))
                {
                    return l1;
                }
            }

            for (l1 = 0; l1 < handCardCount; l1++)
            {
                if (getSuit(handCards[l1]) == GameCore.trumpSuit)
                {
                    trumpCount++;
                }
            }


            // With at most one trump held, or a tile where rank * 2 + deckCount reaches 16 (rank
            // 7 at deckCount 2), the tile is kept back except at deckCount 0. Rank 6 at
            // deckCount 3 gives 15 and is returned.
            for (l1 = handCardCount - 1; l1 >= 0; l1--)
            {
                if (tableHasRank(handCards[l1]))
                {
                    if (trumpCount <= 1 || (getRank(handCards[l1]) > 4 && (getRank(handCards[l1]) * 2 + deckCount) >= 16))
                    {
                        if (deckCount == 0)
                        {
                            return l1;
                        }
                    }
                    else
                    {
                        return l1;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_Ad", t.getMessage());
        }

        return -1;
    }

    /**
     * Highest-index matching non-trump below rank 6, else the superclass pick.
     */
    @Override
    public int pickFallbackAddIndex(int whoAttacks)
    {
        try
        {
            if (whoAttacks < 2 || whoAttacks > 4)
            {
                whoAttacks = GameCore.attackerSeat;
            }

            if (whoAttacks < 2 || whoAttacks > 4)
            {
                GameCore.logDebug("L2_Ad2", "mov_" + whoAttacks);

                return -1;
            }

            loadHand(whoAttacks);

            if (handCardCount < 1)
            {
                return -1;
            }

            for (int l1 = handCardCount - 1; l1 >= 0; l1--)
            {
                if (getSuit(handCards[l1]) != GameCore.trumpSuit && getRank(handCards[l1]) < 6 && tableHasRank(handCards[l1]))
                {
                    return l1;
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_Ad2", t.getMessage());
        }

        return super.pickFallbackAddIndex(whoAttacks);
    }

    /**
     * Fills opponentCards from the zone of whoAttacks, which may be 1..4, wider than the 2..4 the picks
     * accept. Count and terminator are reset first, so a rejected or null zone leaves an empty
     * hand.
     */
    void loadOpponentHand(int seat)
    {
        try
        {
            opponentCardCount = 0;
            opponentCards[0] = -1;

            if (seat < 1 || seat > 4)
            {
                GameCore.logDebug("L2_Sp", "ans_" + seat);

                return;
            }

            HandLayout hand = GameCore.getZone(seat);

            if (hand != null)
            {
                opponentCardCount = hand.getCount();

                int i = 0;

                while (i < opponentCardCount)
                {
                    opponentCards[i] = hand.getCard(i).cardIndex;

                    i++;
                }

                // Terminator after the last value: 3 cards fill slots 0..2 and slot 3 gets -1.
                opponentCards[i] = -1;
            }
            else
            {
                GameCore.logDebug("L2_Sp", "h_null_ans_" + seat);
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_Sp", t.getMessage());
        }
    }
}
