/*
 * Sets up the table as seen from seat 2, then deals and lays out cards for that view. The
 * constructor splits the underscore-joined names, registers seats with GameCore in the order 2, 3,
 * 4, 1 and styles each active photo panel. dealToHand takes the deck's first card into one seat's
 * hand and animates it: seats 2 and 4 get upright cards spread along X, and seats 1 and 3 get
 * cards turned to -90 degrees spread along Y. layoutCards runs the inherited layout, re-applies
 * fanned flags and places the panels, with the left panel, seat 2's own, centred near the table
 * bottom.
 */
package app.lobby;

import android.content.Context;

import app.fenlelia.GameCore;
import app.fenlelia.HandLayout;
import app.fenlelia.TileView;

public class PlayerSeatTwo extends RemoteGameLink {
    public PlayerSeatTwo(Context context, int mode, String playerNames) {
        super(context, mode, 2);

        try {
            // Because split drops trailing empty strings, "ana_bo_cy_" gives three parts, not
            // four, and seat 4 is placed with an empty name.
            String parts[] = playerNames.split("_");
            // Fewer than three parts is reported, but the code does not stop there; the indexing
            // below then throws, and the catch reports it too.
            if (parts.length < 3)
                GameCore.reportException("GaO2_", "arr_" + parts.length);
            // Registration begins with this view's own seat and wraps round through 3, 4 and 1.
            GameCore.placePlayer(this, 2, parts[1]);
            GameCore.placePlayer(this, 3, parts[2]);
            GameCore.placePlayer(this, 4, parts.length >= 4 ? parts[3] : "");
            GameCore.placePlayer(this, 1, parts[0]);

                    // Seat 2 is this view's own seat, so the left panel shows no photo.
                    if (GameCore.player2.active) {
                        if (leftPanel != null) {
                            leftPanel.setIconBitmap(null, 0);
                        }
                    }

                    if (GameCore.player3.active) {
                        if (topPanel != null) {
                            // Turning about the top-left corner ties the rotation to the point
                            // later set by setX and setY; 90 for the panel plus 270 for the icon
                            // gives 360.
                            topPanel.setPivotX(0);
                            topPanel.setPivotY(0);
                            topPanel.setRotation(90);
                            topPanel.setIconBitmap(GameCore.player3.male ? GameCore.malePhoto : GameCore.femalePhoto, 270);
                        }
                    }

                    if (GameCore.player4.active && parts.length >= 4) {
                        if (rightPanel != null) {
                            // Seat 4 sits opposite this view, so the right panel stays unrotated
                            // and is aligned to the top.
                            rightPanel.alignTop();
                            rightPanel.setIconBitmap(GameCore.player4.male ? GameCore.malePhoto : GameCore.femalePhoto, 0);
                        }
                    }

                    if (GameCore.player1.active) {
                        if (bottomPanel != null) {
                            bottomPanel.setPivotX(0);
                            bottomPanel.setPivotY(0);
                            // Mirrors seat 3: the panel turns 270 degrees and its icon gets 90.
                            bottomPanel.setRotation(270);
                            bottomPanel.setIconBitmap(GameCore.player1.male ? GameCore.malePhoto : GameCore.femalePhoto, 90);
                        }
                    }


        } catch (Throwable e) {
            GameCore.reportException("GaO2_", e.getMessage());
        }
    }

