/*
 * Shows one playing card as an Android view that draws either its own face image or the back image
 * shared through GameCore, and lets the local player drag it onto the table. A press lifts the
 * card, moves carry it under the finger, and a release plays it only when it was raised far enough
 * above origin; any other release snaps it back. Whether the card may be played is first checked
 * here against the shared tablePile, trumpSuit and seats in GameCore, then offered to gameTable,
 * whose acceptance closes moveGateOpen. Face images are decoded in a runnable posted to the main
 * looper, and onDraw asks for a reload whenever the image it needs is missing.
 */
package app.fenlelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import app.fenlelia.game.card.HandAnalyzer;
import app.fenlelia.game.widget.PositionedView;

/**
 * A single playing card shown as a draggable view. cardIndex, 0 to 35, selects its face image and
 * is what HandAnalyzer reads rank and suit from. The table zone holds cards in pairs: an attack
 * card in an even slot and the card covering it in the odd slot right after.
 */
public final class TileView extends PositionedView implements View.OnTouchListener {

    /**
     * Face image for this card only, decoded at card size. It is null until loadBitmap runs on the
     * main thread. The face-down image is shared in GameCore.tileBitMap[4].
     */
    public Bitmap bitmap = null;
    /**
     * Chooses in onDraw between this card's own bitmap and the shared back image. Only setFaceUp
     * writes it, so a new view starts face down.
     */
    private boolean faceUp;
    /**
     * Distance from the raw touch point to origin, captured on ACTION_DOWN. ACTION_MOVE subtracts
     * it from each raw point so the grabbed spot stays under the finger. Example: origin.x 200 and
     * a touch at raw x 230 give dragOffsetX 30, so a move to raw x 260 places the card at x 230.
     * Without an origin the values from an earlier drag stay in place.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Resting position of the card. A release that is not accepted moves the card back here, and
     * the height the card was dragged above origin.y decides whether a release counts as a play.
     */
    public Point origin;
    public int cardIndex;
    /**
     * Kept within 0 to 4. The card reacts to touches only while this equals GameCore.localSeat.
     */
    private int seat;

    /**
     * index becomes cardIndex and selects the face image. The super call sizes the view to
     * cardWidth by cardHeight, with offsets of minus half of each.
     */
    public TileView(Context context, int index) {
        super(context, null, -GameCore.cardWidth / 2, -GameCore.cardHeight / 2, GameCore.cardWidth, GameCore.cardHeight);
        try {
            // The view is its own touch listener, so every touch on the card reaches onTouch
            // below.
            setOnTouchListener(this);
            cardIndex = index;
            // Destination rectangle that onDraw scales either image into. Starting at 0,0 keeps
            // drawing in the view's local coordinates, covering exactly one card size.
            this.bounds.set(0, 0, GameCore.cardWidth, GameCore.cardHeight);
        } catch (Throwable t) {
            // A failure is only reported under this tag, and construction still finishes with
            // whatever fields were already set.
            GameCore.reportError("C_", t.getMessage());
        }
    }

    /**
     * Checks whether this card may be added to the table in the ready phase. An empty table takes
     * any card when cardsToAdd is 0 or passing is allowed. Otherwise the card needs a rank
     * already on the table. Returns false silently while an animation runs or the table is full,
     * and plays the refusal sound when no rank matches.
     */
    private boolean canAttack() {
        try {
            if (GameCore.gameTable.paused)
                return false;
            // n is the number of occupied table slots. Both checks below depend on it.
            int n = GameCore.tablePile.getCount();
            if (n == 0 && (GameCore.cardsToAdd == 0 || GameCore.gameTable.finalExchange))
                return true;
            // Twelve entries means six full attack and cover pairs, so no slot remains for another
            // card.
            if (n >= 12)
                return false;
            int myRank = HandAnalyzer.getRank(cardIndex);
            // Entries 0 to 10 are scanned, attack and cover slots alike, so a card qualifies by
            // matching the rank of a covering card as well as an attack card. Example: a card
            // whose rank equals that of the card in slot 1 qualifies even when the attack card in
            // slot 0 has another rank.
            for (int i = 0; i < 11; i++) {
                TileView tableCard = GameCore.tablePile.getEntry(i);
                if (tableCard != null)
                    if (myRank == HandAnalyzer.getRank(tableCard.cardIndex))
                        return true;
            }
            ((MainActivity) getContext()).playRawSound(R.raw.uhoh);
        } catch (Throwable t) {
            // Any exception is only logged, and control falls through to the false below.
            GameCore.logDebug("C_CM", t.getMessage());
        }
        return false;
    }

