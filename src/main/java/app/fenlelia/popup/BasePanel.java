/*
 * Base class for popup panels added to GameCore.gameTable. The constructor sizes the panel from a
 * mode, places it just off the right edge and adds it on top. slide moves it to the horizontal
 * centre or back off screen over GameCore.animationDelay. After closing it removes whichever panel
 * field of gameTable comes first in a fixed order. Subclasses override the empty hooks and share
 * paint and bounds. onDraw paints a scaled background image when one exists, and otherwise draws
 * bevel lines over a green fill.
 */
package app.fenlelia.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.fenlelia.GameCore;
import app.fenlelia.R;

public class BasePanel extends RelativeLayout implements GameCore.ViewListener
{
    /**
     * Shared with subclasses and reused on every draw, so onDraw allocates nothing.
     */
    protected final Rect bounds = new Rect();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scaled to the panel size. It stays null when GameCore.tableImage is null or decoding fails,
     * and then onDraw draws bevel lines instead.
     */
    private Bitmap background = null;

    protected BasePanel(int mode)
    {
        super(GameCore.gameTable.getContext());
        try
        {
            // Sizes start from the shorter screen side, so the panel fits in either orientation.
            float width = (GameCore.screenWidth < GameCore.screenHeight ? GameCore.screenWidth : GameCore.screenHeight);
            float height = width;
            // With a 1080 by 1920 screen and unitSize 120, mode 1 gives 1020 x 1020, mode 2 gives
            // 1080 x 960, mode 3 gives 960 x 1080, mode 4 gives 1080 x 1080 and mode 5 gives 960 x
            // 540. Any other mode yields a zero-size panel.
            switch (mode)
            {
                case 1:
                    height = width - (GameCore.unitSize / 2);
                    width = width - (GameCore.unitSize / 2);
                    break;

                case 2:
                    height = width - GameCore.unitSize;
                    break;

                case 3:
                    height = width;
                    width = width - GameCore.unitSize;
                    break;

                case 4:
                    height = width;
                    break;

                case 5:
                    height = GameCore.unitSize * 4.5f;
                    width = width - GameCore.unitSize;
                    break;

                default:
                    width = 0;
                    height = 0;
                    break;
            }

            // The panel starts just past the right edge, vertically centred, and stays hidden
            // until slide(true) moves it in.
            setX(GameCore.screenWidth);
            setY((GameCore.screenHeight - height) / 2);
            setLayoutParams(new RelativeLayout.LayoutParams((int)width, (int)height));
            // Laying out at once makes getWidth and getHeight valid straight away, which subclass
            // constructors use before any layout pass.
            layout(0, 0, (int)width, (int)height);
            setBackgroundColor(0xff008000);
            if (GameCore.tableImage != null)
            {
                background = GameCore.decodeResourceScaled(getContext().getResources(), R.drawable.dlg, (int)width, (int)height);
            }
            if (GameCore.gameTable != null)
            {
                GameCore.gameTable.addView(this);
                // Brought to the front so it covers earlier panels and the table.
                GameCore.gameTable.bringChildToFront(this);
            }
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("d_", ex.getMessage());
        }
    }

    /**
     * Empty hook for subclasses whose buttons use this panel as their listener.
     */
    @Override
    public void onButtonClick(View sender, int tag)
    {
    }

    /**
     * Empty hook for subclasses that handle a yes or no answer.
     */
    protected void onAnswer(boolean accepted)
    {
    }

