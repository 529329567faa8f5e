/*
 * A statistics card that shows games and wins with a win percentage for each row, followed by
 * stored best entries, all drawn as text on a canvas. The constructor reads the "best" preference
 * once into bestValues, adds a toggle button outside connected-games mode, and calls
 * refreshScores. refreshScores turns static counters from MainActivity into twelve display
 * strings, and onDraw only reads those strings. onButtonClick switches between the type 16 and
 * type 17 sets by calling refreshScores again. Each method catches every Throwable and logs it
 * under its own tag, so a failure leaves the fields as they were.
 */
package app.fenlelia.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import app.fenlelia.GameCore;
import app.fenlelia.MainActivity;
import app.fenlelia.R;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;

public final class ScoreCard extends BasePanel {

    /**
     * Fixed at construction. It chooses the two-row layout and its counters, and decides whether a
     * toggle button is made, so in connected mode refreshScores runs only once.
     */
    private boolean connectedGames;
    /**
     * Decoded during field initialization, after super(3) and before the constructor body; the
     * resource depends on whether the build type is 1. onDraw skips it when it is null or
     * recycled.
     */
    private final Bitmap icon = BitmapFactory.decodeResource(this.getResources(), (GameCore.getBuildType() == 1 ? R.drawable.ico_chi : R.drawable.ico_pik));
    /**
     * These fields hold ready-made display strings. An empty string draws nothing, so a row
     * without data shows only its label.
     */
    private String scoreOne = "";
    private String percentOne = "";
    private String scoreTwo = "";
    private String percentTwo = "";
    private String scoreThree = "";
    private String percentThree = "";
    private String bestOne = "";
    private String bestOnePercent = "";
    private String bestTwo = "";
    private String bestTwoPercent = "";
    private String bestThree = "";
    private String bestThreePercent = "";

    /**
     * Set once in the constructor and only read afterwards. refreshScores indexes it without a
     * null check, so it must be assigned before the first refresh.
     */
    private String[] bestValues = null;

    public ScoreCard(boolean connectedGames) {
        super(3);
        try {
            this.connectedGames = connectedGames;
            // The panel's context must be an Activity. If it is not, the cast throws, the catch
            // below logs it, refreshScores is never reached and every field stays "".
            SharedPreferences sPrefs = ((Activity)this.getContext()).getPreferences(Activity.MODE_PRIVATE);
            // The "best" preference is one "^"-separated list of name/percent pairs at fixed
            // indices: 0-5 for type 16, 6-7 and 14-15 for connected games, 8-13 for type 17.
            // The caret is escaped because split takes a regex. A missing preference gives a
            // one-element array, so every length check below fails and the best fields stay "".
            bestValues = sPrefs.getString("best", "").split("\\^");

            if (!this.connectedGames) {

                final float fWidth = this.getWidth();
                final float fHeight = this.getHeight();
                // The card is laid out in ninths of its width. For a width of 900, unit is 100 and
                // cardMid is 400, the same column onDraw uses for values.
                final float unit = fWidth / 9;

                final float cardMid = fWidth / 9 * 4;
                // The button starts with kind 17 when gameType is 1 and 16 otherwise, matching the
                // set loaded on the next line. The first press therefore flips both the button and
                // the scores together.
                GameCore.makeButton(this, this, cardMid, fHeight - unit - GameCore.unitSize, cardMid, GameCore.unitSize, (GameCore.gameType == 1 ? 17 : 16), R.drawable.but_1);
            }

            refreshScores(GameCore.gameType == 1 ? 17 : 16);

        }
        catch (Throwable ex) {
            // Only the message is logged. The panel stays usable, showing whatever fields were
            // filled before the failure.
            GameCore.logDebug("dSs_", ex.getMessage());
        }
    }

