/*
 * Builds a popup panel in four modes that either promotes a link or hosts an ad. The one-argument
 * constructor derives a nine-column grid from the panel width and, for mode 2, lays out a store
 * prompt. The four-argument constructor chains to it and adds either the mode 0 text-and-icon
 * layout or the mode 1 image-and-caption layout. The AdView constructor chains with mode 3 and
 * centres the ad. The fields for mode, unit, padding, icon, image and link are shared by the
 * layout code, onDraw and openLink, and openLink runs only when the button held in linkButton is
 * pressed.
 */
package app.fenlelia.popup;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import app.fenlelia.R;
import app.fenlelia.GameCore;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;

public final class AdLinkView extends BasePanel
{
    private AdView adView    = null;
    private Bitmap icon    = null;
    private Bitmap image   = null;
    private float   panelWidth  = 0;
    private float   panelHeight  = 0;
    /**
     * Grid unit of one ninth of the panel width, so a 900-pixel panel gives 100; layout and
     * drawing positions are multiples of it.
     */
    private float   unit  = 0;
    /**
     * Set from 8 * uiScale truncated to a whole number, e.g. uiScale 1.5 gives 12.
     */
    private float    padding  = 0;
    /**
     * Starts empty, so openLink does nothing until a constructor sets a target.
     */
    private String   link = "";
    /**
     * Modes 0, 1 and 2 are link layouts and mode 3 is the ad layout; any other value builds no
     * controls and draws only the base panel.
     */
    private int      mode  = 0;
    /**
     * Compared by identity in onButtonClick to tell the link button from the other button; stays
     * null in mode 3.
     */
    private LabelButton linkButton  = null;
    
    public AdLinkView(int mode)
    {
        super(4);
        try
        {
            // Size fields are read right after super(4), so all later layout depends on getWidth
            // and getHeight already holding the panel size here.
            panelWidth  = getWidth();
            panelHeight  = getHeight();
            unit  = panelWidth / 9;
            padding      = (int)(8 * GameCore.uiScale);
            this.mode       = mode;
            
            switch (this.mode)
            {
            
            case 2:
                
                Resources resources = getContext().getResources();
                int        iconId     = (GameCore.getBuildType() == 1? R.drawable.ico_chi : R.drawable.ico_pik);
                int        iconWidth         = (int)(unit * 1.5);
                int        iconHeight        = (int)(unit * 1.5);
                
                // Decoded at 1.5 units square, the same size onDraw draws it at, from unit to 2.5
                // units on both axes.
                icon = GameCore.decodeResourceScaled(resources, iconId, iconWidth, iconHeight);
                
                // Points at this app's own store listing; openLink turns it into a web address if
                // no activity handles this scheme.
                link = "market://details?id=" + getContext().getPackageName();
                
                GameCore.makeTextView(this, unit * 3, unit, unit * 5, unit * 2, LocalizedStrings.getText(40), 0, true);
                
                // The two buttons share a row whose bottom sits one unit above the panel bottom:
                // 3u to 5.5u minus unitSize/10, then 5.5u plus unitSize/10 to 8u, leaving a gap of
                // unitSize/5 centred on 5.5u.
                float x = unit * 3;
                float y = panelHeight - unit - GameCore.unitSize;
                float width = (float)(unit * 2.5) - (float)(GameCore.unitSize / 10);
                float height = GameCore.unitSize;
                
                GameCore.makeButton(this, this, x, y, width, height, 25, R.drawable.but_1);
                
                x = (float)(unit * 5.5) + (float)(GameCore.unitSize / 10);
                y = panelHeight - unit - GameCore.unitSize;
                width = (float)(unit * 2.5) - (float)(GameCore.unitSize / 10);
                height = GameCore.unitSize;
                
                // Passes 22 when link is non-empty and 1 otherwise; here link was just set, so it
                // is 22.
                linkButton = GameCore.makeButton(this, this, x, y, width, height, (link.length() > 0? 22 : 1), R.drawable.but_2);
                
                break;
            }
        }
        catch (Throwable e)
        {
            // Any failure is logged and swallowed, leaving the panel built only up to the failing
            // step.
            GameCore.logDebug("dM_", e.getMessage());
        }
    }
    
