/*
 * Shows a yes/no prompt beside a male or female photo and reports the result to the table's
 * startDialog when the dialog closes. Either handled slot sets both buttons to kind 1 and slides
 * the dialog out. Slot 51 also sets accepted first, and onClose passes that flag to
 * startDialog.onAnswer.
 */
package app.fenlelia.popup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.fenlelia.R;
import app.fenlelia.GameCore;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;

public final class InfoDialog extends BasePanel
{
    private LabelButton       noButton;
    private LabelButton       yesButton;
    private Bitmap       photo = null;
    /**
     * Stays false unless slot 51 is clicked, so any other way of closing passes false to onAnswer.
     */
    private boolean      accepted = false;
    
    public InfoDialog(boolean male, String message)
    {
        super(5);
        
        try
        {
            photo = (male? GameCore.malePhoto : GameCore.femalePhoto);
            
            float panelWidth = getWidth();
            float panelHeight = getHeight();
            
            float u = panelWidth / 9;
            
            float x = (float)(2.5 * u);
            float y = u / 2;
            float width = 6 * u;
            float height = 3 * u;
            
            // The text box starts at 2.5u, right of the photo square, and spans 6u to end at 8.5u.
            GameCore.makeTextView(this, x, y, width, height, message + "  " + LocalizedStrings.getText(57), 4, true);
            
            y = panelHeight - u / 2 - GameCore.unitSize;
            // Both buttons are 3u minus unitSize/12 wide. The no button ends unitSize/12 short of
            // 5.5u and the yes button starts unitSize/12 past it, leaving a unitSize/6 gap centred
            // on 5.5u.
            width = height - GameCore.unitSize / 12;
            height = GameCore.unitSize;
            
            noButton = GameCore.makeButton(this, this, x, y, width, height, 58, R.drawable.but_1);
            
            x = (float)(5.5 * u + GameCore.unitSize / 12);
            
            yesButton = GameCore.makeButton(this, this, x, y, width, height, 51, R.drawable.but_2);
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dI_", e.getMessage());
        }
    }
    
    @Override
    public void onButtonClick(View source, int slot)
    {
        try
        {
            switch (slot)
            {
            case 51:
                
                accepted = true;
                
                // falls through: both buttons close the dialog
            case 58:
                
                // Both buttons get kind 1 before the slide, whichever one was pressed.
                yesButton.setKind(1);
                noButton.setKind(1);
                
                slide(false);
                
                break;
            }
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dC_B", e.getMessage());
        }
    }
    
    @Override
    public void onClose()
    {
        try
        {
            // If gameTable is null, the exception is caught and logged, and onAnswer is not
            // called.
            if (GameCore.gameTable.startDialog != null)
            {
                GameCore.gameTable.startDialog.onAnswer(accepted);
            }
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dI_C", e.getMessage());
        }
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);
            
            // Integer division, e.g. a width of 900 or of 905 both give 100.
            int u = getWidth() / 9;
            
            // The photo square runs from (u/2, u/2) to (2u, 2u), 1.5u on a side; its top matches
            // the text box's top at u/2.
            bounds.set(u / 2, u / 2, 2 * u, 2 * u);
            
            canvas.drawBitmap(photo, null, bounds, null);
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dI_D", e.getMessage());
        }
    }
}
