package app.lobby;

import android.content.Context;

import app.fenlelia.GameCore;

/**
 * Seat 1 layout: this seat's own photo is cleared, seat 2 is turned 90 degrees, seat 3 is drawn on
 * top, and seat 4 is turned 270.
 */
public class PlayerSeatOne extends RemoteGameLink {
    public PlayerSeatOne(Context context, int Caida, String GamePa) {
        super(context, Caida, 1);

        try {
            // split drops trailing empty fields, so "a_b_c" and "a_b_c_" both give three parts,
            // and seat 4 is then set to "".
            String parts[] = GamePa.split("_");
            // Fewer than three parts is only reported here. The indexing below then throws into
            // the catch, so no photo is set.
            if (parts.length < 3)
                GameCore.reportException("GaO1_", "arr_" + parts.length);
            GameCore.setSeatField(this, 1, parts[0]);
            GameCore.setSeatField(this, 2, parts[1]);
            GameCore.setSeatField(this, 3, parts[2]);
            GameCore.setSeatField(this, 4, parts.length >= 4 ? parts[3] : "");

                    if (GameCore.player1Seat.animating) {
                        if (seatOneView != null) {
                            seatOneView.setPhoto(null, 0);
                        }
                    }

                    if (GameCore.player2Seat.animating) {
                        if (seatTwoView != null) {
                            // Pivot 0,0 turns the view about its top-left corner.
                            seatTwoView.setPivotX(0);
                            seatTwoView.setPivotY(0);
                            seatTwoView.setRotation(90);
                            seatTwoView.setPhoto(GameCore.player2Seat.enabled ? GameCore.malePhoto : GameCore.femalePhoto, 270);
                        }
                    }

                    if (GameCore.player3Seat.animating) {
                        if (seatThreeView != null) {
                            seatThreeView.useTopLayout();
                            seatThreeView.setPhoto(GameCore.player3Seat.enabled ? GameCore.malePhoto : GameCore.femalePhoto, 0);
                        }
                    }

                    if (GameCore.player4Seat.animating && parts.length >= 4) {
                        if (seatFourView != null) {
                            seatFourView.setPivotX(0);
                            seatFourView.setPivotY(0);
                            seatFourView.setRotation(270);
                            seatFourView.setPhoto(GameCore.player4Seat.enabled ? GameCore.malePhoto : GameCore.femalePhoto, 90);
                        }
                    }
        } catch (Throwable e) {
            GameCore.reportException("GaO1_", e.getMessage());
        }
    }
}
