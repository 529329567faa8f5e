/*
 * Square icon button that decodes its drawable scaled to one unit and opens the main menu or a
 * chat window when released. The chat icon is swapped for the audio chat icon at construction when
 * both storage and audio permissions are granted, and that choice then decides whether text or
 * audio chat opens. A tap that closes the top dialog does nothing else.
 */
package app.fenlelia.game.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import app.fenlelia.GameCore;
import app.fenlelia.R;

// --------------------------------------------------------
// button with resource icon
// --------------------------------------------------------
public final class IconButton extends PositionedView
{
    private int iconRes=0;
    private Bitmap icon=null;

    // init
    public IconButton(Context ctx, int iconResId)
    {
        super(ctx,null,0,0,0,0);
        try {
            this.iconRes=iconResId;
            // check if audio chat icon should be displayed
            if(this.iconRes==R.drawable.but_chat && ContextCompat.checkSelfPermission(GameCore.gameTable.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(GameCore.gameTable.getContext(), Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED) {
                // Checked once at construction, so granting permissions later does not change this
                // button.
                this.iconRes=R.drawable.but_audi;
            }
            this.icon=GameCore.decodeResourceScaled(getContext().getResources(),this.iconRes,GameCore.unitSize,GameCore.unitSize);
            // The icon occupies the second unit square, from x=unitSize to 2*unitSize.
            this.bounds.set(GameCore.unitSize,0,GameCore.unitSize*2,GameCore.unitSize);
        } catch(Throwable e) {
            GameCore.reportError("tBo_", e.getMessage());
        }
    }

    // on self drawing
    @Override
    public void onDraw(Canvas canvas)
    {
        try {
            // draw icon
            if (this.icon != null) canvas.drawBitmap(this.icon, null, this.bounds, null);
        } catch(Throwable e) {
            GameCore.logDebug("tBo_D",e.getMessage());
        }
    }


    // on touch event
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        try {
            switch (e.getAction()) {
                // return true to consume it
                case MotionEvent.ACTION_DOWN:
                    // Consuming DOWN is needed for the view to receive the matching UP.
                    return true;
                // show options or open chat
                case MotionEvent.ACTION_UP:
                    // dismissTopDialog returning true means this tap only closed a dialog.
                    if(GameCore.gameTable!=null && !GameCore.gameTable.dismissTopDialog()) {
                        // show options or toggle overlays
                        if(this.iconRes==R.drawable.but_opts) {
                            GameCore.gameTable.showMainMenu();
                        } else {
                            if (GameCore.connectionType == 0) {
                                // With connection type 0 both chat icons show a message instead of
                                // opening a chat.
                                GameCore.showToast(65,1);
                            } else {
                                // display chat window
                                if (this.iconRes == R.drawable.but_chat) GameCore.gameTable.showChatDialog(false); else
                                    if(this.iconRes == R.drawable.but_audi) GameCore.gameTable.showChatDialog(true);
                            }
                        }
                    }
                    return true;
            }
        } catch(Throwable e1)
        {
            GameCore.logDebug("tBo_T",e1.getMessage());
        }
        // Reached for actions other than DOWN and UP, or after an exception, and reports the event
        // as not consumed.
        this.performClick();
        return false;
    }

    @Override
    public boolean performClick()
    {
        super.performClick (); // call the super implementation
        return true;
    }
}