    /**
     * Checks whether this card can beat at least one uncovered attack card on the table. A card
     * beats a target of the same suit and lower rank, or any non-trump target when it is trump
     * itself. Example: with trumpSuit 2, a card of suit 2 and rank 1 beats a target of suit 0 and
     * rank 7 by the second rule, but a target of suit 2 and rank 3 only through the first rule if
     * its own rank were higher. It returns false without sound while paused or when the table is
     * empty, and plays the refusal sound when no target fits.
     */
    private boolean canCover() {
        try {
            if (GameCore.gameTable.paused)
                return false;
            int n = GameCore.tablePile.getCount();
            // An empty table holds nothing to cover.
            if (n == 0)
                return false;
            int mySuit = HandAnalyzer.getSuit(cardIndex);
            int myRank = HandAnalyzer.getRank(cardIndex);
            // Stepping by 2 visits attack slots 0 to 10 only. i + 1 is the cover slot of the same
            // pair and reaches at most 11.
            for (int i = 0; i < 11; i += 2) {
                TileView tableCard = GameCore.tablePile.getEntry(i);
                // A pair that already has its cover card cannot take another, so only attack cards
                // whose partner slot is empty are tested.
                if (tableCard != null && GameCore.tablePile.getEntry(i + 1) == null) {
                    int targetSuit = HandAnalyzer.getSuit(tableCard.cardIndex);
                    int targetRank = HandAnalyzer.getRank(tableCard.cardIndex);
                    // Same suit, and a strictly higher rank. An equal rank does not beat.
                    if (mySuit == targetSuit && myRank > targetRank)
                        return true;
                    // A trump card beats any non-trump card whatever the ranks. A trump target is
                    // left to the rank rule above.
                    if (mySuit == GameCore.trumpSuit && targetSuit != GameCore.trumpSuit)
                        return true;
                }
            }
            ((MainActivity) getContext()).playRawSound(R.raw.uhoh);
        } catch (Throwable t) {
            // An exception is logged and ends in false, with no sound.
            GameCore.logDebug("C_CA", t.getMessage());
        }
        return false;
    }

    /**
     * Checks locally whether this card may pass the attack on by matching it. The table must hold
     * one to three cards. Every attack card, up to the first empty attack slot, must have this
     * card's rank and still be uncovered. Only then is gameTable.canTransfer asked. Example:
     * uncovered attack cards of the same rank in slots 0 and 2 with n 2, and this card of that
     * rank, pass the loop because slot 4 is empty, and the table has the final say.
     */
    private boolean canTransfer() {
        try {
            if (GameCore.gameTable.paused)
                return false;
            int n = GameCore.tablePile.getCount();
            if (n < 1)
                return false;
            // Four or more cards already on the table rule out a transfer here.
            if (n > 3)
                return false;
            int myRank = HandAnalyzer.getRank(cardIndex);
            // Attack slots 0, 2 and 4 are inspected. The first empty one ends the scan, since n of
            // at most 3 leaves no room for more attack cards beyond it.
            for (int i = 0; i < 6; i += 2) {
                TileView tableCard = GameCore.tablePile.getEntry(i);
                if (tableCard == null)
                    break;
                if (myRank != HandAnalyzer.getRank(tableCard.cardIndex))
                    return false;
                // A covered pair means the defence has begun, which rules out the transfer.
                if (GameCore.tablePile.getEntry(i + 1) != null)
                    return false;
            }
            // The local checks have passed, and gameTable's own canTransfer decides the result.
            return GameCore.gameTable.canTransfer();
        } catch (Throwable t) {
            GameCore.logDebug("C_CP", t.getMessage());
        }
        return false;
    }

