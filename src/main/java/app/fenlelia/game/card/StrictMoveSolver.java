package app.fenlelia.game.card;

import app.fenlelia.GameCore;

/**
 * Stricter variant that also weighs hand cards from the defenderSeat zone in several picks, falling
 * back to the MoveSolver picks.
 */
public class StrictMoveSolver extends MoveSolver
{
    public StrictMoveSolver()
    {
    }

    // True if the only opponent card beats the given card.
    private boolean opponentCanBeat(int card)
    {
        try
        {
            // Values outside 0..35 are logged and count as not beaten; with more than one opponent
            // card the answer is false.
            if (card >= 0 && card <= 35)
            {
                if (opponentCardCount > 1)
                {
                    return false;
                }
                else
                {
                    // A trump of the opponent beats any non-trump and lower trumps; a non-trump beats
                    // only lower cards of its own kind.
                    if (getSuit(opponentCards[0]) == GameCore.trumpSuit)
                    {
                        if (getSuit(card) != GameCore.trumpSuit)
                        {
                            return true;
                        }
                        else if (getRank(card) < getRank(opponentCards[0]))
                        {
                            return true;
                        }
                    }
                    else if (getSuit(card) == getSuit(opponentCards[0]) && getRank(card) < getRank(opponentCards[0]))
                    {
                        return true;
                    }
                }
            }
            else
            {
                GameCore.logDebug("L3_SM", "val_" + card);
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_SM", t.getMessage());
        }

        return false;
    }

    /**
     * Reads opponentCards as left by the caller's loadOpponentHand. Highest-index non-trump the opponent card does
     * not beat, then the same among trumps, else MoveSolver.pickLeadIndex, which reloads the hand.
     */
    private int pickUnbeatenLeadIndex(int whoAttacks)
    {
        try
        {
            for (int i = handCardCount - 1; i >= 0; i--)
            {
                if (getSuit(handCards[i]) != GameCore.trumpSuit && !opponentCanBeat(handCards[i]))
                {
                    return i;
                }
            }

            for (int i = handCardCount - 1; i >= 0; i--)
            {
                if (getSuit(handCards[i]) == GameCore.trumpSuit && !opponentCanBeat(handCards[i]))
                {
                    return i;
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_LM", t.getMessage());
        }

        return super.pickLeadIndex(whoAttacks);
    }

    /**
     * Only tiles of card's kind with a higher rank count, so a trump answers only a trump here.
     */
    @Override
    public int findCoverIndex(int seat, int card, boolean reset)
    {
        int singleIndex = -1;

        try
        {
            if (seat < 2 || seat > 4)
            {
                seat = GameCore.defenderSeat;
            }

            if (seat < 2 || seat > 4)
            {
                GameCore.logDebug("L3_An", "ans_" + seat);

                return -1;
            }

            if (reset)
            {
                loadHand(seat);
            }

            if (tableCardCount == 0)
            {
                GameCore.logDebug("L3_An", "cntT_0");

                return -1;
            }

            if (card < 0)
            {
                card = tableCards[tableCardCount - 1];
            }

            // First pass: highest-index matching tile; trumps above rank 5 only at deckCount 2 or
            // less.
            for (int i = handCardCount - 1; i >= 0; i--)
            {
                if (getSuit(handCards[i]) == getSuit(card) && getRank(handCards[i]) > getRank(card))
                {
                    if (tableHasRank(handCards[i]) && (getSuit(handCards[i]) != GameCore.trumpSuit || (getRank(handCards[i]) <= 5 || deckCount <= 2)))
                    {
                        return i;
                    }
                }
            }

            // Second pass ignores tableHasRank. A tile equal in rank to the one below it is weighed
            // against singleIndex, the first single seen.
            for (int i = handCardCount - 1; i >= 0; i--)
            {
                if (getSuit(handCards[i]) == getSuit(card) && getRank(handCards[i]) > getRank(card))
                {
                    if (getSuit(handCards[i]) == GameCore.trumpSuit && (getRank(handCards[i]) > 5 && deckCount > 2))
                    {
                        continue;
                    }
                    else
                    {
                        if (i > 0 && getRank(handCards[i]) == getRank(handCards[i - 1]))
                        {
                            if (singleIndex > 0)
                            {
                                // The paired tile wins when it is no further above singleIndex than singleIndex is
                                // above card and is below rank 7: card 2, singleIndex 4, tile 6 gives 2 <=
                                // 2, so the tile.
                                if ((getRank(handCards[i]) - getRank(handCards[singleIndex])) <= (getRank(handCards[singleIndex]) - getRank(card)) && getRank(handCards[i]) < 7)
                                {
                                    return i;
                                }

                                return singleIndex;
                            }

                            return i;
                        }

                        if (singleIndex == -1)
                        {
                            singleIndex = i;
                        }
                    }
                }
            }

            // No pair found, so the remembered single.
            if (singleIndex >= 0)
            {
                return singleIndex;
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_An", t.getMessage());
        }

        return super.findCoverIndex(seat, card, reset);
    }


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
                GameCore.logDebug("L3_M", "mov_" + whoAttacks);

                return -1;
            }

            super.loadHand(whoAttacks);

            if (handCardCount < 1)
            {
                return -1;
            }

            super.loadOpponentHand(GameCore.defenderSeat);

            // One opponent card with two active players hands over to pickUnbeatenLeadIndex.
            if (opponentCardCount == 1 && countActivePlayers() == 2)
            {
                return pickUnbeatenLeadIndex(whoAttacks);
            }

            int i = handCardCount - 1;

            // lastNonTrumpRank is the rank of the highest-index non-trump and is the reference for the
            // three-rank limit below.
            int lastNonTrumpRank = -1;

            while (i >= 0)
            {
                if (getSuit(handCards[i]) != GameCore.trumpSuit)
                {
                    lastNonTrumpRank = getRank(handCards[i]);

                    break;
                }

                i--;
            }

            for (int j = handCardCount - 1; j >= 0; j--)
            {
                int kind = getSuit(handCards[j]);
                int rank = getRank(handCards[j]);
                boolean allowed = true;

                // A tile is ruled out when the opponent holds a higher card of its kind.
                for (int k = 0; k < opponentCardCount; k++)
                {
                    if (getSuit(opponentCards[k]) == kind && getRank(opponentCards[k]) > rank)
                    {
                        allowed = false;
                        break;
                    }
                }

                if (allowed)
                {
                    // Ranks above 5 need rank * 2 + deckCount below 16: rank 7 passes at
                    // deckCount 1 (15) but not at 2 (16).
                    if (kind != GameCore.trumpSuit && ((lastNonTrumpRank == -1 || rank - lastNonTrumpRank <= 3) && (rank <= 5 || rank * 2 + deckCount < 16)))
                    {
                        return j;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_M", t.getMessage());
        }

        return super.pickLeadIndex(whoAttacks);
    }

    /**
     * As in MoveSolver, except that a matching non-trump sharing the kind of a lone opponent card is
     * passed over; returns -1 when nothing fits.
     */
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
                GameCore.logDebug("L3_Ad", "mov_" + whoAttacks);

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
                    // Opponent reloaded from defenderSeat before each check.
                    super.loadOpponentHand(GameCore.defenderSeat);

                    if (opponentCardCount != 1 || getSuit(handCards[l1]) != getSuit(opponentCards[0]))
                    {
                        return l1;
                    }
                }
            }

            for (l1 = 0; l1 < handCardCount; l1++)
            {
                if (getSuit(handCards[l1]) == GameCore.trumpSuit)
                {
                    trumpCount++;
                }
            }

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
            GameCore.logDebug("L3_Ad", t.getMessage());
        }

        return -1;
    }

    /**
     * At deckCount 2 or less any matching non-trump qualifies regardless of rank; otherwise
     * MoveSolver's version, which also requires rank below 6.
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
                GameCore.logDebug("L3_Ad2", "mov_" + whoAttacks);

                return -1;
            }

            super.loadHand(whoAttacks);

            if (handCardCount < 1)
            {
                return -1;
            }

            if (deckCount <= 2)
            {

                for (int l1 = handCardCount - 1; l1 >= 0; l1--)
                {
                    if (getSuit(handCards[l1]) != GameCore.trumpSuit && tableHasRank(handCards[l1]))
                    {
                        return l1;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_Ad2", t.getMessage());
        }

        return super.pickFallbackAddIndex(whoAttacks);
    }

}