    /**
     * Each score reads "games / wins". A percentage appears only after 20 games, using integer
     * math with the multiply before the divide. For example, 23 games and 17 wins give 1700 / 23 =
     * 73, shown as "73 %". With fewer games the percentage is "" and its column stays blank.
     */
    private void refreshScores(int newType) {
        try {
            if (!this.connectedGames) {

                if (newType == 16) {
                    scoreOne = MainActivity.class1Games + " / " + MainActivity.class1Wins;
                    percentOne = (MainActivity.class1Games >= 20 ? (MainActivity.class1Wins * 100 / MainActivity.class1Games) + " %" : "");
                    scoreTwo = MainActivity.class2Games + " / " + MainActivity.class2Wins;
                    percentTwo = (MainActivity.class2Games >= 20 ? (MainActivity.class2Wins * 100 / MainActivity.class2Games) + " %" : "");
                    scoreThree = MainActivity.class3Games + " / " + MainActivity.class3Wins;
                    percentThree = (MainActivity.class3Games >= 20 ? (MainActivity.class3Wins * 100 / MainActivity.class3Games) + " %" : "");

                    // This branch has no else. Any list long enough for the type 17 slots also
                    // holds slots 0-5, so returning here from type 17 either overwrites the bests
                    // or finds them already cleared.
                    if (bestValues.length >= 6) {
                        bestOne = bestValues[0];
                        bestOnePercent = bestValues[1] + " %";
                        bestTwo = bestValues[2];
                        bestTwoPercent = bestValues[3] + " %";
                        bestThree = bestValues[4];
                        bestThreePercent = bestValues[5] + " %";
                    }
                }
                else {
                    scoreOne = MainActivity.perk1Games + " / " + MainActivity.perk1Wins;
                    percentOne = (MainActivity.perk1Games >= 20 ? (MainActivity.perk1Wins * 100 / MainActivity.perk1Games) + " %" : "");
                    scoreTwo = MainActivity.perk2Games + " / " + MainActivity.perk2Wins;
                    percentTwo = (MainActivity.perk2Games >= 20 ? (MainActivity.perk2Wins * 100 / MainActivity.perk2Games) + " %" : "");
                    scoreThree = MainActivity.perk3Games + " / " + MainActivity.perk3Wins;
                    percentThree = (MainActivity.perk3Games >= 20 ? (MainActivity.perk3Wins * 100 / MainActivity.perk3Games) + " %" : "");

                    if (bestValues.length >= 14) {
                        bestOne = bestValues[8];
                        bestOnePercent = bestValues[9] + " %";
                        bestTwo = bestValues[10];
                        bestTwoPercent = bestValues[11] + " %";
                        bestThree = bestValues[12];
                        bestThreePercent = bestValues[13] + " %";
                    }
                    else {
                        // Without those slots this set has no bests, so the type 16 ones go.
                        bestOne = bestOnePercent = bestTwo = bestTwoPercent = bestThree = bestThreePercent = "";
                    }
                }

            }
            else {
                scoreOne = MainActivity.classMGames + " / " + MainActivity.classMWins;
                // There is no else here. This branch runs once with fields still at their initial
                // "", so under 20 games the column stays blank.
                if (MainActivity.classMGames >= 20) {
                    percentOne = MainActivity.classMWins * 100 / MainActivity.classMGames + " %";
                }

                scoreTwo = MainActivity.perkMGames + " / " + MainActivity.perkMWins;
                if (MainActivity.perkMGames >= 20) {
                    percentTwo = MainActivity.perkMWins * 100 / MainActivity.perkMGames + " %";
                }

                // The two connected-game pairs are checked separately because slots 6-7 can exist
                // without slots 14-15.
                if (bestValues.length >= 8) {
                    bestOne = bestValues[6];
                    bestOnePercent = bestValues[7] + " %";
                }

                if (bestValues.length >= 16) {
                    bestTwo = bestValues[14];
                    bestTwoPercent = bestValues[15] + " %";
                }
            }

            // Schedules a redraw so onDraw picks up the new strings.
            this.invalidate();

        }
        catch (Throwable ex) {
            GameCore.logDebug("dSs_Sd", ex.getMessage());
        }
    }

    @Override
    public void onButtonClick(View view, int slot) {

        try {
            // A press flips the button to the other kind and loads that set, so kind and shown
            // scores stay in step. Any other slot only repaints.
            switch (slot) {
                case 16:
                    ((LabelButton)view).setKind(17);
                    refreshScores(17);
                    break;

                case 17:
                    ((LabelButton)view).setKind(16);
                    refreshScores(16);
                    break;
            }
            this.invalidate();

        }
        catch (Throwable ex) {
            GameCore.logDebug("dSs_B", ex.getMessage());
        }
    }

