package app.fenlelia.game.card;

import app.fenlelia.GameCore;

/**
 * Stricter variant that also weighs table cards from the defenderSeat zone in several picks, falling
 * back to the MoveSolver picks.
 */
public class StrictMoveSolver extends MoveSolver
{
    public StrictMoveSolver()
    {
    }

    // True if the only table card beats the given card.
    private boolean isWeakerThanTable(int value)
    {
        try
        {
            // Values outside 0..35 are logged and count as not beaten; with more than one table
            // card the answer is false.
            if (value >= 0 && value <= 35)
            {
                if (entryCount > 1)
                {
                    return false;
                }
                else
                {
                    // A trump on the table beats any non-trump and lower trumps; a non-trump beats
                    // only lower cards of its own kind.
                    if (getKind(entries[0]) == GameCore.trumpSuit)
                    {
                        if (getKind(value) != GameCore.trumpSuit)
                        {
                            return true;
                        }
                        else if (getRank(value) < getRank(entries[0]))
                        {
                            return true;
                        }
                    }
                    else if (getKind(value) == getKind(entries[0]) && getRank(value) < getRank(entries[0]))
                    {
                        return true;
                    }
                }
            }
            else
            {
                GameCore.logDebug("L3_SM", "val_" + value);
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_SM", t.getMessage());
        }

        return false;
    }

    /**
     * Reads entries as left by the caller's loadTable. Highest-index non-trump the table card does
     * not beat, then the same among trumps, else MoveSolver.pickDiscard, which reloads the hand.
     */
    private int findNonCandidate(int whoAttacks)
    {
        try
        {
            for (int i = groupCount - 1; i >= 0; i--)
            {
                if (getKind(groupTiles[i]) != GameCore.trumpSuit && !isWeakerThanTable(groupTiles[i]))
                {
                    return i;
                }
            }

            for (int i = groupCount - 1; i >= 0; i--)
            {
                if (getKind(groupTiles[i]) == GameCore.trumpSuit && !isWeakerThanTable(groupTiles[i]))
                {
                    return i;
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_LM", t.getMessage());
        }

        return super.pickDiscard(whoAttacks);
    }

    /**
     * Only tiles of pair's kind with a higher rank count, so a trump answers only a trump here.
     */
    @Override
    public int findSupportingIndex(int whoAttacks, int pair, boolean reset)
    {
        int h1 = -1;
        int h2 = -1;

        try
        {
            if (whoAttacks < 2 || whoAttacks > 4)
            {
                whoAttacks = GameCore.defenderSeat;
            }

            if (whoAttacks < 2 || whoAttacks > 4)
            {
                GameCore.logDebug("L3_An", "ans_" + whoAttacks);

                return h1;
            }

            if (reset)
            {
                loadHand(whoAttacks);
            }

            if (handCount == 0)
            {
                GameCore.logDebug("L3_An", "cntT_0");

                return h1;
            }

            if (pair < 0)
            {
                pair = handTiles[handCount - 1];
            }

            // First pass: highest-index drawable tile; trumps above rank 5 only at difficulty 2 or
            // less.
            for (int i = groupCount - 1; i >= 0; i--)
            {
                if (getKind(groupTiles[i]) == getKind(pair) && getRank(groupTiles[i]) > getRank(pair))
                {
                    if (containsRank(groupTiles[i]) && (getKind(groupTiles[i]) != GameCore.trumpSuit || (getRank(groupTiles[i]) <= 5 || difficulty <= 2)))
                    {
                        return i;
                    }
                }
            }

            // Second pass ignores containsRank. A tile equal in rank to the one below it is weighed
            // against h2, the first single seen.
            for (int i = groupCount - 1; i >= 0; i--)
            {
                if (getKind(groupTiles[i]) == getKind(pair) && getRank(groupTiles[i]) > getRank(pair))
                {
                    if (getKind(groupTiles[i]) == GameCore.trumpSuit && (getRank(groupTiles[i]) > 5 && difficulty > 2))
                    {
                        continue;
                    }
                    else
                    {
                        if (i > 0 && getRank(groupTiles[i]) == getRank(groupTiles[i - 1]))
                        {
                            if (h2 > 0)
                            {
                                // The paired tile wins when it is no further above h2 than h2 is
                                // above pair and is below rank 7: pair 2, h2 4, tile 6 gives 2 <=
                                // 2, so the tile.
                                if ((getRank(groupTiles[i]) - getRank(groupTiles[h2])) <= (getRank(groupTiles[h2]) - getRank(pair)) && getRank(groupTiles[i]) < 7)
                                {
                                    return i;
                                }

                                return h2;
                            }

                            return i;
                        }

                        if (h2 == -1)
                        {
                            h2 = i;
                        }
                    }
                }
            }

            // No pair found, so the remembered single.
            if (h2 >= 0)
            {
                return h2;
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L3_An", t.getMessage());
        }

        return super.findSupportingIndex(whoAttacks, pair, reset);
    }


    @Override
    public int pickDiscard(int whoAttacks)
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

            if (groupCount < 1)
            {
                return -1;
            }

            super.loadTable(GameCore.defenderSeat);

            // One table card with two open groups hands over to findNonCandidate.
            if (entryCount == 1 && countOpenGroups() == 2)
            {
                return findNonCandidate(whoAttacks);
            }

            int i = groupCount - 1;

            // val is the rank of the highest-index non-trump and is the reference for the
            // three-rank limit below.
            int val = -1;

            while (i >= 0)
            {
                if (getKind(groupTiles[i]) != GameCore.trumpSuit)
                {
                    val = getRank(groupTiles[i]);

                    break;
                }

                i--;
            }

            for (int j = groupCount - 1; j >= 0; j--)
            {
                int vk = getKind(groupTiles[j]);
                int vr = getRank(groupTiles[j]);
                boolean check = true;

                // A tile is ruled out when the table holds a higher card of its kind.
                for (int k = 0; k < entryCount; k++)
                {
                    if (getKind(entries[k]) == vk && getRank(entries[k]) > vr)
                    {
                        check = false;
                        break;
                    }
                }

                if (check)
                {
                    // Ranks above 5 need rank * 2 + difficulty below 16: rank 7 passes at
                    // difficulty 1 (15) but not at 2 (16).
                    if (vk != GameCore.trumpSuit && ((val == -1 || vr - val <= 3) && (vr <= 5 || vr * 2 + difficulty < 16)))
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

        return super.pickDiscard(whoAttacks);
    }

    /**
     * As in MoveSolver, except that a drawable non-trump sharing the kind of a lone table card is
     * passed over; returns -1 when nothing fits.
     */
    @Override
    public int pickMatchingDiscard(int whoAttacks)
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

            if (groupCount < 1)
            {
                return -1;
            }

            int i = -1;
            int j = -1;
            int k = 0;
            int l1 = 0;

            while (l1 < handCount - 1)
            {
                if (getRank(handTiles[l1]) < 8 && getKind(handTiles[l1]) != GameCore.trumpSuit && getKind(handTiles[l1 + 1]) == GameCore.trumpSuit)
                {
                    if (i < 0)
                    {
                        i = getKind(handTiles[l1]);
                    }
                    else
                    {
                        j = getKind(handTiles[l1]);
                    }
                }

                l1++;
            }

            for (l1 = groupCount - 1; l1 >= 0; l1--)
            {
                if ((getKind(groupTiles[l1]) == i || getKind(groupTiles[l1]) == j) && containsRank(groupTiles[l1]) && getRank(groupTiles[l1]) < 8)
                {
                    return l1;
                }
            }

            for (l1 = groupCount - 1; l1 >= 0; l1--)
            {
                if (getKind(groupTiles[l1]) != GameCore.trumpSuit && containsRank(groupTiles[l1]))
                {
                    // Table reloaded from defenderSeat before each check.
                    super.loadTable(GameCore.defenderSeat);

                    if (entryCount != 1 || getKind(groupTiles[l1]) != getKind(entries[0]))
                    {
                        return l1;
                    }
                }
            }

            for (l1 = 0; l1 < groupCount; l1++)
            {
                if (getKind(groupTiles[l1]) == GameCore.trumpSuit)
                {
                    k++;
                }
            }

            for (l1 = groupCount - 1; l1 >= 0; l1--)
            {
                if (containsRank(groupTiles[l1]))
                {
                    if (k <= 1 || (getRank(groupTiles[l1]) > 4 && (getRank(groupTiles[l1]) * 2 + difficulty) >= 16))
                    {
                        if (difficulty == 0)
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
     * At difficulty 2 or less any drawable non-trump qualifies regardless of rank; otherwise
     * MoveSolver's version, which also requires rank below 6.
     */
    @Override
    public int pickFallbackDiscard(int whoAttacks)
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

            if (groupCount < 1)
            {
                return -1;
            }

            if (difficulty <= 2)
            {

                for (int l1 = groupCount - 1; l1 >= 0; l1--)
                {
                    if (getKind(groupTiles[l1]) != GameCore.trumpSuit && containsRank(groupTiles[l1]))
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

        return super.pickFallbackDiscard(whoAttacks);
    }

}