    /**
     * Removes only the first non-null of messageDialog, promoDialog, scoreDialog, startDialog and
     * optionsDialog, in that order, and clears that field. With several panels open, the one
     * earliest in this list is removed.
     */
    private void removeTopPanel()
    {
        try
        {
            if (GameCore.gameTable.messageDialog != null)
            {
                GameCore.gameTable.removeView(GameCore.gameTable.messageDialog);
                GameCore.gameTable.messageDialog = null;
            }
            else
            if (GameCore.gameTable.promoDialog != null)
            {
                GameCore.gameTable.removeView(GameCore.gameTable.promoDialog);
                GameCore.gameTable.promoDialog = null;
            }
            else
            if (GameCore.gameTable.scoreDialog != null)
            {
                GameCore.gameTable.removeView(GameCore.gameTable.scoreDialog);
                GameCore.gameTable.scoreDialog = null;
            }
            else
            if (GameCore.gameTable.startDialog != null)
            {
                GameCore.gameTable.removeView(GameCore.gameTable.startDialog);
                GameCore.gameTable.startDialog = null;
            }
            else
            if (GameCore.gameTable.optionsDialog != null)
            {
                GameCore.gameTable.removeView(GameCore.gameTable.optionsDialog);
                GameCore.gameTable.optionsDialog = null;
            }
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("d_R", ex.getMessage());
        }
    }

    /**
     * Empty hook; CounterView calls it on the options dialog after a language change.
     */
    public void onOpen()
    {
    }

    /**
     * Empty hook; slide(false) calls it before the panel starts moving out.
     */
    public void onClose()
    {
    }

    public void slide(final boolean opening)
    {
        try
        {
            if (!opening) onClose();
            // Example: screen 1080 and panel 960. Opening moves x from 1080 to 60, and closing
            // moves it from 60 to 1080.
            final int startX = opening ? GameCore.screenWidth : ((GameCore.screenWidth - getWidth()) / 2);
            final int endX = opening ? ((GameCore.screenWidth - getWidth()) / 2) : GameCore.screenWidth;
            final AnimatorSet set = new AnimatorSet();
            // The duration is in milliseconds; CounterView keeps this global at 100, 200 or 300.
            set.setDuration(GameCore.animationDelay);
            set.play(ObjectAnimator.ofFloat(BasePanel.this, "X", (float)startX, (float)endX));
            set.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    try
                    {
                        // Removal waits for the end of the animation, so the panel first slides
                        // fully out.
                        if (!opening) removeTopPanel();
                    }
                    catch (Throwable ex) { }
                }
            });
            set.start();
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("d_S", ex.getMessage());
            // If the animation cannot be set up, the panel jumps straight to the end position and
            // closing still removes a panel.
            setX(opening ? ((GameCore.screenWidth - getWidth()) / 2) : GameCore.screenWidth);
            if (!opening) removeTopPanel();
        }
    }

    /**
     * Empty hook for subclasses that react to a chosen list item.
     */
    public void onItemSelected(String item)
    {

    }

    @Override
    public void onDraw(Canvas canvas)
    {

        try
        {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            if (null != background)
            {
                if (!background.isRecycled())
                {
                    bounds.set(0, 0, viewWidth, viewHeight);
                    canvas.drawBitmap(background, null, bounds, null);
                }
                // A recycled background draws nothing more, so only the green background colour
                // shows.
                return;
            }
            // Bevel: lighter top and left edges, darker right and bottom edges, each inset by
            // uiScale.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * GameCore.uiScale);
            paint.setColor(0xff00a000);
            canvas.drawLine(GameCore.uiScale, GameCore.uiScale, GameCore.uiScale, viewHeight - 2 * GameCore.uiScale, paint);
            canvas.drawLine(GameCore.uiScale, GameCore.uiScale, viewWidth - 2 * GameCore.uiScale, GameCore.uiScale, paint);
            paint.setColor(0xff004000);
            canvas.drawLine(viewWidth - GameCore.uiScale, viewHeight - GameCore.uiScale, viewWidth - GameCore.uiScale, GameCore.uiScale, paint);
            canvas.drawLine(viewWidth - GameCore.uiScale, viewHeight - GameCore.uiScale, GameCore.uiScale, viewHeight - GameCore.uiScale, paint);
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("d_D", ex.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every touch, so taps on empty panel areas do not reach the table views
        // underneath.
        super.performClick();
        return true;
    }

    @Override
    public boolean performClick()
    {
        super.performClick();
        return true;
    }

}
