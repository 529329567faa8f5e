/*
 * Keeps up to 36 card tile views in a fixed array and tracks in count how many slots hold a card.
 * Cards come in through add, setEntry or insertSorted, leave through remove, and can be reordered
 * by sortBySuit. raiseChildren then restacks the views on the game table in slot order. Every
 * method catches any Throwable and reports it under the stack's tag instead of throwing.
 */
package app.fenlelia;

import android.os.Handler;

import app.fenlelia.game.card.HandAnalyzer;

//-----------------------------------------------------------------------------

public final class ViewStack
{
    /**
     * Only slots 0 to 35 ever receive a card; slot 36 stays null so the left shift in remove can
     * read entries[j + 1] at j = 35 and pull a null into the last slot.
     */
    private final TileView entries[] = new TileView[37];

    private String tag = "CS";
    /**
     * Kept in step by each mutator rather than recomputed; sortBySuit uses it to know how many
     * front slots to scan.
     */
    private int count = 0;

    //-------------------------------------------------------------------------

    public ViewStack(final String name)
    {
        try {
            // The tag is set before clear so an error from clear is reported under the new name.
            tag = name;
            clear();
        } catch (final Throwable th) {
            GameCore.reportError("CS_", tag + "_" + th.getMessage());
        }
    }

    //-------------------------------------------------------------------------

    public TileView getEntry(final int index)
    {
        try {
            // Out-of-range indices, including slot 36, are reported and yield null; an empty slot
            // in range also yields null, without a report.
            if (index < 0 || index > 35) {
                GameCore.reportError("CS_G_ind_%d" + index, tag);
                return null;
            }
            return entries[index];
        } catch (final Throwable th) {
            GameCore.reportError("CS_G", tag + "_" + th.getMessage());
        }
        return null;
    }

    //-------------------------------------------------------------------------

    public void clear()
    {
        try {
            for (int i = 0; i < 37; ++i) entries[i] = null;
            count = 0;
        } catch (final Throwable th) {
            GameCore.reportError("CS_Cl", tag + "_" + th.getMessage());
        }
    }

    //-------------------------------------------------------------------------

    public void add(final TileView card)
    {
        try {
            // Fills the first empty slot; if all 36 are full the card is dropped without a report
            // and count is unchanged.
            for (int i = 0; i < 36; ++i) {
                if (entries[i] == null) {
                    entries[i] = card;
                    ++count;
                    break;
                }
            }
        } catch (final Throwable th) {
            GameCore.reportError("CS_Ad", tag + "_" + th.getMessage());
        }
    }

    //-------------------------------------------------------------------------

    public void setEntry(final TileView card, final int index)
    {
        try {
            if (card == null) {
                GameCore.reportError("CS_S_null", tag);
                return;
            }
            if (index < 0 || index > 35) {
                GameCore.reportError("CS_S_ind_" + index, tag);
                return;
            }
            // Count grows only when an empty slot is filled, so overwriting a card leaves it
            // unchanged.
            if (entries[index] == null) ++count;
            entries[index] = card;
        } catch (final Throwable th) {
            GameCore.reportError("CS_S", tag + "_" + th.getMessage());
        }
    }

    //-------------------------------------------------------------------------

    public int getCount()
    {
        try {
            return count;
        } catch (final Throwable th) {
            GameCore.reportError("CS_Co", tag + "_" + th.getMessage());
            return 0;
        }
    }

    //-------------------------------------------------------------------------

    public void remove(final TileView card)
    {
        try {
            if (card == null) {
                GameCore.reportError("CS_Re_null", tag);
                return;
            }
            for (int i = 0; i < 36; ++i) {
                // Cards match by cardIndex, not by reference, and only the first match is removed.
                if (entries[i] == null || card.cardIndex != entries[i].cardIndex) continue;
                entries[i] = null;
                --count;
                // Shifting the tail left keeps the cards packed; removing slot 1 of [A, B, C]
                // gives [A, C, null].
                for (int j = i; j < 36; ++j) entries[j] = entries[j + 1];
                break;
            }
        } catch (final Throwable th) {
            GameCore.reportError("CS_Re", tag + "_" + th.getMessage());
        }
    }

    //-------------------------------------------------------------------------