    /**
     * Labels sit at one unit, values at four units and percentages at seven units, all measured in
     * ninths of the width. Rows inside a group advance by fLineHeight, which is 1.1 times the text
     * size, and groups are separated by twice the text size.
     */
    @Override
    public void onDraw(Canvas canvas) {

        try {
            super.onDraw(canvas);

            final float unit = this.getWidth() / 9.0F;
            final float fLineHeight = (float)(GameCore.baseTextSize * 1.1);
            final float cardMid = unit * 4;

            //title
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(GameCore.baseTextSize);
            paint.setColor(0xffffe0b0);
            // The title baseline is one text size below the top unit, and the player name sits 2.2
            // text sizes below it, which keeps both lines beside the icon.
            canvas.drawText(LocalizedStrings.getText(41) + ":", cardMid, unit + GameCore.baseTextSize, paint);

            //ID
            canvas.drawText(GameCore.playerName, cardMid, (int)(unit + GameCore.baseTextSize * 2.2), paint);

            //other fields
            paint.setTypeface(Typeface.DEFAULT);
            // The table starts at 2.5 units plus one text size. That is below the icon, whose
            // bounds end at 2.5 units.
            float fRowTop = (float)(unit * 2.5 + GameCore.baseTextSize);

            canvas.drawText(LocalizedStrings.getText(42) + "/" + LocalizedStrings.getText(43), cardMid, fRowTop, paint);
            canvas.drawText(LocalizedStrings.getText(44), unit * 7, fRowTop, paint);
            fRowTop += GameCore.baseTextSize * 2;

            // This must use the same flag as refreshScores so the drawn rows match the fields that
            // were filled. Three class rows are drawn here, and two rows in connected mode.
            if (!this.connectedGames) {

                canvas.drawText(LocalizedStrings.getText(21) + " 1", unit, fRowTop, paint);
                canvas.drawText(scoreOne, cardMid, fRowTop, paint);
                canvas.drawText(percentOne, unit * 7, fRowTop, paint);
                fRowTop += fLineHeight;

                canvas.drawText(LocalizedStrings.getText(21) + " 2", unit, fRowTop, paint);
                canvas.drawText(scoreTwo, cardMid, fRowTop, paint);
                canvas.drawText(percentTwo, unit * 7, fRowTop, paint);
                fRowTop += fLineHeight;

                canvas.drawText(LocalizedStrings.getText(21) + " 3", unit, fRowTop, paint);
                canvas.drawText(scoreThree, cardMid, fRowTop, paint);
                canvas.drawText(percentThree, unit * 7, fRowTop, paint);
                fRowTop += GameCore.baseTextSize * 2;

                canvas.drawText(LocalizedStrings.getText(45), unit, fRowTop, paint);
                fRowTop += GameCore.baseTextSize * 2;

                canvas.drawText(LocalizedStrings.getText(21) + " 1", unit, fRowTop, paint);
                canvas.save();
                // The clip runs from cardMid to 6.8 units, so a long best name is cut off before
                // the percentage column at 7 units. Vertically it runs from one text size above
                // the baseline to four uiScale below it. save and restore limit the clip to this
                // one name.
                canvas.clipRect(cardMid, fRowTop - GameCore.baseTextSize, (float)(unit * 6.8), GameCore.uiScale * 4.0F + fRowTop);
                canvas.drawText(bestOne, cardMid, fRowTop, paint);
                canvas.restore();
                canvas.drawText(bestOnePercent, unit * 7, fRowTop, paint);
                fRowTop += fLineHeight;

                canvas.drawText(LocalizedStrings.getText(21) + " 2", unit, fRowTop, paint);
                canvas.save();
                canvas.clipRect(cardMid, fRowTop - GameCore.baseTextSize, (float)(unit * 6.8), GameCore.uiScale * 4.0F + fRowTop);
                canvas.drawText(bestTwo, cardMid, fRowTop, paint);
                canvas.restore();
                canvas.drawText(bestTwoPercent, unit * 7, fRowTop, paint);
                fRowTop += fLineHeight;

                canvas.drawText(LocalizedStrings.getText(21) + " 3", unit, fRowTop, paint);
                canvas.save();
                canvas.clipRect(cardMid, fRowTop - GameCore.baseTextSize, (float)(unit * 6.8), GameCore.uiScale * 4.0F + fRowTop);
                canvas.drawText(bestThree, cardMid, fRowTop, paint);
                canvas.restore();
                canvas.drawText(bestThreePercent, unit * 7, fRowTop, paint);

            }
            else {

                // Connected mode uses labels 16 and 17 for its two rows; scoreThree and
                // percentThree are never drawn here.
                canvas.drawText(LocalizedStrings.getText(16), unit, fRowTop, paint);
                canvas.drawText(scoreOne, cardMid, fRowTop, paint);
                canvas.drawText(percentOne, unit * 7, fRowTop, paint);
                fRowTop += fLineHeight;

                canvas.drawText(LocalizedStrings.getText(17), unit, fRowTop, paint);
                canvas.drawText(scoreTwo, cardMid, fRowTop, paint);
                canvas.drawText(percentTwo, unit * 7, fRowTop, paint);
                fRowTop += GameCore.baseTextSize * 2;

                canvas.drawText(LocalizedStrings.getText(45), unit, fRowTop, paint);
                fRowTop += GameCore.baseTextSize * 2;

                canvas.drawText(LocalizedStrings.getText(16), unit, fRowTop, paint);
                canvas.save();
                canvas.clipRect(cardMid, fRowTop - GameCore.baseTextSize, (float)(unit * 6.8), GameCore.uiScale * 4.0F + fRowTop);
                canvas.drawText(bestOne, cardMid, fRowTop, paint);
                canvas.restore();
                canvas.drawText(bestOnePercent, unit * 7, fRowTop, paint);
                fRowTop += fLineHeight;

                canvas.drawText(LocalizedStrings.getText(17), unit, fRowTop, paint);
                canvas.save();
                canvas.clipRect(cardMid, fRowTop - GameCore.baseTextSize, (float)(unit * 6.8), GameCore.uiScale * 4.0F + fRowTop);
                canvas.drawText(bestTwo, cardMid, fRowTop, paint);
                canvas.restore();
                canvas.drawText(bestTwoPercent, unit * 7, fRowTop, paint);
            }

            // The icon is drawn last, into a square from unit to 2.5 units on both axes. A null
            // source rectangle scales the whole bitmap into those bounds, and the null paint uses
            // default drawing.
            if (icon != null && !icon.isRecycled()) {
                bounds.set((int)unit, (int)unit, (int)(unit * 2.5), (int)(unit * 2.5));
                canvas.drawBitmap(icon, null, bounds, null);
            }

        }
        catch (Throwable ex) {
            GameCore.logDebug("dSs_D", ex.getMessage());
        }
    }
}
