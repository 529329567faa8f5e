/*
 * Sets up the table as seen from seat 1. It splits the underscore-joined names, registers seats 1
 * to 4 in that order with GameCore and styles each active seat's photo panel. It overrides neither
 * dealing nor layout, so both come unchanged from RemoteGameLink.
 */
package app.lobby;

import android.content.Context;

import app.fenlelia.GameCore;

public class PlayerSeatOne extends RemoteGameLink {
    public PlayerSeatOne(Context context, int mode, String playerNames) {
        super(context, mode, 1);

        try {
            String parts[] = playerNames.split("_");
            // String.split drops trailing empties, so the fourth part is present only when a
            // non-empty fourth name follows the third. Fewer than three parts is reported, and the
            // indexing that follows then throws into the catch.
            if (parts.length < 3)
                GameCore.reportException("GaO1_", "arr_" + parts.length);
            GameCore.placePlayer(this, 1, parts[0]);
            GameCore.placePlayer(this, 2, parts[1]);
            GameCore.placePlayer(this, 3, parts[2]);
            GameCore.placePlayer(this, 4, parts.length >= 4 ? parts[3] : "");

                    // Seat 1 is this view's own seat, so its bottom panel gets no photo.
                    if (GameCore.player1.active) {
                        if (bottomPanel != null) {
                            bottomPanel.setIconBitmap(null, 0);
                        }
                    }

                    if (GameCore.player2.active) {
                        if (leftPanel != null) {
                            // Seat 2's panel turns 90 degrees about its top-left corner and its
                            // icon gets 270; seat 4 mirrors this with 270 and 90.
                            leftPanel.setPivotX(0);
                            leftPanel.setPivotY(0);
                            leftPanel.setRotation(90);
                            leftPanel.setIconBitmap(GameCore.player2.male ? GameCore.malePhoto : GameCore.femalePhoto, 270);
                        }
                    }

                    if (GameCore.player3.active) {
                        if (topPanel != null) {
                            topPanel.alignTop();
                            topPanel.setIconBitmap(GameCore.player3.male ? GameCore.malePhoto : GameCore.femalePhoto, 0);
                        }
                    }

                    if (GameCore.player4.active && parts.length >= 4) {
                        if (rightPanel != null) {
                            rightPanel.setPivotX(0);
                            rightPanel.setPivotY(0);
                            rightPanel.setRotation(270);
                            rightPanel.setIconBitmap(GameCore.player4.male ? GameCore.malePhoto : GameCore.femalePhoto, 90);
                        }
                    }
        } catch (Throwable e) {
            GameCore.reportException("GaO1_", e.getMessage());
        }
    }
}
