package app.lobby;

import android.content.Context;

import app.fenlelia.GameCore;
import app.fenlelia.HandLayout;
import app.fenlelia.TileView;

/**
 * Seat 4 layout: this seat's own photo is cleared, seat 1 is turned 90 degrees, seat 2 is drawn on
 * top, and seat 3 is turned 270.
 */
public class PlayerSeatFour extends RemoteGameLink {
    public PlayerSeatFour(Context context, int Caida, String GamePa) {
        super(context, Caida, 4);
        try {
            // split drops trailing empty fields, so "a_b_c_" gives three parts and seat 4 is set
            // to "".
            String parts[] = GamePa.split("_");
            // Fewer than three parts is only reported. parts[1] or parts[2] then throws into the
            // catch, and no photo is set.
            if (parts.length < 3)
                GameCore.reportException("GaO4_", "arr_" + parts.length);
            // Fields are set from this seat round to seat 3, but parts[i] always goes to seat i+1.
            GameCore.setSeatField(this, 4, parts.length >= 4 ? parts[3] : "");
            GameCore.setSeatField(this, 1, parts[0]);
            GameCore.setSeatField(this, 2, parts[1]);
            GameCore.setSeatField(this, 3, parts[2]);

                    // This seat's own photo is cleared only when the string carries a fourth
                    // field.
                    if (GameCore.player4Seat.animating && parts.length >= 4) {
                        if (seatFourView != null) {
                            seatFourView.setPhoto(null, 0);
                        }
                    }

                    if (GameCore.player1Seat.animating) {
                        if (seatOneView != null) {
                            // Pivot 0,0 turns the view about its top-left corner, and that corner
                            // is what setX/setY place in layoutCards.
                            seatOneView.setPivotX(0);
                            seatOneView.setPivotY(0);
                            seatOneView.setRotation(90);
                            seatOneView.setPhoto(GameCore.player1Seat.enabled ? GameCore.malePhoto : GameCore.femalePhoto, 270);
                        }
                    }

                    if (GameCore.player2Seat.animating) {
                        if (seatTwoView != null) {
                            seatTwoView.useTopLayout();
                            seatTwoView.setPhoto(GameCore.player2Seat.enabled ? GameCore.malePhoto : GameCore.femalePhoto, 0);
                        }
                    }


                    if (GameCore.player3Seat.animating) {
                        if (seatThreeView != null) {
                            seatThreeView.setPivotX(0);
                            seatThreeView.setPivotY(0);
                            seatThreeView.setRotation(270);
                            seatThreeView.setPhoto(GameCore.player3Seat.enabled ? GameCore.malePhoto : GameCore.femalePhoto, 90);
                        }
                    }
        } catch (Throwable e) {
            GameCore.reportException("GaO4_", e.getMessage());
        }
    }

