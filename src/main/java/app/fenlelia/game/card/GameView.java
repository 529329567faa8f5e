package app.fenlelia.game.card;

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
import app.fenlelia.popup.BasePanel;

/**
 * Start panel: a column of option widgets with text labels drawn to their left.
 */
public final class GameView extends BasePanel implements GameCore.Callback
{
    private final Bitmap icon;
    private LabelButton teamsButton;

    public GameView()
    {
        super(2);

        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_andr);

        try
        {
            // Layout in ninths of the width: for a width of 900, step is 100, the column starts at
            // x 400, y 230 and is 300 wide.
            final float step = getWidth() / 9.0f;
            float baseX = step * 4.0f;
            float baseY = (float) (step * 2.3);

            final float size = step * 3.0f;
            GameCore.makeCounter(this, null, baseX, baseY, size, (float) (GameCore.unitSize * 1.1), 4);

            baseY += (float) (GameCore.unitSize * 1.2);
            GameCore.makeCounter(this, this, baseX, baseY, size, (float) (GameCore.unitSize * 1.1), 5);

            baseY += (float) (GameCore.unitSize * 1.2);
            // teamsButton must be set before onDone below, which calls setKind on it.
            teamsButton = GameCore.makeButton(this, this, baseX, baseY, size, GameCore.unitSize, 1, R.drawable.but_1);

            baseY += (float) (GameCore.unitSize * 1.1);
            // Shows 17 when gameType is 1, else 16, matching what onButtonClick sets.
            GameCore.makeButton(this, this, baseX, baseY, size, GameCore.unitSize, GameCore.gameType == 1 ? 17 : 16, R.drawable.but_2);

            // Square button of unitSize, right of the column at 7 steps plus a fifth of unitSize.
            GameCore.makeButton(this, this, step * 7 + GameCore.unitSize / 5, baseY, GameCore.unitSize, GameCore.unitSize, 3, R.drawable.but_r);

            baseY += (float) (GameCore.unitSize * 1.1);
            GameCore.makeButton(this, this, baseX, baseY, size, GameCore.unitSize, 41, R.drawable.but_1);

            onDone();
        }
        catch (Throwable t)
        {
            GameCore.logDebug("dJa_", t.getMessage());
        }
    }

    /**
     * Clamps playerCount into 2..4, defaulting to 2. Clears teamPlay and shows kind 1 below 4
     * players or 18 with 4; 18 is the kind shown while teamPlay is 0.
     */
    @Override
    public void onDone()
    {
        try
        {
            if (GameCore.playerCount < 2 || GameCore.playerCount > 4)
            {
                GameCore.playerCount = 2;
            }

            GameCore.teamPlay = 0;

            if (GameCore.playerCount < 4)
            {
                teamsButton.setKind(1);
            }
            else
            {
                teamsButton.setKind(18);
            }
        }
        catch (Throwable t)
        {
            GameCore.logDebug("dJa_S", t.getMessage());
        }
    }

    @Override
    public void onButtonClick(View source, int slotId)
    {
        // Toggles store the new state and show the other kind: tapping 17 sets gameType 0 and
        // shows 16, tapping 16 sets gameType 1 and shows 17. 18 and 19 do the same for teamPlay
        // on teamsButton.
        switch (slotId)
        {
            case 16:
            case 17:

                try
                {
                    GameCore.gameType = slotId == 17 ? 0 : 1;
                    ((LabelButton) source).setKind(slotId == 17 ? 16 : 17);
                }
                catch (Throwable t)
                {
                    GameCore.logDebug("dJa_B", t.getMessage());
                }

                return;
            case 18:
            case 19:

                try
                {
                    GameCore.teamPlay = slotId == 19 ? 0 : 1;
                    teamsButton.setKind(slotId == 19 ? 18 : 19);
                }
                catch (Throwable t)
                {
                    GameCore.logDebug("dJa_B", t.getMessage());
                }

                return;
            case 41:

                try
                {
                    GameCore.gameTable.showScoreCard(false);
                }
                catch (Throwable t)
                {
                    GameCore.logDebug("dJa_B", t.getMessage());
                }

                return;
            // Resets the button to kind 1 before showing an AutoPlayer screen with
            // GameCore.shuffleDeckCode().
            case 3:

                try
                {
                    ((LabelButton) source).setKind(1);

                    ((MainActivity) getContext()).showScreen(new AutoPlayer(getContext()), GameCore.shuffleDeckCode());
                }
                catch (Throwable t)
                {
                    GameCore.logDebug("dJa_B", t.getMessage());
                }
        }
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);

            // Integer step here, so the width is rounded down: 905 gives 100.
            final int step = getWidth() / 9;

            // Icon box from (step, 0.8 step) to (2.5 step, 2.5 step).
            bounds.set(step, (int) (step * 0.8), (int) (step * 2.5), (int) (step * 2.5));
            canvas.drawBitmap(icon, null, bounds, null);

            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);

            paint.setTextSize(GameCore.baseTextSize);
            paint.setColor(-8016);

            // First label row is 2.5 steps plus half a unitSize down, then one row every 1.1
            // unitSize. With step 100 and unitSize 80 the rows fall at 290, 378, 466 and 554.
            float baseY = (float) (step * 2.5 + GameCore.unitSize * 0.5);

            canvas.drawText(LocalizedStrings.getText(21), step, baseY, paint);

            baseY += GameCore.unitSize * 1.1;
            canvas.drawText(LocalizedStrings.getText(20), step, baseY, paint);

            baseY += GameCore.unitSize * 1.1;
            canvas.drawText(LocalizedStrings.getText(49), step, baseY, paint);

            baseY += GameCore.unitSize * 1.1;
            canvas.drawText(LocalizedStrings.getText(11), step, baseY, paint);
        }
        catch (Throwable t)
        {
            GameCore.logDebug("dJa_D", t.getMessage());
        }
    }
}
