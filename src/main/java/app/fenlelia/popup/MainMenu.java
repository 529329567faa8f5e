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

/**
 * A scrolling column of menu rows, option panels and a mode tile. The game starts from slot 3.
 */
public final class MainMenu extends BasePanel
{
    private ModeTile         modeTile;
    private GameMenuLayout        menuButton1;
    private GameMenuLayout        menuButton2;
    private GameMenuLayout        menuButton3;
    private GameMenuLayout        menuButton4;
    private TogglePanel     boardView;
    private CarouselPanel optionSelector;
    
    public MainMenu()
    {
        super(1);
        
        try
        {
            float w = getWidth();
            int h = getHeight();
            
            // The scroll area starts one unit in from the left and top and is 7 units wide. It is
            // 1.5 units shorter than the panel.
            float unit  = w           / 9;
            float  wx     = w           - 2 * unit;
            float  hy     = h           - 1.5f * unit;
            
            ScrollView scrollView = GameCore.makeScrollView(this, unit, unit, wx, hy);
            LinearLayout linearLayout = GameCore.makeOrientedLayout(scrollView, wx, true);
            
            float wz     = wx;
            float hz     = 1.2f * GameCore.unitSize;
            
            // This row is not stored, so onOpen never refreshes it.
            GameCore.makeMenuLayout(linearLayout, wz, hz, 1);
            
            wz     = wx;
            hz     = 1.2f * GameCore.unitSize;
            
            menuButton1 = GameCore.makeMenuLayout(linearLayout, wz, hz, 2);
            
            wz     = wx;
            hz     = 1.2f * GameCore.unitSize;
            
            menuButton2 = GameCore.makeMenuLayout(linearLayout, wz, hz, 3);
            
            wz     = wx;
            hz     = 1.2f * GameCore.unitSize;
            
            menuButton3 = GameCore.makeMenuLayout(linearLayout, wz, hz, 4);
            
            wz     = wx;
            hz     = 2 * GameCore.unitSize;
            
            menuButton4 = GameCore.makeMenuLayout(linearLayout, wz, hz, 5);
            
            wx     = 7 * unit;
            hy     = 3 * unit;
            
            boardView = new TogglePanel(wx, hy);
            
            linearLayout.addView(boardView);
            
            RelativeLayout relativeLayout = GameCore.makeRelativeLayout(linearLayout, wx, hy - GameCore.unitSize / 5, false);
            
            // Seat view 1 is a square whose side is hy minus unitSize/5, placed at x 0. The option
            // selector starts at x = hy, just past that square, and is 4 units wide.
            GameCore.makeCarousel(relativeLayout, 0, hy - GameCore.unitSize / 5, hy - GameCore.unitSize / 5, 1);
            
            wz     = hy;
            hz     = unit * 4;
            
            optionSelector = GameCore.makeCarousel(relativeLayout, wz, hz, hy - GameCore.unitSize / 5, 2);
            
            GameCore.makeLinearLayout(linearLayout, GameCore.unitSize);
            
            wx = 7 * unit;
            hy = 3 * unit;
            
            modeTile = new ModeTile(wx, hy, 1);
            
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
                
                // A game starts only with a non-empty sanitized token. Otherwise a toast is shown
                // and nothing else changes, though the empty token is already stored.
                GameCore.playerName = boardView.sanitizeInput();
                
                if (GameCore.playerName.length() == 0)
                {
                    GameCore.showToast(50, Toast.LENGTH_LONG);
                    
                    return;
                }
                
                GameCore.loadBackground(getContext().getResources());
                
                // The card back changes only when the selected page differs and lies in 0 to 2.
                // Then the image of every one of the 9 * 4 = 36 cards is set to null.
                if (GameCore.cardSetStyle != optionSelector.currentPage) if (optionSelector.currentPage >= 0) if (optionSelector.currentPage < 3)
                {
                    GameCore.cardSetStyle = optionSelector.currentPage;
                    
                    GameCore.loadCardBack(getContext().getResources());
                    
                    for (int q = 0; q < 9 * 4; ++ q)
                    {
                        GameCore.cardSet[q].loadBitmap(null);
                    }
                }
                
                int tableType = menuButton4.getCounterValue();
                
                // Table type 13 maps to socket type 1, 14 to 2 and 15 to 3, and any other value to
                // 0. Sockets are closed before the game starts.
                int socketType = 3;
                
                switch (tableType)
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
                
                GameCore.gameTable.showBoardDialog(tableType);
                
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
            // The constructor swallows failures, so any of these fields may still be null.
            if (menuButton1 != null)
            {
                menuButton1.refresh();
            }
            
            if (menuButton2 != null)
            {
                menuButton2.refresh();
            }
            
            if (menuButton3 != null)
            {
                menuButton3.refresh();
            }
            
            if (menuButton4 != null)
            {
                menuButton4.refresh();
            }
            
            if (boardView != null)
            {
                boardView.invalidate();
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
