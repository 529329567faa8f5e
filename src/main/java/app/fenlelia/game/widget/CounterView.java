/*
 * Shows one option row whose left and right arrow buttons step a shared value in GameCore or
 * LocalizedStrings, and draws that value between the arrows. The constructor fixes the mode, pulls
 * the matching global into range and adds both arrows with this view as their listener.
 * onButtonClick changes the global according to the tag and redraws. onDraw reads the same globals
 * again, so the row shows the shared value even if it was changed elsewhere. Modes outside 1 to 5
 * draw nothing and ignore clicks.
 */
package app.fenlelia.game.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import app.fenlelia.GameCore;
import app.fenlelia.R;

/**
 * Row with left and right arrow overlays (tags 2 and 3) that step one global setting chosen by
 * mode: 1 language, 2 sound on or off, 3 animation time, 4 level, 5 player count. The current
 * value is drawn between the arrows.
 */
public final class CounterView extends RelativeLayout implements GameCore.ViewListener
{
    /**
     * Only mode 5 uses it: after each player count change it is cast to GameCore.Callback and sent
     * onDone, so an owner that passes mode 5 must implement that interface.
     */
    private View callback = null;
    /**
     * Fixed at construction; it chooses both the global that is stepped and the drawing branch.
     */
    private int mode = 0;
    /**
     * Loaded only for mode 1; if decoding fails it stays null and the slider is drawn without its
     * dot.
     */
    private Bitmap dotBitmap = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Serves both as the measured text box and as the dot's destination rectangle, so onDraw
     * allocates nothing.
     */
    private final Rect textBounds = new Rect();

