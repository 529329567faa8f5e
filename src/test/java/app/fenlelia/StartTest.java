/*
 * Starts MainActivity and checks the opening deal against the computer: every active hand holds
 * six cards, the number of active hands matches GameCore.playerCount, the deck keeps the rest of
 * the 36 cards and its last card carries the trump suit and a bitmap. Then the whole window is
 * drawn into a bitmap and written out as a PNG.
 */
package app.fenlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.fenlelia.game.card.AutoPlayer;
import app.fenlelia.game.card.HandAnalyzer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainActivity deals a game against the computer. The window is saved as
 * target/start.png, so `mvn test -Dtest=StartTest` is also the way to look at the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startDealsAGameAgainstTheComputer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The deal is checked only once the table is the computer player and no longer busy.
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer && !GameCore.gameTable.busy);

        int players = 0;
        for (HandLayout hand : new HandLayout[] {GameCore.player1, GameCore.player2, GameCore.player3, GameCore.player4}) {
            if (hand.active) {
                assertEquals(6, hand.getCount());
                players++;
            }
        }
        assertEquals(GameCore.playerCount, players);
        // With four players 24 cards are dealt and 12 stay in the deck; with two, 24 stay.
        assertEquals(36 - 6 * players, GameCore.deckPile.getCount());
        // The deck's last entry is the card that shows the trump.
        TileView trump = GameCore.deckPile.getEntry(GameCore.deckPile.getCount() - 1);
        assertEquals(HandAnalyzer.getSuit(trump.cardIndex), GameCore.trumpSuit);
        assertNotNull(trump.bitmap);

        View root = activity.getWindow().getDecorView();
        // The native graphics mode makes draw produce real pixels; at xhdpi each dp is two pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Start screen saved: " + png.getAbsolutePath());
    }
}
