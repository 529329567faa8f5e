package app.fenlelia.game.card;

import app.fenlelia.GameCore;
import app.fenlelia.HandLayout;

/**
 * Move chooser built on HandAnalyzer. The picks return an index into groupTiles or -1. Most of
 * them defer to the HandAnalyzer pick when their own rules find nothing or throw;
 * pickMatchingDiscard returns -1 instead.
 */
public class MoveSolver extends HandAnalyzer
{
    /**
     * Table card values copied by loadTable, followed by a -1 terminator. The 37 slots hold up to
     * 36 values plus that terminator.
     */
    final int[] entries = new int[37];
    /**
     * Number of values in entries; every loadTable call first resets it to 0.
     */
    int entryCount;
    /**
     * Level read from GameCore.deckPile on each loadHand, so it is stale until loadHand has run.
     * Several rules below allow high trumps only when it is 2 or less, and 0 enables
     * pickBestIndex.
     */
    int difficulty;

    public MoveSolver()
    {
    }

    /**
     * Index of the group tile with this rank and kind, or -1. Ranks outside 0..9 and kinds outside
     * 0..3 are logged and give -1 without scanning.
     */
    private int findIndex(int value, int group)
    {
        int offset = -1;
        int i = 0;

        try
        {
            if (value < 0 || value > 9)
            {
                GameCore.logDebug("L2_Se", "val_" + value);

                return -1;
            }

            if (group < 0 || group > 3)
            {
                GameCore.logDebug("L2_Se", "mas_" + group);

                return -1;
            }

            while (i < groupCount)
            {
                if (getRank(groupTiles[i]) == value && getKind(groupTiles[i]) == group)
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

        return offset;
    }

    // Index of a held trump worth playing against the table, or -1.
    private int pickBestIndex()
    {
        try
        {
            // With more than two open groups no trump is offered.
            if (countOpenGroups() > 2)
            {
                return -1;
            }

            int n = -1;

            // The walk goes downward, so n ends as the rank of the lowest-index trump on the
            // table. It stays -1 when the table has no trump, which lets any held trump pass the
            // "> n" tests.
            for (int i = entryCount - 1; i >= 0; i--)
            {
                if (getKind(entries[i]) == GameCore.trumpSuit)
                {
                    n = getRank(entries[i]);
                }
            }

            int val1 = -1;
            int val2 = -1;
            int jk = 1;

            // After this walk val1 and val2 are the ranks of the two lowest-index trumps held,
            // val2 having the lower index. With one trump val2 stays -1. Trumps at indexes 5, 3, 1
            // leave val1 from index 3 and val2 from index 1.
            for (int i = groupCount - 1; i >= 0; i--)
            {
                if (getKind(groupTiles[i]) == GameCore.trumpSuit)
                {
                    if (val1 < 0)
                    {
                        val1 = getRank(groupTiles[i]);
                    }
                    else if (val2 < 0)
                    {
                        val2 = getRank(groupTiles[i]);
                    }
                    else
                    {
                        val1 = val2;
                        val2 = getRank(groupTiles[i]);
                    }
                }

                // jk counts runs of equal rank between neighbouring tiles, starting at 1; ranks 2,
                // 2, 5, 7 give jk 3.
                if (i > 0 && getRank(groupTiles[i]) != getRank(groupTiles[i - 1]))
                {
                    jk++;
                }
            }

            // A trump is offered only if the hand holds no more tiles of its rank than there are
            // table cards.
            if (val1 > n && countValue(val1) <= entryCount && countOpenGroups() < 3)
            {
                if (jk < 3)
                {
                    return findIndex(val1, GameCore.trumpSuit);
                }
                else if (jk <= 3 && val2 >= 0)
                {
                    return findIndex(val1, GameCore.trumpSuit);
                }
            }

            // Second choice is val2. With jk 3, val1 is still preferred when it beats n and its
            // rank is held once or fits the table count.
            if (val2 > n)
            {
                if (jk <= 2 && countValue(val2) <= entryCount)
                {
                    return findIndex(val2, GameCore.trumpSuit);
                }
                else if (jk <= 3)
                {
                    if (val1 > n && (countValue(val1) <= entryCount || countValue(val1) == 1))
                    {
                        return findIndex(val1, GameCore.trumpSuit);
                    }

                    if (countValue(val1) == 1 && countValue(val2) <= entryCount)
                    {
                        return findIndex(val2, GameCore.trumpSuit);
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
     * Number of group tiles of this rank. Ranks outside 0..8 are logged and count 0.
     */
    private int countValue(int value)
    {
        int count = 0;

        try
        {
            if (value < 0 || value > 8)
            {
                GameCore.logDebug("L2_BC", "val_" + value);

                return 0;
            }
            else
            {
                for (int i = 0; i < groupCount; i++)
                {
                    if (getRank(groupTiles[i]) == value)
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
     * Only trumps against a non-trump pair are tried here, so a trump pair always goes to the
     * HandAnalyzer pick.
     */
    @Override
    public int findSupportingIndex(int whoAttacks, int pair, boolean reset)
    {
        int s1 = -1;
        int s2 = -1;

        try
        {
            // An out-of-range player falls back to GameCore.defenderSeat; if that is also outside
            // 2..4 the call returns -1.
            if (whoAttacks < 2 || whoAttacks > 4)
            {
                whoAttacks = GameCore.defenderSeat;
            }

            if (whoAttacks < 2 || whoAttacks > 4)
            {
                GameCore.logDebug("L2_An", "ans_" + whoAttacks);

                return s1;
            }

            // With reset false, data from the previous loadHand is reused, difficulty included.
            if (reset)
            {
                loadHand(whoAttacks);
            }

            if (handCount == 0)
            {
                GameCore.logDebug("L2_An", "cntT_0");

                return s1;
            }

            // A negative pair means the last hand tile.
            if (pair < 0)
            {
                pair = handTiles[handCount - 1];
            }

            // First pass: highest-index drawable trump, limited to ranks below 6 unless difficulty
            // is 2 or less.
            for (int i = groupCount - 1; i >= 0; i--)
            {
                if (getKind(groupTiles[i]) == GameCore.trumpSuit && getKind(pair) != GameCore.trumpSuit)
                {
                    if (containsRank(groupTiles[i]) && (getRank(groupTiles[i]) < 6 || difficulty <= 2))
                    {
                        return i;
                    }
                }
            }

            // Second pass ignores containsRank and prefers a trump that shares its rank with a
            // neighbour and beats pair. s2 keeps the first unpaired trump seen.
            for (int i = groupCount - 1; i >= 0; i--)
            {
                if (getKind(groupTiles[i]) == GameCore.trumpSuit && getKind(pair) != GameCore.trumpSuit)
                {
                    if (getRank(groupTiles[i]) < 6 || difficulty <= 2)
                    {
                        if ((i > 0 && getRank(groupTiles[i]) == getRank(groupTiles[i - 1])) || (i < (groupCount - 1) && getRank(groupTiles[i]) == getRank(groupTiles[i + 1])))
                        {
                            if (getRank(groupTiles[i]) > getRank(pair))
                            {
                                // A paired trump more than two ranks above the remembered single
                                // gives way to the single, e.g. single rank 2 against pair rank 5.
                                if (s2 >= 0 && getRank(groupTiles[i]) - getRank(groupTiles[s2]) > 2)
                                {
                                    return s2;
                                }

                                return i;
                            }
                        }
                        else if (s2 == -1)
                        {
                            s2 = i;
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

        return super.findSupportingIndex(whoAttacks, pair, reset);
    }

    /**
     * Superclass load first, then difficulty is refreshed; if the load throws, difficulty keeps
     * its old value.
     */
    @Override
    void loadHand(int who)
    {
        try
        {
            super.loadHand(who);
            difficulty = GameCore.deckPile.getCount();
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_SHT", t.getMessage());
        }
    }

    /**
     * Lead choice. At difficulty 0 a trump from pickBestIndex against the defenderSeat zone wins
     * first; otherwise one tile of a low equal-rank pair is taken.
     */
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
                GameCore.logDebug("L2_M", "mov_" + whoAttacks);

                return -1;
            }

            loadHand(whoAttacks);

            if (groupCount < 1)
            {
                return -1;
            }

            // n2 is the highest index of a non-trump tile, n3 the number of trumps held.
            int n2 = -1;
            int n3 = 0;
            int i = groupCount - 1;
            int n4 = -1;

            if (difficulty == 0)
            {
                loadTable(GameCore.defenderSeat);
                n4 = pickBestIndex();

                if (n4 >= 0)
                {
                    return n4;
                }
            }

            while (i >= 0)
            {
                if (getKind(groupTiles[i]) != GameCore.trumpSuit)
                {
                    n2 = i;

                    break;
                }

                i--;
            }

            for (i = 0; i < groupCount; i++)
            {
                if (getKind(groupTiles[i]) == GameCore.trumpSuit)
                {
                    n3++;
                }
            }

            // (difficulty / 2) * 2 rounds difficulty down to even. At difficulty 3 a pair of rank
            // 6 gives 12 + 2 = 14 and passes, while rank 7 gives 16 and ends the search.
            for (int j1 = groupCount - 1; j1 >= 1; j1--)
            {
                if (getRank(groupTiles[j1]) == getRank(groupTiles[j1 - 1]))
                {
                    if ((getRank(groupTiles[j1]) - getRank(groupTiles[n2])) > 2 || (getRank(groupTiles[j1]) * 2 + (difficulty / 2) * 2) > 14)
                    {
                        break;
                    }

                    // A pair containing a trump is used only when more than one trump is held.
                    if (getKind(groupTiles[j1]) != GameCore.trumpSuit && getKind(groupTiles[j1 - 1]) != GameCore.trumpSuit || (n3 > 1 && (getRank(groupTiles[j1]) * 2 + (difficulty / 2) * 2) <= 14))
                    {
                        // If the upper tile is the trump, its lower-index partner is returned
                        // instead.
                        if (getKind(groupTiles[j1]) == GameCore.trumpSuit)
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

        return super.pickDiscard(whoAttacks);
    }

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
                GameCore.logDebug("L2_Ad", "mov_" + whoAttacks);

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

            // Collects kinds whose tile below rank 8 is directly followed by a trump in hand
            // order. i keeps the first such kind, j the last later one.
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

            // Preferred: a drawable tile below rank 8 of those kinds.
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
                    return l1;
                }
            }

            for (l1 = 0; l1 < groupCount; l1++)
            {
                if (getKind(groupTiles[l1]) == GameCore.trumpSuit)
                {
                    k++;
                }
            }


            // With at most one trump held, or a tile where rank * 2 + difficulty reaches 16 (rank
            // 7 at difficulty 2), the tile is kept back except at difficulty 0. Rank 6 at
            // difficulty 3 gives 15 and is returned.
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
            GameCore.logDebug("L2_Ad", t.getMessage());
        }

        return -1;
    }

    /**
     * Highest-index drawable non-trump below rank 6, else the superclass pick.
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
                GameCore.logDebug("L2_Ad2", "mov_" + whoAttacks);

                return -1;
            }

            loadHand(whoAttacks);

            if (groupCount < 1)
            {
                return -1;
            }

            for (int l1 = groupCount - 1; l1 >= 0; l1--)
            {
                if (getKind(groupTiles[l1]) != GameCore.trumpSuit && getRank(groupTiles[l1]) < 6 && containsRank(groupTiles[l1]))
                {
                    return l1;
                }
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_Ad2", t.getMessage());
        }

        return super.pickFallbackDiscard(whoAttacks);
    }

    /**
     * Fills entries from the zone of whoAttacks, which may be 1..4, wider than the 2..4 the picks
     * accept. Count and terminator are reset first, so a rejected or null zone leaves an empty
     * table.
     */
    void loadTable(int whoAttacks)
    {
        try
        {
            entryCount = 0;
            entries[0] = -1;

            if (whoAttacks < 1 || whoAttacks > 4)
            {
                GameCore.logDebug("L2_Sp", "ans_" + whoAttacks);

                return;
            }

            HandLayout h = GameCore.getZone(whoAttacks);

            if (h != null)
            {
                entryCount = h.getCount();

                int i = 0;

                while (i < entryCount)
                {
                    entries[i] = h.getCard(i).cardIndex;

                    i++;
                }

                // Terminator after the last value: 3 cards fill slots 0..2 and slot 3 gets -1.
                entries[i] = -1;
            }
            else
            {
                GameCore.logDebug("L2_Sp", "h_null_ans_" + whoAttacks);
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("L2_Sp", t.getMessage());
        }
    }
}