    public CounterView(View callbackView, float rowWidth, int counterMode)
    {
        super(GameCore.gameTable.getContext());
        try
        {
            setBackgroundColor(Color.TRANSPARENT);
            callback = callbackView;
            mode = counterMode;
            // Modes 2 to 5 pull an out-of-range global back into range before any arrow is
            // pressed. The step logic only moves from in-range values, so an animation time of 150
            // would otherwise never change.
            switch (mode)
            {
                case 1:
                    dotBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dot);
                    break;

                case 2:
                    if (GameCore.soundMode < 0 || 1 < GameCore.soundMode) GameCore.soundMode = 1;
                    break;

                case 3:
                    if (GameCore.animationDelay != 100 && GameCore.animationDelay != 200 && GameCore.animationDelay != 300) GameCore.animationDelay = 300;
                    break;

                case 4:
                    if (GameCore.gameLevel < 1 || 3 < GameCore.gameLevel) GameCore.gameLevel = 1;
                    break;

                case 5:
                    if (GameCore.playerCount < 2 || 4 < GameCore.playerCount) GameCore.playerCount = 2;
                    break;
            }

            // Arrow overlays report to this view with tag 2 (left) and tag 3 (right). The right
            // one starts at rowWidth minus unitSize, so rowWidth should be at least one unitSize.
            GameCore.makeButton(this, this, 0, 0, GameCore.unitSize, GameCore.unitSize, 2, R.drawable.but_l);
            GameCore.makeButton(this, this, rowWidth - GameCore.unitSize, 0, GameCore.unitSize, GameCore.unitSize, 3, R.drawable.but_r);
        }
        catch (Throwable ex)
        {
            // A failure here is only logged, so the row can be left without one or both arrows.
            GameCore.logDebug("tSp_", ex.getMessage());
        }
    }

    @Override
    public void onButtonClick(View sender, int tag)
    {
        try
        {
            switch (mode)
            {
                case 1:
                    if (2 == tag)
                    {
                        // The left arrow stops at id 0.
                        if (0 < LocalizedStrings.languageId) LocalizedStrings.languageId--;
                    }
                    else
                    if (3 == tag)
                    {
                        // The right arrow still steps while the id is 26, so the highest id it can
                        // reach is 27, which places the slider dot at the far right end of its
                        // track.
                        if (26 >= LocalizedStrings.languageId) LocalizedStrings.languageId++;
                    }
                    invalidate();
                    // After a language change the options dialog's onOpen is called again. The
                    // method returns here, so the shared invalidate below does not run a second
                    // time.
                    if (GameCore.gameTable != null && GameCore.gameTable.optionsDialog != null) GameCore.gameTable.optionsDialog.onOpen();
                    return;

                case 2:
                    // Sound is a two-way toggle: either arrow turns 1 into 0 and 0 into 1,
                    // whatever the tag.
                    GameCore.soundMode = 0 < GameCore.soundMode ? 0 : 1;
                    break;

                case 3:
                    if (2 == tag)
                    {
                        // Steps of 100 inside 100..300. For example, starting at 300, the left
                        // arrow gives 200, then 100, and a third press leaves it at 100.
                        if (200 == GameCore.animationDelay || 300 == GameCore.animationDelay) GameCore.animationDelay -= 100;
                    }
                    else
                    if (3 == tag)
                    {
                        if (100 == GameCore.animationDelay || 200 == GameCore.animationDelay) GameCore.animationDelay += 100;
                    }
                    break;

                case 4:
                    if (2 == tag)
                    {
                        if (1 < GameCore.gameLevel) GameCore.gameLevel--;
                    }
                    else
                    if (3 == tag)
                    {
                        if (3 > GameCore.gameLevel) GameCore.gameLevel++;
                    }
                    break;

                case 5:
                    if (2 == tag)
                    {
                        // Player count is kept inside 2..4 by both arrows.
                        if (2 < GameCore.playerCount) GameCore.playerCount--;
                    }
                    else
                    if (3 == tag)
                    {
                        if (4 > GameCore.playerCount) GameCore.playerCount++;
                    }
                    invalidate();
                    // Unlike the other modes, a player count change is reported to the owner at
                    // once.
                    if (callback != null) ((GameCore.Callback)callback).onDone();
                    return;

                default:
                    return;
            }
            invalidate();
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("tSp_B", ex.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        String value;
        try
        {
            float viewWidth = getWidth();
            // Row height is taken from unitSize, not from the measured view height.
            float viewHeight = GameCore.unitSize;
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(0xffffe0b0);
            paint.setTextSize(GameCore.baseTextSize);
            paint.setStrokeWidth(GameCore.uiScale);
            switch (mode)
            {
                case 1:
                {
                    // Slider: the dot position follows the selected entry, whose name is drawn between the arrows
                    float dotHeight = (float)(viewHeight * 0.3);
                    // With unitSize 120 the dot is 36 high and 54 wide.
                    int dotWidth = (int)(dotHeight * 1.5);

                    float leftMargin = (GameCore.unitSize + (GameCore.unitSize / 5));
                    // The integer division runs first. Example: viewWidth 1000, unitSize 120 and
                    // id 5 give margin 144, track 1000-288-54=658, 500/27=18, so x =
                    // 144+18*658/100 ≈ 262.
                    leftMargin += (LocalizedStrings.languageId * 100) / 27 * (viewWidth - leftMargin * 2 - dotWidth) / 100;
                    if (null != dotBitmap)
                    {
                        textBounds.set((int)leftMargin, (int)(viewHeight - dotHeight), (int)(leftMargin + dotWidth), (int)viewHeight);
                        canvas.drawBitmap(dotBitmap, null, textBounds, null);
                    }

                    canvas.save();
                    // The clip ends 1.2 units before the right edge, so a long name cannot be
                    // drawn over the right arrow.
                    canvas.clipRect(GameCore.unitSize, 0, (int)(viewWidth - GameCore.unitSize * 1.2), viewHeight);
                    // Column 1 of the languageNames entry is the text shown.
                    canvas.drawText(LocalizedStrings.languageNames[LocalizedStrings.languageId][1], (int)(GameCore.unitSize * 1.2), GameCore.baseTextSize + (GameCore.unitSize / 5), paint);
                    canvas.restore();
                    return;
                }

                case 2:
                    // Sound value 1 shows text 23 and any other value shows text 24. The text is
                    // centred by its measured width at the normal text size.
                    if (1 == GameCore.soundMode) value = LocalizedStrings.getText(23);
                    else value = LocalizedStrings.getText(24);
                    paint.getTextBounds(value, 0, value.length(), textBounds);
                    canvas.drawText(value, (viewWidth - textBounds.width()) / 2, GameCore.baseTextSize + (GameCore.unitSize / 5), paint);
                    return;

                case 3:
                    // The delay is shown in hundreds, so 300 appears as "3".
                    value = "" + (GameCore.animationDelay / 100);
                    // At either end of the range the digit is drawn as an outline rather than
                    // filled. Modes 4 and 5 below do the same at their limits.
                    if (200 != GameCore.animationDelay)
                    {
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    break;

                case 4:
                    value = "" + GameCore.gameLevel;
                    if (1 == GameCore.gameLevel || 3 == GameCore.gameLevel)
                    {
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    break;

                case 5:
                    value = "" + GameCore.playerCount;
                    if (2 == GameCore.playerCount || 4 == GameCore.playerCount)
                    {
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    break;

                default:
                    return;
            }

            // Numbers are sized at 0.8 of the row height with the baseline at 0.75 of it. With
            // unitSize 120 that gives text size 96 and baseline 90, centred horizontally.
            paint.setTextSize((float)(viewHeight * 0.8));
            paint.getTextBounds(value, 0, value.length(), textBounds);
            canvas.drawText(value, (viewWidth - textBounds.width()) / 2, (float)(viewHeight * 0.75), paint);
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("tSp_D", ex.getMessage());
        }
    }

}
