/*
 * Keeps the card views of one seat's hand and places them on the table relative to
 * GameCore.localSeat. setFanned is the entry point. It stores the fanned flag and picks the layout
 * method that matches localSeat, which writes the run origin x, y and the step spacing for this
 * seat. It then calls arrange and posts three jobs to the main looper: moving the cards, rotating
 * them, and a scale pulse for a lone fanned card. Those jobs read x, y, spacing, fanned and the
 * GameCore statics when they run, not when they are posted.
 */
package app.fenlelia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Handler;

/**
 * One instance serves one seat. The layout methods and the posted jobs share x, y, spacing, offset
 * and fanned, and those fields hold whatever the last setFanned call left in them.
 */
public final class HandLayout {
    /**
     * Start of this hand's run on screen, written by the layout methods. A row steps from x along
     * the x axis, and a column steps from y along the y axis.
     */
    public float x;
    public float y;
    /**
     * Distance between neighbouring cards in the run. In a column it is added to y per index, in a
     * row to x. It keeps its old value when localSeat or seat is outside 1 to 4, because no layout
     * branch then writes it.
     */
    private float spacing;
    public int epauletCount = 0;
    /**
     * Step used by side seats while not fanned. setFanned sets it to cardWidth / 6 before any
     * layout runs, with integer division since the field is an int. For example, cardWidth 60
     * gives 10.
     */
    private int offset = 0;
    /**
     * Ordered holder of this hand's card views. Every card access goes through it by index, so
     * index 0 is the first card laid out and the one pulseScale enlarges.
     */
    private ViewStack cards = null;
    public boolean active = false;
    /**
     * Chooses between the spread layout with tilted cards and the tight, untilted stack.
     */
    public boolean fanned = false;
    public boolean male = true;
    /**
     * This hand's seat number, compared with GameCore.localSeat to decide row or column, own row
     * or opponent, and tilt direction.
     */
    private int seat;


    /**
     * Builds an empty stack named after the seat, so seat 2 gets "hand2". If construction throws,
     * the error is reported under "H_", and cards stays null for the methods that use it.
     */
    public HandLayout(int seatPosition) {
        try {
            this.seat = seatPosition;
            cards = new ViewStack("hand" + this.seat);
        } catch (Throwable error) {
            GameCore.reportError("H_", error.getMessage());
        }
    }