    // Trump cards first, then the other suits from 3 down to 0, each by descending value.
    public void sortBySuit()
    {
        try {
            // Only the first size slots are scanned below, so this relies on the cards sitting
            // packed at the front.
            final int size = getCount();

            final TileView newSet[] = new TileView[37];
            // The copy is the pool: each pick is nulled there, while clear resets entries and
            // count so picks are written back from slot 0.
            System.arraycopy(entries, 0, newSet, 0, 37);

            clear();
            int resIndex = 0;

            // Any non-negative start just forces the first pass; each pass takes the highest
            // cardIndex left in the trump suit, and the loop ends when a pass finds none.
            int maxValueIndex = 100;

            while (maxValueIndex >= 0) {
                maxValueIndex = -1;

                for (int i = 0; i < size; ++i) {
                    if (newSet[i] == null) continue;
                    if (GameCore.trumpSuit != HandAnalyzer.getSuit(newSet[i].cardIndex)) continue;
                    // Strict comparison keeps the earliest slot when two cards share a cardIndex.
                    if (maxValueIndex < 0 || newSet[i].cardIndex > newSet[maxValueIndex].cardIndex) {
                        maxValueIndex = i;
                    }
                }

                if (maxValueIndex >= 0) {
                    entries[resIndex] = newSet[maxValueIndex];
                    ++count;
                    newSet[maxValueIndex] = null;
                    ++resIndex;
                }
            }

            // The same selection repeats per non-trump suit, appending after the trump cards.
            for (int suit = 3; suit >= 0; --suit) {
                if (suit == GameCore.trumpSuit) continue;

                maxValueIndex = 100;
                while (maxValueIndex >= 0) {
                    maxValueIndex = -1;

                    for (int i = 0; i < size; ++i) {
                        if (newSet[i] == null) continue;
                        if (suit != HandAnalyzer.getSuit(newSet[i].cardIndex)) continue;
                        if (maxValueIndex < 0 || newSet[i].cardIndex > newSet[maxValueIndex].cardIndex) {
                            maxValueIndex = i;
                        }
                    }
                    if (maxValueIndex >= 0) {
                        entries[resIndex] = newSet[maxValueIndex];
                        ++count;
                        newSet[maxValueIndex] = null;
                        ++resIndex;
                    }
                }
            }
        } catch (final Throwable th) {
            GameCore.logDebug("CS_Ra", tag + "_" + th.getMessage());
        }
    }

    //-------------------------------------------------------------------------

    public void insertSorted(final TileView card)
    {
        try {
            if (card == null) {
                GameCore.reportError("CS_I_null", tag);
                return;
            }
            for (int i = 0; i < 36; ++i) {
                // Inserts before the first card with a smaller cardIndex, keeping descending order
                // and skipping empty slots; for [30, 20, 10], inserting 25 stops at slot 1 and
                // gives [30, 25, 20, 10].
                if (entries[i] != null && card.cardIndex > entries[i].cardIndex) {
                    // Moves slots i to 34 up by one; whatever was in slot 35 is overwritten.
                    System.arraycopy(entries, i, entries, i + 1, 36 - 1 - i);
                    entries[i] = card;
                    ++count;
                    return;
                }
            }
            // No smaller card exists, so the card goes to the first empty slot; inserting 5 into
            // [30, 20, 10] lands in slot 3.
            for (int i = 0; i < 36; ++i) {
                if (entries[i] == null) {
                    entries[i] = card;
                    ++count;
                    return;
                }
            }
        } catch (final Throwable th) {
            GameCore.reportError("CS_I", tag + "_" + th.getMessage());
        }
        // Reached when neither loop placed the card, as when all slots are full and none is
        // smaller, or after an exception.
        GameCore.reportError("CS_I2", tag);
    }

    //-------------------------------------------------------------------------

    public void raiseChildren()
    {
        // Posted to the main looper, so it runs later on the UI thread and reads entries as they
        // are then.
        new Handler(GameCore.gameTable.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                try {
                    final int total = getCount();
                    // Bringing views forward in slot order leaves the last entry on top; layout is
                    // requested once after all moves.
                    for (int i = 0; i < total; ++i)
                        if (entries[i] != null) GameCore.gameTable.bringChildToFront(entries[i]);
                    GameCore.gameTable.requestLayout();
                } catch (final Throwable th) {
                    GameCore.logDebug("CS_Tf", tag + "_" + th.getMessage());
                }
            }
        });
    }

    //-------------------------------------------------------------------------
};
//-----------------------------------------------------------------------------
