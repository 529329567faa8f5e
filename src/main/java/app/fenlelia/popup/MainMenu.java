/*
 * Builds the main options panel as a scrolling column of setting rows, a profile panel, two
 * carousels side by side and a mode tile. Clicking slot 3 starts a game: the handler reads the
 * name, the card set page and the connection kind from the views kept in fields. It then applies
 * them to GameCore state, closes sockets and opens the table's start dialog. onOpen refreshes
 * those same stored rows and redraws the profile and mode views.
 */
package app.fenlelia.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import app.fenlelia.game.widget.CarouselPanel;
import app.fenlelia.game.widget.GameMenuLayout;
import app.fenlelia.game.widget.ModeTile;
import app.fenlelia.game.widget.TogglePanel;
import app.fenlelia.GameCore;

public final class MainMenu extends BasePanel
{
    private ModeTile         modeTile;
    private GameMenuLayout        soundRow;
    private GameMenuLayout        speedRow;
    private GameMenuLayout        sortRow;
    private GameMenuLayout        connectionRow;
    private TogglePanel     profilePanel;
    private CarouselPanel cardSetCarousel;
    
    public MainMenu()
    {
        super(1);
        
        try
        {
            float w = getWidth();
            int h = getHeight();
            
            // Example: a width of 900 gives unit 100, a 700-wide scroll area at (100, 100) and a
            // height of h - 150; the later 7 * unit equals the same 700.
            float unit  = w           / 9;
            float  width     = w           - 2 * unit;
            float  height     = h           - 1.5f * unit;
            
            ScrollView scrollView = GameCore.makeScrollView(this, unit, unit, width, height);
            LinearLayout linearLayout = GameCore.makeOrientedLayout(scrollView, width, true);
            
            float wz     = width;
            float hz     = 1.2f * GameCore.unitSize;
            
            // Row kind 1 is added but not kept in a field, so onOpen does not refresh it.
            GameCore.makeMenuLayout(linearLayout, wz, hz, 1);
            
            wz     = width;
            hz     = 1.2f * GameCore.unitSize;
            
            soundRow = GameCore.makeMenuLayout(linearLayout, wz, hz, 2);
            
            wz     = width;
            hz     = 1.2f * GameCore.unitSize;
            
            speedRow = GameCore.makeMenuLayout(linearLayout, wz, hz, 3);
            
            wz     = width;
            hz     = 1.2f * GameCore.unitSize;
            
            sortRow = GameCore.makeMenuLayout(linearLayout, wz, hz, 4);
            
            wz     = width;
            hz     = 2 * GameCore.unitSize;
            
            // The connection row is taller than the others, 2 unitSize against 1.2.
            connectionRow = GameCore.makeMenuLayout(linearLayout, wz, hz, 5);
            
            width     = 7 * unit;
            height     = 3 * unit;
            
            profilePanel = new TogglePanel(width, height);
            
            linearLayout.addView(profilePanel);
            
            // This row is unitSize/5 shorter than the profile panel's height of 3 units.
            RelativeLayout relativeLayout = GameCore.makeRelativeLayout(linearLayout, width, height - GameCore.unitSize / 5, false);
            
            // Seat view 1 is a square whose side is height minus unitSize/5, placed at x 0. The card set
            // carousel starts at x = height, just past that square, and is 4 units wide.
            GameCore.makeCarousel(relativeLayout, 0, height - GameCore.unitSize / 5, height - GameCore.unitSize / 5, 1);
            
            wz     = height;
            hz     = unit * 4;
            
            cardSetCarousel = GameCore.makeCarousel(relativeLayout, wz, hz, height - GameCore.unitSize / 5, 2);
            
            GameCore.makeLinearLayout(linearLayout, GameCore.unitSize);
            
            width = 7 * unit;
            height = 3 * unit;
            
            modeTile = new ModeTile(width, height, 1);
            
            linearLayout.addView(modeTile);
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dO_", e.getMessage());
        }
    }
    
    @Override
    public void onButtonClick(View source, int slot)
    {
        try
        {
            switch (slot)
            {
            
            case 3:
                
                // The name is stored before the check, so an empty result still replaces
                // GameCore.playerName; the toast then ends the handler before anything else
                // changes.
                GameCore.playerName = profilePanel.sanitizeInput();
                
                if (GameCore.playerName.length() == 0)
                {
                    GameCore.showToast(50, Toast.LENGTH_LONG);
                    
                    return;
                }
                
                GameCore.loadBackground(getContext().getResources());
                
                // The card style changes only when the carousel page differs from the current
                // style and lies in 0 to 2; a page of -1 or 3 keeps the old style.
                if (GameCore.cardSetStyle != cardSetCarousel.currentPage) if (cardSetCarousel.currentPage >= 0) if (cardSetCarousel.currentPage < 3)
                {
                    GameCore.cardSetStyle = cardSetCarousel.currentPage;
                    
                    GameCore.loadCardBack(getContext().getResources());
                    
                    // Calls loadBitmap(null) on the first 9 * 4 = 36 entries of cardSet after the
                    // new card back is loaded.
                    for (int q = 0; q < 9 * 4; ++ q)
                    {
                        GameCore.cardSet[q].loadBitmap(null);
                    }
                }
                
                int connectionType = connectionRow.getConnectionKind();
                
                // Connection type 13 maps to socket type 1, 14 to 2 and 15 to 3, and any other value to
                // 0. Sockets are closed before the game starts.
                int socketType = 3;
                
                switch (connectionType)
                {
                
                case 13:
                    
                    socketType = 1;
                    
                break;
                case 14:
                    
                    socketType = 2;
                    
                break;
                case 15:
                    
                break;
                default:
                    
                    socketType = 0;
                    
                break;
                }
                
                GameCore.closeSockets(socketType);
                
                // The start dialog receives the raw connection kind, not the mapped socket type.
                GameCore.gameTable.showStartDialog(connectionType);
                
            break;
            }
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dO_B", e.getMessage());
        }
    }
    
    @Override
    public void onOpen()
    {
        try
        {
            // Each view is null-checked because a caught constructor failure leaves every field
            // after the failing step unset.
            if (soundRow != null)
            {
                soundRow.refresh();
            }
            
            if (speedRow != null)
            {
                speedRow.refresh();
            }
            
            if (sortRow != null)
            {
                sortRow.refresh();
            }
            
            if (connectionRow != null)
            {
                connectionRow.refresh();
            }
            
            if (profilePanel != null)
            {
                profilePanel.invalidate();
            }
            
            if (modeTile != null)
            {
                modeTile.updateLabel();
            }
        }
        catch (Throwable e)
        {
            GameCore.logDebug("dO_I", e.getMessage());
        }
    }
}