    /**
     * Posts one job that moves cards 0 to count - 1 to their slots. Each slot is worked out from
     * x, y and spacing as they stand when the job runs. Example: localSeat 1, seat 2, x 100, y
     * 200, spacing 40, rotatedCardShift 20, card 3 lands at (120, 300). For seat 3 with the same
     * numbers, card 3 lands at (220, 200). Coordinates are cut to int before use.
     */
    private void animateCards(final int count) {
        // Going through a Handler on the main looper means the view properties are changed on the
        // UI thread, whichever thread called setFanned.
        final Handler handler = new Handler(GameCore.gameTable.getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    // A single set gathers every card's X and Y animation, so the whole hand
                    // starts moving with one start call at the end.
                    AnimatorSet animSet = new AnimatorSet();
                    for (int i = 0; i < count; i++) {
                        // count was fixed when the job was posted, so entries that come back null
                        // are skipped rather than moved.
                        TileView card = cards.getEntry(i);
                        if (card != null) {
                            Point pos = null;
                            // Seats on the same axis as localSeat lay out in a row, the others in a column.
                            switch (GameCore.localSeat) {
                                case 1:
                                case 3:
                                    // Columns sit at x + rotatedCardShift and step along y starting from
                                    // y - rotatedCardShift. Rows step along x from x at a fixed y.
                                    if (seat != 1 && seat != 3) {
                                        pos = new Point((int) (x + GameCore.rotatedCardShift), (int) (y + i * spacing - GameCore.rotatedCardShift));
                                    }
                                    else {
                                        pos = new Point((int) (x + i * spacing), (int) y);
                                    }
                                    break;
                                case 2:
                                case 4:
                                    if (seat != 2 && seat != 4) {
                                        pos = new Point((int) (x + GameCore.rotatedCardShift), (int) (y + i * spacing - GameCore.rotatedCardShift));
                                    }
                                    else {
                                        pos = new Point((int) (x + i * spacing), (int) y);
                                    }
                                    break;
                            }
                            // Only the seat matching localSeat records its target as origin. That
                            // seat always takes a row branch, so pos is set here.
                            if (GameCore.localSeat == seat) {
                                card.origin = pos;
                            }
                            // When localSeat is outside 1 to 4, pos stays null and the card is
                            // not moved.
                            if (pos != null) {
                                try {
                                    // X and Y animate together from the card's current position to
                                    // the slot. If building the animators throws, the catch below
                                    // puts the card straight at the slot with no motion.
                                    animSet.playTogether(
                                            ObjectAnimator.ofFloat(card, "X", card.getX(), pos.x),
                                            ObjectAnimator.ofFloat(card, "Y", card.getY(), pos.y)
                                    );
                                } catch (Throwable error) {
                                    card.setX(pos.x);
                                    card.setY(pos.y);
                                }
                            }
                        }
                    }
                    // Started once, after every card's animators are in the set.
                    animSet.start();
                }
                catch (Throwable error) {
                    // Any other failure inside the job is reported under "H_Ss" and stops the rest
                    // of the moves.
                    GameCore.reportError("H_Ss", error.getMessage());
                }
            }

        });
    }


    /**
     * Posts one job that sets each card's rotation from two values worked out from localSeat and
     * seat. flat is 0 or 270 and turns the whole hand; reversed decides which side of the fan
     * leans which way.
     */
    private void rotateCards(final int count) {
        final Handler handler = new Handler(GameCore.gameTable.getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    // Seats across the other axis are turned on their side.
                    float flat = 0;
                    switch (GameCore.localSeat) {
                        case 1:
                        case 3:
                            if (seat == 2 || seat == 4) {
                                flat = 270;
                            }
                            break;
                        case 2:
                        case 4:
                            if (seat == 1 || seat == 3) {
                                flat = 270;
                            }
                            break;
                    }
                    // The seat equal to localSeat and the next seat (4 wraps to 1) keep reversed
                    // true. The other two seats tilt their fan the opposite way.
                    boolean reversed = true;
                    switch (GameCore.localSeat) {
                        case 1:
                            if (seat == 3 || seat == 4) {
                                reversed = false;
                            }
                            break;
                        case 2:
                            if (seat == 1 || seat == 4) {
                                reversed = false;
                            }
                            break;
                        case 3:
                            if (seat == 1 || seat == 2) {
                                reversed = false;
                            }
                            break;
                        case 4:
                            if (seat == 2 || seat == 3) {
                                reversed = false;
                            }
                    }

                    // With fewer than two cards, or when not fanned, every card gets just flat and
                    // no fan tilt. This is the only path on which every index gets a rotation.
                    if (count < 2 || !fanned) {
                        for (int i = 0; i < count; i++) {
                            TileView card = cards.getEntry(i);
                            if (card != null) {
                                card.setRotation(flat);
                            }
                        }
                        return;
                    }
                    // Tilt grows outward from the middle; larger hands get a smaller step.
                    float fanAngle = 4.0f;
                    // Steps by hand size: up to 8 cards use 4 degrees, 9 to 11 use 3, and 12 or
                    // more use 2.
                    if (count >= 9) {
                        fanAngle = 3.0f;
                    }
                    if (count >= 12) {
                        fanAngle = 2.0f;
                    }
                    // The two indices start at the centre and move apart. For 4 cards leftIndex is
                    // 1 and rightIndex is 2. For 5 cards they are 1 and 3, and the middle card 2
                    // gets no rotation in this loop, so it keeps whatever rotation it had.
                    int leftIndex = (count / 2) - 1;
                    int rightIndex = leftIndex + (count % 2 > 0 ? 2 : 1);
                    float tilt = fanAngle;
                    // The loop runs once per pair until leftIndex passes 0. The first pair uses
                    // half the step, and each later pair uses the growing tilt. Example for 4
                    // cards, fanAngle 4, reversed, flat 0: cards 1 and 2 get -2 and +2, then tilt
                    // is 8 and cards 0 and 3 get -8 and +8.
                    for (int i = 0; leftIndex >= 0; leftIndex--, rightIndex++, tilt += fanAngle, i++) {
                        if (reversed) {
                            TileView leftCard = getCard(leftIndex);
                            if (leftCard != null) {
                                leftCard.setRotation((i == 0 ? -(tilt / 2) : -tilt) + flat);
                            }
                            TileView rightCard = getCard(rightIndex);
                            if (rightCard != null) {
                                rightCard.setRotation((i == 0 ? tilt / 2 : tilt) + flat);
                            }
                        } else {
                            TileView leftCard = getCard(leftIndex);
                            if (leftCard != null) {
                                leftCard.setRotation((i == 0 ? (tilt / 2) : tilt) + flat);
                            }
                            TileView rightCard = getCard(rightIndex);
                            if (rightCard != null) {
                                rightCard.setRotation((i == 0 ? -(tilt / 2) : -tilt) + flat);
                            }
                        }
                    }
                }
                catch (Throwable error) {
                    // A failure part way through leaves the cards already rotated as they are, and
                    // is reported under "H_Sv".
                    GameCore.reportError("H_Sv", error.getMessage());
                }
            }

        });
    }


    /**
     * Posts a job that grows the first card to 1.4 times its current scale and then shrinks it
     * back. For example, a scale of 1.0 goes to 1.4 and then to 1.0. Failures here go to logDebug,
     * not reportError.
     */
    private void pulseScale() {
        final Handler handler = new Handler(GameCore.gameTable.getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                final TileView firstCard;
                float currentScale;
                try {
                    // The card and its scale are read when the job runs, so an empty hand at that
                    // moment just ends the job.
                    firstCard = getCard(0);
                    if (firstCard == null) {
                        return;
                    }
                    currentScale = firstCard.getScaleX();
                } catch (Throwable error) {
                    GameCore.logDebug("H_Sc", error.getMessage());
                    return;
                }
                // Final copies of both scales are needed by the listener below, which runs after
                // this method's frame is gone.
                final float smallScale = currentScale;
                try {
                    final float bigScale = (float) (currentScale * 1.4D);
                    AnimatorSet animSet = new AnimatorSet();
                    try {
                        animSet.playTogether(
                                ObjectAnimator.ofFloat(firstCard, "scaleX", smallScale, bigScale),
                                ObjectAnimator.ofFloat(firstCard, "scaleY", smallScale, bigScale)
                        );
                    } catch (Throwable error) {
                        // If the animators can't be built, the card jumps to the big scale
                        // directly.
                        firstCard.setScaleX(bigScale);
                        firstCard.setScaleY(bigScale);
                    }
                    // Shrink back once the grow animation has finished.
                    animSet.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            try {
                                AnimatorSet resetSet = new AnimatorSet();
                                resetSet.playTogether(
                                        ObjectAnimator.ofFloat(firstCard, "scaleX", bigScale, smallScale),
                                        ObjectAnimator.ofFloat(firstCard, "scaleY", bigScale, smallScale)
                                );
                                resetSet.start();
                            } catch (Throwable error) {
                                firstCard.setScaleX(smallScale);
                                firstCard.setScaleY(smallScale);
                            }
                        }
                    });
                    animSet.start();
                } catch (Throwable error) {
                    GameCore.logDebug("H_Sc", error.getMessage());
                }
            }
        });
    }


    // Layout for localSeat 4.
    private void layoutSeat4() {
        // Same placement as layoutSeat1 shifted by three: seat 4 gets the own row, seat 1 the
        // column at tableLeft - cardHeight, seat 2 the row at tableTop - cardHeight, seat 3 the
        // column at tableRight.
        try {
            // The count is read once at the start and used for every division and size check in
            // this pass.
            int cardCount = getCount();
            switch (seat) {
                case 1:
                    // Left column: each card steps down from y. When fanned, the run fits the band
                    // from tableTop + unitSize / 2 to tableBottom.
                    x = GameCore.tableLeft - GameCore.cardHeight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxLeftSpacing = GameCore.unitSize;
                        if (spacing > maxLeftSpacing) {
                            spacing = maxLeftSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (y < GameCore.tableTop + (GameCore.unitSize / 2) || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                case 2:
                    // Top row: x is worked out by the same centre-then-fit steps as the other
                    // rows, over the band from tableLeft + unitSize / 2 to tableRight.
                    y = GameCore.tableTop - GameCore.cardHeight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxTopSpacing = GameCore.unitSize;
                        if (spacing > maxTopSpacing) {
                            spacing = maxTopSpacing;
                        }
                        x = (GameCore.screenWidth - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (x < GameCore.tableLeft + (GameCore.unitSize / 2) || (x + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableRight) {
                            spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            x = GameCore.tableLeft + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    x = (GameCore.screenWidth - GameCore.cardWidth) / 2;
                    return;
                case 3:
                    // Right column: its left edge is at tableRight, and when fanned the band
                    // starts at tableTop with no half-unitSize margin.
                    x = GameCore.tableRight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                        float maxRightSpacing = GameCore.unitSize;
                        if (spacing > maxRightSpacing) {
                            spacing = maxRightSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (y < GameCore.tableTop || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop;
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                case 4:
                    // The own row uses cards scaled by 1.7. Its y and the three-step spacing
                    // choice are the same as in layoutSeat1's seat 1 case.
                    y = GameCore.tableBottom + ((GameCore.cardHeight * 1.7f) - GameCore.cardHeight) / 2.0f + (!fanned ? GameCore.cardHeight * 0.3f : 0f);
                    float sideXOffset1 = ((GameCore.cardWidth * 1.7f) - GameCore.cardWidth) / 2.0f * 1.2f;
                    if (cardCount < 2) {
                        x = ((GameCore.screenWidth - (GameCore.cardWidth * 1.7f)) / 2.0f) + sideXOffset1;
                        return;
                    }
                    spacing = ((GameCore.tableRight - (GameCore.tableLeft + (GameCore.cardWidth * 1.7f))) / (cardCount - 1));
                    float maxOwnSpacing = GameCore.unitSize;
                    if (spacing < maxOwnSpacing) {
                        spacing = (GameCore.screenWidth - GameCore.cardWidth * 1.7f) / (cardCount - 1);
                        if (spacing < maxOwnSpacing) {
                            spacing = ((GameCore.screenWidth - ((GameCore.cardWidth * 1.7f) / 2.0f)) / (cardCount - 1));
                            x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + (GameCore.cardWidth * 1.7f) / 2.0f)) / 2.0f + sideXOffset1;
                            return;
                        }
                        x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                        return;
                    }
                    spacing = maxOwnSpacing;
                    x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                    return;
                default:
                    // A seat outside 1 to 4 leaves x, y and spacing as they were.
                    return;
            }
        }
        catch (Throwable error) {
            // A throw while laying out is reported under "H_L4". Fields already written in this
            // pass keep their new values.
            GameCore.reportError("H_L4", error.getMessage());
        }
    }


    // Layout for localSeat 3.
    private void layoutSeat3() {
        // Same placement as layoutSeat1 shifted by two: seat 3 gets the own row, seat 4 the column
        // at tableLeft - cardHeight, seat 1 the row at tableTop - cardHeight, seat 2 the column
        // at tableRight.
        try {
            // Read once, as in the other layout methods. Any division by cardCount - 1 happens
            // only after a check for at least two cards.
            int cardCount = getCount();
            switch (seat) {
                case 1:
                    // Top row for the seat across from localSeat 3. Unfanned, it is centred at
                    // (screenWidth - cardWidth) / 2 and stepped by offset.
                    y = GameCore.tableTop - GameCore.cardHeight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxTopSpacing = GameCore.unitSize;
                        if (spacing > maxTopSpacing) {
                            spacing = maxTopSpacing;
                        }
                        x = (GameCore.screenWidth - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (x < GameCore.tableLeft + (GameCore.unitSize / 2) || (x + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableRight) {
                            spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            x = GameCore.tableLeft + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    x = (GameCore.screenWidth - GameCore.cardWidth) / 2;
                    return;
                case 2:
                    // Right column. Fanned, the run is centred on screenHeight within tableTop to
                    // tableBottom, and is pulled up to tableTop when it spills out.
                    x = GameCore.tableRight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                        float maxRightSpacing = GameCore.unitSize;
                        if (spacing > maxRightSpacing) {
                            spacing = maxRightSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (y < GameCore.tableTop || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop;
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                case 3:
                    // The own row sits below tableBottom and is dropped a further 0.3 cardHeight
                    // when not fanned, as in layoutSeat1.
                    y = GameCore.tableBottom + ((GameCore.cardHeight * 1.7f) - GameCore.cardHeight) / 2.0f + (!fanned ? GameCore.cardHeight * 0.3f : 0f);
                    float sideXOffset1 = ((GameCore.cardWidth * 1.7f) - GameCore.cardWidth) / 2.0f * 1.2f;
                    if (cardCount < 2) {
                        x = ((GameCore.screenWidth - (GameCore.cardWidth * 1.7f)) / 2.0f) + sideXOffset1;
                        return;
                    }
                    spacing = ((GameCore.tableRight - (GameCore.tableLeft + (GameCore.cardWidth * 1.7f))) / (cardCount - 1));
                    float maxOwnSpacing = GameCore.unitSize;
                    if (spacing < maxOwnSpacing) {
                        spacing = (GameCore.screenWidth - GameCore.cardWidth * 1.7f) / (cardCount - 1);
                        if (spacing < maxOwnSpacing) {
                            spacing = ((GameCore.screenWidth - ((GameCore.cardWidth * 1.7f) / 2.0f)) / (cardCount - 1));
                            x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + (GameCore.cardWidth * 1.7f) / 2.0f)) / 2.0f + sideXOffset1;
                            return;
                        }
                        x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                        return;
                    }
                    spacing = maxOwnSpacing;
                    x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                    return;
                case 4:
                    // Left column at tableLeft - cardHeight. Unfanned, it starts at screenHeight /
                    // 2 - cardWidth and steps by offset.
                    x = GameCore.tableLeft - GameCore.cardHeight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxLeftSpacing = GameCore.unitSize;
                        if (spacing > maxLeftSpacing) {
                            spacing = maxLeftSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (y < GameCore.tableTop + (GameCore.unitSize / 2) || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                default:
                    return;
            }
        } catch (Throwable e) {
            // Reported under "H_L3", which tells this layout's failures apart from the other
            // three.
            GameCore.reportError("H_L3", e.getMessage());
        }
    }


    // Layout for localSeat 2.
    private void layoutSeat2() {
        // Same placement as layoutSeat1 shifted by one: seat 2 gets the own row, seat 3 the column
        // at tableLeft - cardHeight, seat 4 the row at tableTop - cardHeight, seat 1 the column
        // at tableRight.
        try {
            // Same one-time count read. Every branch below writes either x or y, plus spacing,
            // only for the seat it handles.
            int cardCount = getCount();
            switch (seat) {
                case 1:
                    // For localSeat 2, seat 1 is the right column, with the band starting at
                    // tableTop and no half-unitSize margin.
                    x = GameCore.tableRight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                        float maxRightSpacing = GameCore.unitSize;
                        if (spacing > maxRightSpacing) {
                            spacing = maxRightSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (y < GameCore.tableTop || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop;
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                case 2:
                    // The own row for localSeat 2. The steps match layoutSeat1 seat 1, so a change
                    // to one copy should be made to all four.
                    y = GameCore.tableBottom + ((GameCore.cardHeight * 1.7f) - GameCore.cardHeight) / 2.0f + (!fanned ? GameCore.cardHeight * 0.3f : 0f);
                    float sideXOffset1 = ((GameCore.cardWidth * 1.7f) - GameCore.cardWidth) / 2.0f * 1.2f;
                    if (cardCount < 2) {
                        x = ((GameCore.screenWidth - (GameCore.cardWidth * 1.7f)) / 2.0f) + sideXOffset1;
                        return;
                    }
                    spacing = ((GameCore.tableRight - (GameCore.tableLeft + (GameCore.cardWidth * 1.7f))) / (cardCount - 1));
                    float maxOwnSpacing = GameCore.unitSize;
                    if (spacing < maxOwnSpacing) {
                        spacing = (GameCore.screenWidth - GameCore.cardWidth * 1.7f) / (cardCount - 1);
                        if (spacing < maxOwnSpacing) {
                            spacing = ((GameCore.screenWidth - ((GameCore.cardWidth * 1.7f) / 2.0f)) / (cardCount - 1));
                            x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + (GameCore.cardWidth * 1.7f) / 2.0f)) / 2.0f + sideXOffset1;
                            return;
                        }
                        x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                        return;
                    }
                    spacing = maxOwnSpacing;
                    x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                    return;
                case 3:
                    // Left column: fitting uses the band from tableTop + unitSize / 2 to
                    // tableBottom.
                    x = GameCore.tableLeft - GameCore.cardHeight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxLeftSpacing = GameCore.unitSize;
                        if (spacing > maxLeftSpacing) {
                            spacing = maxLeftSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (y < GameCore.tableTop + (GameCore.unitSize / 2) || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                case 4:
                    // Top row across from seat 2: the same centring and fitting along x as the
                    // other top rows.
                    y = GameCore.tableTop - GameCore.cardHeight;
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxTopSpacing = GameCore.unitSize;
                        if (spacing > maxTopSpacing) {
                            spacing = maxTopSpacing;
                        }
                        x = (GameCore.screenWidth - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (x < GameCore.tableLeft + (GameCore.unitSize / 2) || (x + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableRight) {
                            spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            x = GameCore.tableLeft + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    x = (GameCore.screenWidth - GameCore.cardWidth) / 2;
                    return;
                default:
                    return;
            }
        } catch (Throwable e) {
            // Reported under "H_L2".
            GameCore.reportError("H_L2", e.getMessage());
        }
    }


    // Layout for localSeat 1.
    private void layoutSeat1() {
        // The seat equal to localSeat gets the enlarged own row. The next seat gets the column at
        // tableLeft - cardHeight, the one after it the row at tableTop - cardHeight, and the last
        // the column at tableRight. Every division by cardCount - 1 sits behind a check for at
        // least two cards.
        try {
            // One count read drives all the branches below.
            int cardCount = getCount();
            switch (seat) {
                case 1:
                    // Own row y: the extra height of a 1.7 times card is split in half below
                    // tableBottom, and 0.3 cardHeight is added when not fanned. With cardHeight
                    // 100 that gives tableBottom + 35 when fanned and tableBottom + 65 when not.
                    y = GameCore.tableBottom + ((GameCore.cardHeight * 1.7f) - GameCore.cardHeight) / 2.0f + (!fanned ? GameCore.cardHeight * 0.3f : 0f);
                    // Horizontal nudge for the own row: half the extra width of a 1.7 times card,
                    // times 1.2. cardWidth 60 gives 21 times 1.2, which is 25.2.
                    float sideXOffset1 = ((GameCore.cardWidth * 1.7f) - GameCore.cardWidth) / 2.0f * 1.2f;
                    if (cardCount < 2) {
                        // A lone card or an empty hand is centred as one scaled card plus the
                        // nudge, and spacing is left unchanged. screenWidth 800 and cardWidth 60
                        // give (800 - 102) / 2 + 25.2, which is 374.2.
                        x = ((GameCore.screenWidth - (GameCore.cardWidth * 1.7f)) / 2.0f) + sideXOffset1;
                        return;
                    }
                    // Unlike the other seats, spacing here is computed whether or not the hand is
                    // fanned. If the span between tableLeft and tableRight gives at least
                    // unitSize, unitSize itself is used. Otherwise the screen width less one
                    // scaled card is tried and kept if it reaches unitSize. Failing that, the
                    // screen width less half a scaled card is used, whatever it comes to.
                    spacing = ((GameCore.tableRight - (GameCore.tableLeft + (GameCore.cardWidth * 1.7f))) / (cardCount - 1));
                    float maxOwnSpacing = GameCore.unitSize;
                    if (spacing < maxOwnSpacing) {
                        spacing = (GameCore.screenWidth - GameCore.cardWidth * 1.7f) / (cardCount - 1);
                        if (spacing < maxOwnSpacing) {
                            spacing = ((GameCore.screenWidth - ((GameCore.cardWidth * 1.7f) / 2.0f)) / (cardCount - 1));
                            // The run is centred on screenWidth counting only half a scaled card
                            // at the end, matching the spacing just chosen, then nudged.
                            x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + (GameCore.cardWidth * 1.7f) / 2.0f)) / 2.0f + sideXOffset1;
                            return;
                        }
                        x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                        return;
                    }
                    // Example: tableLeft 100, tableRight 700, cardWidth 60, unitSize 40 and 13
                    // cards give (700 - 202) / 12, which is 41.5. That is at least 40, so spacing
                    // is 40 and x = (800 - (480 + 102)) / 2 + 25.2, which is 134.2.
                    spacing = maxOwnSpacing;
                    x = (GameCore.screenWidth - (((cardCount - 1) * spacing) + GameCore.cardWidth * 1.7f)) / 2.0f + sideXOffset1;
                    return;
                case 2:
                    x = GameCore.tableLeft - GameCore.cardHeight;
                    // When fanned, spacing spreads the cards over the band from tableTop +
                    // unitSize / 2 to tableBottom, capped at unitSize, and the run is centred on
                    // screenHeight. Example: tableBottom 900, tableTop 100, unitSize 40, cardWidth 60
                    // and 5 cards give 180, capped to 40. The run is then 220 long, so y = 390 on
                    // a 1000 high screen.
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxLeftSpacing = GameCore.unitSize;
                        if (spacing > maxLeftSpacing) {
                            spacing = maxLeftSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        // If the centred run leaves the band, spacing is recomputed to fill the
                        // band exactly and the run starts at tableTop + unitSize / 2.
                        if (y < GameCore.tableTop + (GameCore.unitSize / 2) || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            // Example: the same table as above with 30 cards gives spacing 720 /
                            // 29, about 24.8, and a centred y of 110. That is below 120, so y
                            // becomes 120 and the run ends exactly at tableBottom, 900.
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    // Unfanned, the column is a tight stack stepped by offset and starts at
                    // screenHeight / 2 - cardWidth. screenHeight 1000 and cardWidth 60 give y 440.
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                case 3:
                    y = GameCore.tableTop - GameCore.cardHeight;
                    // Same fitting as the column at tableLeft - cardHeight, but along x, over the
                    // band from tableLeft + unitSize / 2 to tableRight, centred on screenWidth.
                    if (cardCount >= 2 && fanned) {
                        spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                        float maxTopSpacing = GameCore.unitSize;
                        if (spacing > maxTopSpacing) {
                            spacing = maxTopSpacing;
                        }
                        x = (GameCore.screenWidth - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        // If the centred row starts left of the margin or runs past tableRight,
                        // the band is filled exactly from tableLeft + unitSize / 2.
                        if (x < GameCore.tableLeft + (GameCore.unitSize / 2) || (x + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableRight) {
                            spacing = (GameCore.tableRight - (GameCore.tableLeft + GameCore.unitSize / 2 + GameCore.cardWidth)) / (cardCount - 1);
                            x = GameCore.tableLeft + (GameCore.unitSize / 2);
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    // Unfanned top row: one card width centred, so screenWidth 800 and cardWidth
                    // 60 give x 370, with cards stepped by offset.
                    x = (GameCore.screenWidth - GameCore.cardWidth) / 2;
                    return;
                case 4:
                    x = GameCore.tableRight;
                    // Same fitting as the column at tableLeft - cardHeight, except the band
                    // starts at tableTop with no half-unitSize margin.
                    if (cardCount >= 2 && fanned) {
                        // Example: tableTop 100, tableBottom 900, cardWidth 60 and 3 cards give
                        // 740 / 2, which is 370, capped to 40. The run is 140 long, so y = 430,
                        // and the run ends at 570, well inside the band.
                        spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                        float maxRightSpacing = GameCore.unitSize;
                        if (spacing > maxRightSpacing) {
                            spacing = maxRightSpacing;
                        }
                        y = (GameCore.screenHeight - ((spacing * (cardCount - 1)) + GameCore.cardWidth)) / 2.0f;
                        if (y < GameCore.tableTop || (y + ((cardCount - 1) * spacing) + GameCore.cardWidth) > GameCore.tableBottom) {
                            spacing = (GameCore.tableBottom - (GameCore.tableTop + GameCore.cardWidth)) / (cardCount - 1);
                            y = GameCore.tableTop;
                            return;
                        }
                        return;
                    }
                    spacing = offset;
                    y = (GameCore.screenHeight / 2) - GameCore.cardWidth;
                    return;
                // A seat outside 1 to 4 changes nothing.
                default:
                    return;
            }
        } catch (Throwable e) {
            // Reported under "H_L1". A throw part way through can leave a new x with an old
            // spacing.
            GameCore.reportError("H_L1", e.getMessage());
        }
    }


    /**
     * Returns whatever the stack holds at that index. Callers in this class check for null before
     * using the card.
     */
    public TileView getCard(int index) {
        return cards.getEntry(index);
    }

    /**
     * Empties the stack without resetting each card's seat to 0 as removeCard does.
     */
    public void clear() {
        cards.clear();
    }

    /**
     * A null card is reported under "H_R1" with "c_null" and nothing is removed. Otherwise the
     * card's seat is set to 0 before it leaves the stack.
     */
    public void removeCard(TileView card) {
        try {
            if (card == null) {
                GameCore.reportError("H_R1", "c_null");
            } else {
                card.setSeat(0);
                cards.remove(card);
            }
        } catch (Throwable error) {
            GameCore.reportError("H_R", error.getMessage());
        }
    }


    /**
     * Run this after the hand changes, so the layout fields match the current count. The layout
     * work happens now, on the calling thread. The moves, rotation and pulse are posted, and they
     * read the fields later.
     */
    public void setFanned(boolean isFanned) {
        try {
            fanned = isFanned;
            // Recomputed on every call, so a change to cardWidth takes effect on the next layout.
            offset = GameCore.cardWidth / 6;
            // No layout runs when localSeat is outside 1 to 4. The posted jobs then use the
            // previous x, y and spacing, and animateCards leaves every card where it is.
            switch (GameCore.localSeat) {
                case 1:
                    layoutSeat1();
                    break;
                case 2:
                    layoutSeat2();
                    break;
                case 3:
                    layoutSeat3();
                    break;
                case 4:
                    layoutSeat4();
                    break;
                default:
                    break;
            }
            // raiseChildren is called on the stack before any job is posted.
            arrange();
            int cardCount = getCount();
            animateCards(cardCount);
            rotateCards(cardCount);
            // Only a hand of exactly one card, while fanned, gets the scale pulse.
            if (cardCount == 1 && fanned) {
                pulseScale();
            }
        }
        catch (Throwable error) {
            GameCore.reportError("H_L", error.getMessage());
        }
    }


    /**
     * Same count that the layout methods and the posted jobs use for their bounds.
     */
    public int getCount() {
        return cards.getCount();
    }

    /**
     * A null card is ignored without a report, unlike in removeCard.
     */
    public void addCard(TileView card) {
        if (card != null) {
            try {
                // The card takes this seat's number before insertion; removeCard resets it to 0.
                card.setSeat(seat);
                // insertSorted decides the card's index, and that index sets its slot and tilt on
                // the next setFanned call.
                cards.insertSorted(card);
                // The extra suit sort runs only for the seat equal to localSeat while
                // sortMode is 1.
                if (seat == GameCore.localSeat && GameCore.sortMode == 1) {
                    cards.sortBySuit();
                }
            } catch (Throwable e) {
                GameCore.reportError("H_I", e.getMessage());
            }
        }
    }


    /**
     * Only calls raiseChildren on the stack. setFanned calls it after the layout and before
     * posting the jobs.
     */
    public void arrange() {
        cards.raiseChildren();
    }
}