    // Returns the free covering slot of the uncovered card this one was dropped on, or -1.
    private int findDroppedOnSlot() {
        try {
            if (GameCore.gameTable.paused)
                return -1;
            // Once slot 8 holds a card, no drop target is offered at all.
            if (GameCore.tablePile.getEntry(8) != null)
                return -1;
            TileView firstCard = GameCore.tablePile.getEntry(0);
            int firstRank = -1;
            if (firstCard != null)
                firstRank = HandAnalyzer.getRank(firstCard.cardIndex);
            // With slot 0 empty, firstRank stays -1 and the rank check is skipped. The position
            // loop below then returns -1 at once, because slot 0 is empty.
            if (firstRank >= 0)
                for (int i = 2; i < 8; i += 2) {
                    TileView tableCard = GameCore.tablePile.getEntry(i);
                    if (tableCard == null)
                        break;
                    if (firstRank != HandAnalyzer.getRank(tableCard.cardIndex))
                        return -1;
                }
            // This card's current position, as reported by getX and getY, is compared with that of
            // each attack card to find the one it was released over.
            int x = (int) getX(), y = (int) getY();
            // Attack slots 0, 2, 4 and 6 are tried in order. The first empty slot ends the search
            // with -1.
            for (int i = 0; i < 8; i += 2) {
                TileView tableCard = GameCore.tablePile.getEntry(i);
                if (tableCard == null)
                    return -1;
                int x2 = (int) tableCard.getX(), y2 = (int) tableCard.getY();
                int dx = x - x2;
                if (dx < 0)
                    dx *= -1;
                int dy = y - y2;
                if (dy < 0)
                    dy *= -1;
                // Strict overlap test against half a card in each direction. Example: with
                // cardWidth 80 and cardHeight 120, offsets of 30 and 50 count as a hit, while a
                // horizontal offset of exactly 40 does not.
                if (dx < GameCore.cardWidth / 2 && dy < GameCore.cardHeight / 2) {
                    int targetSuit = HandAnalyzer.getSuit(tableCard.cardIndex);
                    int targetRank = HandAnalyzer.getRank(tableCard.cardIndex);
                    // i now names the cover slot of the hit pair, so any slot returned is odd,
                    // from 1 to 7.
                    i++;
                    if (GameCore.tablePile.getEntry(i) != null)
                        return -1;
                    int mySuit = HandAnalyzer.getSuit(cardIndex);
                    int myRank = HandAnalyzer.getRank(cardIndex);
                    if (mySuit == targetSuit && myRank > targetRank)
                        return i;
                    if (mySuit == GameCore.trumpSuit && targetSuit != GameCore.trumpSuit)
                        return i;
                    // The first card hit decides. A hit card that cannot be beaten yields -1
                    // without trying the others.
                    return -1;
                }
            }
            return -1;
        } catch (Throwable t) {
            GameCore.logDebug("C_IB", t.getMessage());
        }
        // Errors are logged and read as no target.
        return -1;
    }

    /**
     * An out-of-range value is reported and leaves the previous seat in place.
     */
    void setSeat(int i) {
        try {
            // Values outside 0 to 4 are rejected, and the report text carries the rejected value.
            if (i < 0 || i > 4)
                GameCore.reportError("C_SP", "ind_" + i);
            else
                seat = i;
        } catch (Throwable t) {
            GameCore.logDebug("C_SP", t.getMessage());
        }
    }