    @Override
    protected void dealToHand(int gameStatus) {
        try {
            // gameStatus: índice de asiento (1-4), no ID de usuario.
            if (gameStatus < 1 || gameStatus > 4) {
                GameCore.reportException("g4_Gc", "who_" + gameStatus);
                return;
            }
            // Mazo vacío
            if (GameCore.deckZone.size() == 0) {
                return;
            }

            float drawTopArranged = 0;
            float drawLeftArranged = 0;
            float targetRotation = 0;
            float rotation = 0;
            // The step between cards is a fortieth of the shorter screen side, so 1080x1920 gives
            // 27.
            float fontSize = Math.min(GameCore.screenWidth, GameCore.screenHeight);
            float fontFactor = fontSize / 40;
            switch (gameStatus) {
                case 1:
                    if (!GameCore.player1Seat.animating) return;
                    // A hand already holding six cards gets nothing, and the deck is left
                    // untouched.
                    if (GameCore.player1Seat.cardCount() >= 6) return;
                    // Seats 1 and 3 keep x fixed and step in y. Seats 2 and 4 step in x.
                    rotation = 180;
                    targetRotation = -90;
                    drawLeftArranged = GameCore.player1Seat.x + GameCore.listLimit;
                    drawTopArranged = (int) ((GameCore.screenHeight - GameCore.cardWidth) / 2 - GameCore.listLimit + (GameCore.player1Seat.cardCount() - 1) * fontFactor);
                    break;
                case 2:
                    if (!GameCore.player2Seat.animating) return;
                    if (GameCore.player2Seat.cardCount() >= 6) return;
                    rotation = -180;
                    // This uses the count before the card is added, so addCard must stay after the
                    // switch. With 2 cards, width 1080 and cardWidth 120: (1080-120)/2 + 1*27 =
                    // 507.
                    drawLeftArranged = (int) ((GameCore.screenWidth - GameCore.cardWidth) / 2 + (GameCore.player2Seat.cardCount() - 1) * fontFactor);
                    drawTopArranged = GameCore.player2Seat.y;
                    targetRotation = 0;
                    break;
                case 3:
                    if (!GameCore.player3Seat.animating) return;
                    if (GameCore.player3Seat.cardCount() >= 6) return;
                    rotation = 180;
                    targetRotation = -90;
                    drawLeftArranged = GameCore.player3Seat.x + GameCore.listLimit;
                    drawTopArranged = (int) ((GameCore.screenHeight - GameCore.cardWidth) / 2 - GameCore.listLimit + (GameCore.player3Seat.cardCount() - 1) * fontFactor);
                    break;
                case 4:
                    if (!GameCore.player4Seat.animating) return;
                    if (GameCore.player4Seat.cardCount() >= 6) return;
                    rotation = -180;
                    drawLeftArranged = (int) ((GameCore.screenWidth - GameCore.cardWidth) / 2 + (GameCore.player4Seat.cardCount() - 1) * fontFactor);
                    drawTopArranged = GameCore.player4Seat.y;
                    targetRotation = 0;
                    break;
            }

            TileView posFicha = GameCore.deckZone.get(0);
            if (null != posFicha) {
                GameCore.deckZone.remove(posFicha);
                // The card that empties the deck gets setFaceUp(false).
                if (0 == GameCore.deckZone.size()) posFicha.setFaceUp(false);
                HandLayout seat = GameCore.getSeat(gameStatus);
                if (null != seat) seat.addCard(posFicha);
                // The flag is true only when dealing to the seat equal to GameCore.gameStatus.
                moveCard(posFicha, drawLeftArranged, drawTopArranged, rotation, targetRotation, (GameCore.gameStatus == gameStatus), GameCore.fontScale, 0);
            }
        } catch (Throwable e) {
            GameCore.reportException("g4_Gc", e.getMessage());
        }
    }

    @Override
    protected void layoutCards() {
        try {
            // The base layout runs first. Each seat's fanned value is then re-applied unchanged
            // and its photo placed.
            super.layoutCards();
            if (GameCore.player4Seat.animating) {
                GameCore.player4Seat.setFanned(GameCore.player4Seat.fanned);
                if (null != seatFourView) {
                    seatFourView.setX(GameCore.screenWidth / 2 - GameCore.baseTextSize * 2);
                    seatFourView.setY(GameCore.itemSize - GameCore.baseTextSize / 2 - GameCore.photoSize);
                }
            }
            if (GameCore.player1Seat.animating) {
                GameCore.player1Seat.setFanned(GameCore.player1Seat.fanned);
                if (null != seatOneView) {
                    seatOneView.setX(GameCore.frameCount + GameCore.baseTextSize / 2 + GameCore.photoSize);
                    seatOneView.setY(GameCore.screenHeight / 2 - GameCore.photoSize);
                }
            }
            if (GameCore.player2Seat.animating) {
                GameCore.player2Seat.setFanned(GameCore.player2Seat.fanned);
                if (null != seatTwoView) {
                    seatTwoView.setX(GameCore.screenWidth / 2 - GameCore.photoSize);
                    seatTwoView.setY(GameCore.handSize + GameCore.baseTextSize / 2);
                }
            }
            if (GameCore.player3Seat.animating) {
                GameCore.player3Seat.setFanned(GameCore.player3Seat.fanned);
                if (null != seatThreeView) {
                    seatThreeView.setX(GameCore.gameStage - GameCore.baseTextSize / 2 - GameCore.photoSize);
                    seatThreeView.setY(GameCore.screenHeight / 2 + GameCore.photoSize);
                }
            }
            // arrangeSeats runs last, after every photo view has been positioned.
            arrangeSeats();
        } catch (Throwable e) {
            GameCore.reportException("GaO4_OR", e.getMessage());
        }
    }
}