    public AdLinkView(int mode, Bitmap image, String message, String link)
    {
        // this(mode) runs first, so for mode 2 the store layout is already built, and the switch
        // below, having no case for it, only replaces link.
        this(mode);
        
        try
        {
            this.link = link;
            
            switch (this.mode)
            {
            
            case 0:
                
                // Mode 0 draws the given bitmap as the small icon, not as the large image, so
                // onDraw stops after the icon.
                icon = image;
                
                TextView textView = new TextView(getContext());
                
                textView.setLayoutParams(new FrameLayout.LayoutParams((int)(unit * 5.5), FrameLayout.LayoutParams.WRAP_CONTENT));
                textView.setText(message);
                textView.setTextColor(0xFFFFE0B0);
                textView.setTypeface(Typeface.DEFAULT);
                
                // The size is given in DIP, so baseTextSize is divided by uiScale; e.g. 30 with
                // uiScale 2 requests 15 dip.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GameCore.baseTextSize / GameCore.uiScale);
                
                float x = unit * 3;
                float y = unit;
                float width = (float)(unit * 5.5);
                // The scroll area runs from unit down to panelHeight - unit/2 - unitSize, exactly
                // where the button row starts.
                float height = (float)(panelHeight - unit * 1.5) - GameCore.unitSize;
                ScrollView scrollView = GameCore.makeScrollView(this, x, y, width, height);
                
                scrollView.addView(textView);
                
                // Buttons run from u to 4.6u and from 4.9u to 8.5u, 0.3u apart, both ending unit/2
                // above the panel bottom.
                x = unit;
                y = panelHeight - unit / 2 - GameCore.unitSize;
                width = (float)(unit * 3.6);
                height = GameCore.unitSize;
                
                GameCore.makeButton(this, this, x, y, width, height, 25, R.drawable.but_1);
                
                x = (float)(unit * 4.9);
                y = panelHeight - unit / 2 - GameCore.unitSize;
                width = (float)(unit * 3.6);
                height = GameCore.unitSize;
                
                linkButton = GameCore.makeButton(this, this, x, y, width, height, (this.link.length() > 0? 22 : 1), R.drawable.but_2);
                
                break;
            case 1:
                
                // Mode 1 keeps the bitmap as the large image, which onDraw fits inside a frame;
                // icon stays null.
                this.image = image;
                
                // x, y, width and height are declared under case 0 but share the switch's scope. Here
                // they are assigned before use because case 0's values never reach case 1.
                x = unit / 3;
                y = panelHeight - unit / 2 - GameCore.unitSize - padding / 2;
                width = (float)(panelHeight - unit * 1.5) - GameCore.unitSize - padding / 2;
                height = unit;
                textView = GameCore.makeTextView(this, x, y, width, height, message, 1, true);
                
                // Two thirds of a unit divided by uiScale, e.g. unit 90 and uiScale 2 give 30 dip.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unit / 3 * 2 / GameCore.uiScale);
                // With the pivot at the top-left, the 270-degree rotation turns about (x, y), so
                // the view's width runs upward and its height runs to the right. The column
                // therefore rises from y by panelHeight - 1.5u - unitSize - padding/2, ending
                // exactly at unit, the image frame's top. Across, it spans u/3 to 4u/3, left of
                // the frame at 1.5u.
                textView.setPivotX(0);
                textView.setPivotY(0);
                
                textView.setRotation(270);
                
                // Buttons run from 1.5u to 4.9u and from 5.1u to 8.5u, 0.2u apart.
                x = (float)(unit * 1.5);
                y = panelHeight - unit / 2 - GameCore.unitSize;
                width = (float)(unit * 3.4);
                height = GameCore.unitSize;
                
                GameCore.makeButton(this, this, x, y, width, height, 25, R.drawable.but_1);
                
                x = (float)(unit * 5.1);
                y = panelHeight - unit / 2 - GameCore.unitSize;
                width = (float)(unit * 3.4);
                height = GameCore.unitSize;
                
                linkButton = GameCore.makeButton(this, this, x, y, width, height, (this.link.length() > 0? 22 : 1), R.drawable.but_2);
                
                break;
            }
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dM_mi", e.getMessage());
        }
    }
    
    public AdLinkView(AdView view)
    {
        // The one-argument constructor has no case for mode 3, so only the size fields are set
        // before the ad is added.
        this(3);
        
        try
        {
            adView = view;
            
            // Centres a 300 by 250 box scaled by uiScale; on a panel smaller than that box the
            // offsets go negative.
            adView.setX((getWidth() - 300 * GameCore.uiScale) / 2);
            adView.setY((getHeight() - 250 * GameCore.uiScale) / 2);
            
            addView(adView);
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dM_Am", e.getMessage());
        }
    }
    