    /**
     * Decoding is posted to the main thread, so callers on other threads can request it. A null
     * res falls back to this view's resources. cardSetStyle 1 and 2 pick the b and c image sets,
     * and any other value picks the a set. A cardIndex outside 0 to 35 leaves bitmap null.
     */
    public void loadBitmap(final Resources res) {
        // The decode runs later on the main looper, so bitmap still holds its old value, or null,
        // when loadBitmap returns.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override public void run() {
                try {
                    Resources resources = res;
                    if (resources == null)
                        resources = getResources();
                    // The previous face image is recycled and cleared before decoding. If the
                    // decode then fails, bitmap stays null, and the next onDraw requests another
                    // load.
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    // cardSetStyle picks the image set. Within each set, cardIndex n maps to the
                    // drawable numbered n, decoded at cardWidth by cardHeight.
                    switch (GameCore.cardSetStyle) {
                        case 1:
                            // b set: cardIndex n uses drawable bn.
                            switch (cardIndex) {
                                case 0:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b0, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 1:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b1, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 2:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b2, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 3:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b3, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 4:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b4, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 5:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b5, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 6:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b6, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 7:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b7, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 8:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b8, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 9:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b9, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 10:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b10, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 11:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b11, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 12:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b12, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 13:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b13, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 14:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b14, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 15:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b15, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 16:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b16, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 17:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b17, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 18:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b18, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 19:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b19, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 20:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b20, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 21:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b21, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 22:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b22, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 23:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b23, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 24:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b24, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 25:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b25, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 26:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b26, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 27:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b27, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 28:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b28, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 29:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b29, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 30:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b30, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 31:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b31, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 32:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b32, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 33:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b33, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 34:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b34, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 35:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.b35, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                            }
                            // Without this break, style 1 would fall through into the c set and
                            // overwrite the image just decoded.
                            break;
                        case 2:
                            // c set: cardIndex n uses drawable cn.
                            switch (cardIndex) {
                                case 0:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c0, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 1:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c1, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 2:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c2, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 3:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c3, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 4:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c4, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 5:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c5, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 6:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c6, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 7:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c7, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 8:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c8, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 9:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c9, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 10:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c10, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 11:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c11, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 12:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c12, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 13:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c13, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 14:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c14, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 15:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c15, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 16:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c16, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 17:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c17, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 18:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c18, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 19:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c19, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 20:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c20, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 21:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c21, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 22:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c22, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 23:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c23, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 24:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c24, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 25:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c25, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 26:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c26, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 27:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c27, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 28:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c28, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 29:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c29, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 30:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c30, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 31:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c31, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 32:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c32, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 33:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c33, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 34:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c34, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 35:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.c35, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                            }
                            break;
                        default:
                            // a set, used for every style other than 1 and 2: cardIndex n uses
                            // drawable an.
                            switch (cardIndex) {
                                case 0:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a0, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 1:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a1, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 2:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a2, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 3:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a3, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 4:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a4, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 5:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a5, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 6:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a6, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 7:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a7, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 8:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a8, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 9:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a9, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 10:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a10, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 11:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a11, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 12:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a12, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 13:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a13, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 14:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a14, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 15:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a15, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 16:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a16, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 17:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a17, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 18:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a18, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 19:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a19, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 20:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a20, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 21:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a21, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 22:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a22, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 23:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a23, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 24:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a24, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 25:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a25, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 26:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a26, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 27:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a27, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 28:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a28, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 29:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a29, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 30:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a30, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 31:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a31, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 32:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a32, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 33:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a33, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 34:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a34, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                                case 35:
                                    bitmap = GameCore.decodeResourceScaled(resources, R.drawable.a35, GameCore.cardWidth, GameCore.cardHeight);
                                    break;
                            }
                            break;
                    }
                    // Requests a redraw so onDraw picks up the newly decoded image. It runs even
                    // when no case matched.
                    invalidate();
                } catch (Throwable t) {
                    // A decode failure is reported, and bitmap keeps the null it was given above.
                    GameCore.reportError("C_SB", t.getMessage());
                }
            }
        });
    }

    /**
     * Switches the side shown and makes sure the image for that side exists: the face image
     * through loadBitmap, or the shared back through GameCore.loadCardBack. The redraw is posted
     * to the same main looper after any loadBitmap runnable, and posts on one looper run in order,
     * so the invalidate follows the decode. Posting also lets callers on other threads change the
     * side.
     */
    public void setFaceUp(boolean nFaceUp) {
        try {
            // The flag is set first, so the redraw posted below already draws the new side.
            faceUp = nFaceUp;
            if (faceUp) {
                if (bitmap == null || bitmap.isRecycled())
                    loadBitmap(null);
            } else if (GameCore.tileBitMap[4] == null || GameCore.tileBitMap[4].isRecycled())
                GameCore.loadCardBack(getContext().getResources());
            // loadBitmap invalidates on its own. This extra post also covers the face-down case
            // and a face image that is already loaded.
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    try {
                        invalidate();
                    } catch (Throwable t) {
                        GameCore.reportError("C_FU2", t.getMessage());
                    }
                }
            });
        } catch (Throwable t) {
            GameCore.reportError("C_FU", t.getMessage());
        }
    }

    /**
     * Draws the image for the current side, scaled into bounds. If the face image is missing or
     * recycled, it requests a reload, shows toast 39 and draws nothing this frame. The invalidate
     * at the end of loadBitmap brings another draw. A missing back image only shows the toast,
     * with no reload here.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            Bitmap bmp;
            Rect rc;
            if (faceUp) {
                if (bitmap == null) {
                    loadBitmap(null);
                    GameCore.showToast(39, 1);
                    return;
                } else if (bitmap.isRecycled()) {
                    loadBitmap(null);
                    GameCore.showToast(39, 1);
                    return;
                }
                bmp = bitmap;
                rc = bounds;
            } else {
                if (GameCore.tileBitMap[4] == null || GameCore.tileBitMap[4].isRecycled()) {
                    GameCore.showToast(39, 1);
                    return;
                }
                bmp = GameCore.tileBitMap[4];
                rc = bounds;
            }
            // A null source rectangle draws the whole bitmap, scaled to fill rc. A null paint
            // draws with default settings.
            canvas.drawBitmap(bmp, null, rc, null);
        } catch (Throwable t) {
            GameCore.reportError("C_D", t.getMessage());
            // After any drawing error, the face image is requested again, whichever side is shown.
            loadBitmap(null);
        }
    }

    /**
     * Calls super, so click listeners and accessibility services see the click that onTouch
     * triggers on ACTION_UP. It always reports the click as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Drives the drag of this card: ACTION_DOWN lifts it, ACTION_MOVE carries it, and ACTION_UP
     * either plays it through gameTable or returns it to origin. Returning true claims the
     * gesture, so the later events of the same touch come back here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // Touches are ignored unless this card's seat equals localSeat, that seat is the
            // attacker or the defender, and dragging is enabled on the table.
            if (seat != GameCore.localSeat)
                return false;
            if (seat != GameCore.attackerSeat && seat != GameCore.defenderSeat)
                return false;
            if (!GameCore.gameTable.moveGateOpen)
                return false;
            // Raw screen coordinates are used because coordinates relative to the view would shift
            // while the view itself moves under the finger.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // The mask removes the pointer index bits. Actions other than down, up and move leave
            // the switch and end in false, without a snap back.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (origin != null) {
                        dragOffsetX = x - origin.x;
                        // The extra unitSize matches the lift applied just below, so the first
                        // move keeps the card raised instead of letting it drop back. Example:
                        // origin.y 500, unitSize 20 and a touch at raw y 520 give an offset of 40.
                        // The card jumps to 480, and a move to raw y 510 places it at 470.
                        dragOffsetY = y - origin.y + GameCore.unitSize;
                    }
                    // Lifts the touched card by unitSize so the picked card stands out.
                    setY(getY() - GameCore.unitSize);
                    // Applies the new position on screen after the lift.
                    requestLayout();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Reports the release as a click, matching performClick above.
                    view.performClick();
                    // Only a card dragged far enough up from its place is played
                    if (origin != null && (origin.y - getY() > GameCore.unitSize * 2))
                        if (GameCore.tablePile.getCount() < 12) {
                            // With unitSize 20 and origin.y 500, the card must be released above y
                            // 460. A table already holding 12 cards accepts nothing.
                            int n;
                            // Attacker path. n is read before canAttack runs, so the parity check
                            // below sees the count at release time.
                            if (GameCore.attackerSeat == seat) {
                                n = GameCore.tablePile.getCount();
                                if (canAttack())
                                    if (GameCore.cardsToAdd > 0) {
                                        if (GameCore.gameTable.canThrowIn(this)) {
                                            // Closing the gate makes onTouch ignore every card
                                            // until other code opens it again, so one release
                                            // plays at most one card.
                                            GameCore.gameTable.moveGateOpen = false;
                                            // An accepted card skips the return to origin below.
                                            // Its further placement is left to gameTable.
                                            return true;
                                        }
                                    } else if (n % 2 == 0)
                                        if (GameCore.gameTable.canAttack(this)) {
                                            GameCore.gameTable.moveGateOpen = false;
                                            return true;
                                        }
                            } else if (GameCore.defenderSeat == seat) {
                                // Rule set 1 tries the exact drop target first, then transferring,
                                // then any free cover slot, before the general beat check below.
                                // The first one the table accepts wins.
                                if (GameCore.gameType == 1) {
                                    // findDroppedOnSlot returns an odd cover slot from 1 to 7, or
                                    // -1, so this range check passes any slot it finds.
                                    n = findDroppedOnSlot();
                                    if (n > 0 && n < 8)
                                        if (GameCore.gameTable.canCoverSlot(this, n)) {
                                            GameCore.gameTable.moveGateOpen = false;
                                            return true;
                                        }
                                    // Only reached when the drop target was missing or refused. A
                                    // transfer counts as accepted when findTransferSlot gives a
                                    // slot above 0.
                                    if (canTransfer())
                                        if (GameCore.gameTable.findTransferSlot(this) > 0) {
                                            GameCore.gameTable.moveGateOpen = false;
                                            return true;
                                        }
                                    // The slot from findCoverSlot only gates the next call, and
                                    // canCoverSlot receives -1 rather than that slot.
                                    n = GameCore.findCoverSlot(this);
                                    if (n > 0 && n < 8)
                                        if (GameCore.gameTable.canCoverSlot(this, -1)) {
                                            GameCore.gameTable.moveGateOpen = false;
                                            return true;
                                        }
                                }
                                // The only defender path for rule sets other than 1, and the last
                                // attempt for rule set 1.
                                if (canCover())
                                    if (GameCore.gameTable.canDefend(this)) {
                                        GameCore.gameTable.moveGateOpen = false;
                                        return true;
                                    }
                            }
                        }
                    // Reached when the card was not lifted far enough, the table was full, or
                    // every check refused it. The card returns to its resting place.
                    setX(origin.x);
                    setY(origin.y);
                    requestLayout();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Keeps the grab point under the finger, using the offsets captured on
                    // ACTION_DOWN.
                    setX(x - dragOffsetX);
                    setY(y - dragOffsetY);
                    requestLayout();
                    return true;
            }
        } catch (Throwable t) {
            // Any error during the gesture is reported, and the event is returned as unhandled.
            GameCore.reportError("C_T", t.getMessage());
        }
        return false;
    }
}
