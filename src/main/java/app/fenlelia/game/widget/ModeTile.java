/*
 * A fixed-size, transparent tile that in mode 1 draws the R.drawable.pogon bitmap in a square at
 * its left and shows localized text 63 in a label; in other modes the label stays empty and
 * nothing is drawn. The constructor loads both, and updateLabel refreshes the text.
 */
package app.fenlelia.game.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fenlelia.R;
import app.fenlelia.GameCore;

public final class ModeTile extends RelativeLayout {
    private Bitmap epauletImage = null;
    private final Rect imageBounds = new Rect();
    private int mode;
    private TextView label;

    public ModeTile(float width, float height, int tileMode) {
        super(GameCore.gameTable.getContext());
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) height);
            setLayoutParams(params);
            setBackgroundColor(Color.TRANSPARENT);

            mode = tileMode;
            if (mode == 1) {
                // A square inset by a fifth of a pile from the top-left, its side the tile height
                // less two fifths of a pile: height 100 and unitSize 50 give 10 to 90 on both
                // axes.
                imageBounds.set(GameCore.unitSize / 5, GameCore.unitSize / 5, (int) (height - GameCore.unitSize / 5), (int) (height - GameCore.unitSize / 5));
                epauletImage = BitmapFactory.decodeResource(getResources(), R.drawable.pogon);
            }

            label = GameCore.makeTextView(this, height, GameCore.unitSize / 4, width / 7 * 4, height, "", 0, true);
            updateLabel();

        } catch (Throwable throwable) {
            GameCore.logDebug("tPm_", throwable.getMessage());
        }
    }

    public void updateLabel() {
        try {
            // label stays null if the constructor failed before the text view was made, so a later
            // call does nothing.
            if (label == null)
                return;
            if (mode == 1)
                label.setText(LocalizedStrings.getText(63));
            invalidate();

        } catch (Throwable throwable) {
            GameCore.logDebug("tPm_I", throwable.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (epauletImage != null)
                canvas.drawBitmap(epauletImage, null, imageBounds, null);

        } catch (Throwable throwable) {
            GameCore.logDebug("tPm_D", throwable.getMessage());
        }
    }
}
