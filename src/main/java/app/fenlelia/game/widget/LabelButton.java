/*
 * Button that draws a background bitmap scaled to its size and a caption chosen by its kind. The
 * caption is the localized text for the kind, or the plain label set through setLabel when that
 * text is empty. Kinds 12 to 15 also draw a connection icon in a square at the left and move the
 * caption past it. On release the button passes itself and its kind to the listener, which must
 * implement GameCore.ViewListener; listeners may call setKind to change the caption and the value
 * later read back.
 */
package app.fenlelia.game.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.fenlelia.GameCore;
import app.fenlelia.R;

// --------------------------------------------------------
// icon with label button
// --------------------------------------------------------
public final class LabelButton extends PositionedView {
    /**
     * Serves as both the localized text id and the value reported to the listener.
     */
    private int kind=0;
    private String label="";
    private Bitmap backgroundImage=null;
    private final Rect iconBounds=new Rect();

    // init
    public LabelButton(Context ctx, View listener, float x, float y, float width, float height, int slotKind, int backgroundResId) {
        super(ctx,listener,x,y,width,height);
        try {
            // init backgroundImage
            Resources res=getContext().getResources();
            int w=(int)width,h=(int)height;
            this.backgroundImage=GameCore.decodeResourceScaled(res,backgroundResId,w,h);
            bounds.set(0,0,w,h);
            // Square inset by a sixth of a unit: with height and unitSize of 60 it is
            // (10,10,50,50), a 40-pixel icon.
            iconBounds.set(GameCore.unitSize/6,GameCore.unitSize/6,(int)(height-GameCore.unitSize/6),(int)(height-GameCore.unitSize/6));
            // init paint
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(GameCore.baseTextSize);
            paint.setColor(-8016);
            // set kind
            this.kind=slotKind;
        } catch(Throwable e) {
            GameCore.logDebug("tB_",e.getMessage());
        }
    }

    // get kind
    public int getKind() {
        return this.kind;
    }

    // set kind
    public void setKind(int slotKind) {
        try {
            this.kind = slotKind;
            invalidate();
        } catch(Throwable e) {
            GameCore.logDebug("tB_SR",e.getMessage());
        }
    }

    // set label
    public void setLabel(String newLabel) {
        try {
            this.label = newLabel;
            invalidate();
        } catch(Throwable e) {
            GameCore.logDebug("tB_SS",e.getMessage());
        }
    }

    // on self drawing
    @Override
    public void onDraw(Canvas canvas) {
        try {
            // draw backgroundImage
            if(backgroundImage!=null) canvas.drawBitmap(backgroundImage,null,bounds,null);
            // get caption to display
            String txt=LocalizedStrings.getText(this.kind);
            // The plain label is used only when the kind has no localized text; if both are empty,
            // only the background is drawn.
            if(txt.length()==0) txt=this.label;
            if(txt.length()==0) return;
            // text offset
            int textX=GameCore.unitSize/5;
            // check if icon is required
            int kindIconId=0;
            switch(this.kind){
                case 12: kindIconId=R.drawable.ico_andr; break;
                case 13: kindIconId=R.drawable.ico_btoo; break;
                case 14: kindIconId=R.drawable.ico_inet; break;
                case 15: kindIconId=R.drawable.ico_wifi; break;
            }
            if(kindIconId>0) {
                Resources res = getContext().getResources();
                if(res!=null) {
                    // The icon is decoded again on every draw, sized to the inset square.
                    Bitmap bmp = GameCore.decodeResourceScaled(res, kindIconId, iconBounds.height(), iconBounds.height());
                    if(bmp!=null) {
                        canvas.drawBitmap(bmp, null, iconBounds, null);
                        // Moving the text to the view's height puts it just right of the square
                        // icon area.
                        textX = getHeight();
                    }
                }
            }
            // draw label
            canvas.drawText(txt,textX,GameCore.unitSize/5+GameCore.baseTextSize,paint);
        } catch(Throwable e) {
            GameCore.logDebug("tB_D",e.getMessage());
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
                    return true;
                // report selection to listener (if present)
                case MotionEvent.ACTION_UP:
                    // The listener is cast without a check; one that does not implement
                    // ViewListener throws, the error is logged and the event ends in performClick.
                    if(this.listener!=null) ((GameCore.ViewListener) this.listener).onButtonClick(this,this.kind);
                    return true;
            }
        } catch(Throwable e1)
        {
            GameCore.logDebug("tB_T",e1.getMessage());
        }
        // Reached for other actions, or after a logged exception, and reports the event as not
        // consumed.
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