    /**
     * Seat is the table position 1-4. An inactive seat or a hand of six or more cards returns
     * before anything leaves the deck.
     */
    @Override
    protected void dealToHand(int seat) {
        try {
            if (seat < 1 || seat > 4) {
                GameCore.reportException("g2_Gc", "who_" + seat);
                return;
            }
            // Mazo vacío
            if (GameCore.deckPile.getCount() == 0) {
                return;
            }

            float targetY = 0;
            float targetX = 0;
            float toAngle = 0;
            float fromAngle = 0;
            float shorterSide = Math.min(GameCore.screenWidth, GameCore.screenHeight);
            // A 1200x1920 screen gives a step of 1200 / 40 = 30 between cards.
            float cardStep = shorterSide / 40;
            // Seats outside 1-4 were already rejected, so a case always matches.
            switch (seat) {
                case 1:
                    if (!GameCore.player1.active) return;
                    if (GameCore.player1.getCount() >= 6) return;
                    fromAngle = 180;
                    toAngle = -90;
                    targetX = GameCore.player1.x + GameCore.rotatedCardShift;
                    // The count is read before adding, so the first card (count 0) sits one step
                    // above centre: with height 1920, cardWidth 150, rotatedCardShift 12 and step
                    // 30 it gives 885 - 12 - 30 = 843.
                    targetY = (int) ((GameCore.screenHeight - GameCore.cardWidth) / 2 - GameCore.rotatedCardShift + (GameCore.player1.getCount() - 1) * cardStep);
                    break;
                case 2:
                    if (!GameCore.player2.active) return;
                    if (GameCore.player2.getCount() >= 6) return;
                    fromAngle = -180;
                    // With width 1200, cardWidth 150 and step 30 the first card lands at 525 - 30
                    // = 495, and the second at 525.
                    targetX = (int) ((GameCore.screenWidth - GameCore.cardWidth) / 2 + (GameCore.player2.getCount() - 1) * cardStep);
                    targetY = GameCore.player2.y;
                    toAngle = 0;
                    break;
                case 3:
                    if (!GameCore.player3.active) return;
                    if (GameCore.player3.getCount() >= 6) return;
                    fromAngle = 180;
                    toAngle = -90;
                    targetX = GameCore.player3.x + GameCore.rotatedCardShift;
                    targetY = (int) ((GameCore.screenHeight - GameCore.cardWidth) / 2 - GameCore.rotatedCardShift + (GameCore.player3.getCount() - 1) * cardStep);
                    break;
                case 4:
                    if (!GameCore.player4.active) return;
                    if (GameCore.player4.getCount() >= 6) return;
                    fromAngle = -180;
                    targetX = (int) ((GameCore.screenWidth - GameCore.cardWidth) / 2 + (GameCore.player4.getCount() - 1) * cardStep);
                    targetY = GameCore.player4.y;
                    toAngle = 0;
                    break;
            }

            // Entry 0 is dealt. It is removed from the deck before being handed out, and the card
            // that leaves the deck empty is set not face up.
            TileView card = GameCore.deckPile.getEntry(0);
            if (null != card) {
                GameCore.deckPile.remove(card);
                if (0 == GameCore.deckPile.getCount()) card.setFaceUp(false);
                // A null hand means the card joins no hand, yet moveCard still animates it.
                HandLayout hand = GameCore.getZone(seat);
                if (null != hand) hand.addCard(card);
                // The flag is true only when dealing to the seat equal to GameCore.localSeat.
                moveCard(card, targetX, targetY, fromAngle, toAngle, (GameCore.localSeat == seat), GameCore.cardTilt, 0);
            }
        } catch (Throwable e) {
            GameCore.reportException("g2_Gc", e.getMessage());
        }
    }

    /**
     * Only active seats get their fanned flag re-applied and their panel moved, so inactive panels
     * stay where they were.
     */
    @Override
    protected void layoutCards() {
        try {
            super.layoutCards();
            if (GameCore.player2.active) {
                GameCore.player2.setFanned(GameCore.player2.fanned);
                if (null != leftPanel) {
                    // Own panel centred above the table bottom: with width 1200, baseTextSize 30
                    // and photoSize 90 it gives x = 600 - 60 = 540.
                    leftPanel.setX(GameCore.screenWidth / 2 - GameCore.baseTextSize * 2);
                    leftPanel.setY(GameCore.tableBottom - GameCore.baseTextSize / 2 - GameCore.photoSize);
                }
            }
            if (GameCore.player3.active) {
                GameCore.player3.setFanned(GameCore.player3.fanned);
                if (null != topPanel) {
                    // The rotated panels are positioned by their top-left pivot corner: seat 3
                    // near the left table edge, and seat 1 near the right edge.
                    topPanel.setX(GameCore.tableLeft + GameCore.baseTextSize / 2 + GameCore.photoSize);
                    topPanel.setY(GameCore.screenHeight / 2 - GameCore.photoSize);
                }
            }
            if (GameCore.player4.active) {
                GameCore.player4.setFanned(GameCore.player4.fanned);
                if (null != rightPanel) {
                    rightPanel.setX(GameCore.screenWidth / 2 - GameCore.photoSize);
                    rightPanel.setY(GameCore.tableTop + GameCore.baseTextSize / 2);
                }
            }
            if (GameCore.player1.active) {
                GameCore.player1.setFanned(GameCore.player1.fanned);
                if (null != bottomPanel) {
                    bottomPanel.setX(GameCore.tableRight - GameCore.baseTextSize / 2 - GameCore.photoSize);
                    bottomPanel.setY(GameCore.screenHeight / 2 + GameCore.photoSize);
                }
            }

            // bringDialogsToFront runs last, after every photo view has been positioned.
            bringDialogsToFront();
        } catch (Throwable e) {
            GameCore.reportException("GaO2_R", e.getMessage());
        }
    }
}