    private void openLink()
    {
        try
        {
            switch (mode)
            {
            case 0: case 1: case 2:
                
                if (link.length() == 0)
                {
                    return;
                }
                
                if (link.indexOf("://") <= 0)
                {
                    return;
                }
                
            break;
            
            default:
                
                return;
            }
            
            try
            {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                
                int schemeEnd = link.indexOf("://");
                
                GameCore.sendLog("link", "dM_OB_1", link.substring(schemeEnd + 3));
            }
            catch (Throwable e)
            {
                // no store app: open the same listing in the browser; only a market:// link has one
                try
                {
                    // Rethrowing sends links with other schemes to the inner catch, where the
                    // failure is only logged.
                    if (!link.startsWith("market://")) throw e;
                    
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + link.substring(9))));
                    
                    int schemeEnd = link.indexOf("://");
                    
                    GameCore.sendLog("link", "dM_OB_2", link.substring(schemeEnd + 3));
                }
                catch (Throwable inner)
                {
                    GameCore.logDebug("dM_Dc2", inner.getMessage());
                }
            }
        }
        catch (Throwable e)
        {
            // Failures outside the launch, such as a null link from the four-argument constructor,
            // are reported through reportAd.
            GameCore.reportAd("dM_Dc", e.getMessage());
        }
    }
    
    @Override
    public void onButtonClick(View source, int slot)
    {
        try
        {
            // The link button opens the link. Any other button slides out the table's
            // promoDialog, not necessarily this panel, and does nothing if the table or panel is
            // null.
            if (linkButton == source)
            {
                openLink();
            }
            else if (GameCore.gameTable != null)
                     if (GameCore.gameTable.promoDialog != null)
            {
                GameCore.gameTable.promoDialog.slide(false);
            }
        }
        catch (Throwable e)
        {
            GameCore.reportAd("dM_B", e.getMessage());
        }
    }
    
    @Override
    public void onClose()
    {
        try
        {
            // Only mode 3 holds an AdView, so it is destroyed on close; other modes close with no
            // extra work.
            if (mode == 3)
            {
                if (adView != null)
                {
                    adView.destroy();
                }
            }
        }
        catch (Throwable e)
        {
            GameCore.reportAd("dM_oC", e.getMessage());
        }
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        try
        {
            // The base panel is drawn first so the icon, image and frame land on top of it.
            super.onDraw(canvas);
            
            switch (mode)
            {
            
            case 0: case 1: case 2:
                
                if (icon != null)
                {
                    // Reuses the inherited bounds rectangle for the icon square from (u, u) to
                    // (2.5u, 2.5u).
                    bounds.set((int)unit, (int)unit, (int)(2.5 * unit), (int)(2.5 * unit));
                    
                    canvas.drawBitmap(icon, null, bounds, null);
                }
                
                // Modes 0 and 2 never set image, so they stop here after the icon.
                if (image == null)
                {
                    return;
                }
                
                // The image area is the frame rectangle from (1.5u, u) to (panelWidth - u/2,
                // button row top - padding/2), shrunk by padding on every side; fitRect then
                // receives it with the bitmap's width and height.
                bounds.set((int)(unit * 1.5) + (int)padding, (int)(unit + padding), (int)(panelWidth - unit / 2) - (int)padding, (int)(panelHeight - unit / 2 - GameCore.unitSize - padding / 2) - (int)padding);
                
                canvas.drawBitmap(image, null, GameCore.fitRect(bounds, image.getWidth(), image.getHeight()), null);
                
                // The frame is drawn after the bitmap, so it lies over the image's edges.
                GameCore.drawFrame(unit * 1.5f, unit, panelWidth - unit / 2, panelHeight - unit / 2 - GameCore.unitSize - padding / 2, canvas, bounds);
                
            break;
            
            case 3:
                
                // The ad frame is drawn only when the panel is wider than 320 scaled units.
                if (panelWidth > 320 * GameCore.uiScale)
                {
                    GameCore.drawFrame(unit / 2, unit / 2, panelWidth - unit / 2, panelHeight - unit / 2, canvas, bounds);
                }
                
            break;
            }
        }
        catch (Throwable e)
        {
            GameCore.reportAd("dM_D", e.getMessage());
        }
    }
}
