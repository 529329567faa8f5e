/*
 * Drives MainActivity under Robolectric with native graphics through its menu, start panel,
 * statistics card, about panel, chat button and Back, checking the results mostly in GameCore's
 * static fields. Each test builds its own activity and waits for the computer's dealt game before
 * using the table's buttons. Panels slide in and out, and bitmaps and thumbnails load later, so
 * most steps poll with TestSupport.waitFor instead of asserting at once. recordSounds and sound()
 * name each clip the same way, so played clips can be compared with raw resources. drawnTexts
 * reads what a panel paints on its canvas rather than what its child views hold.
 */
package app.fenlelia;

import static app.fenlelia.TestSupport.button;
import static app.fenlelia.TestSupport.find;
import static app.fenlelia.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.fenlelia.game.card.AutoPlayer;
import app.fenlelia.game.card.GameView;
import app.fenlelia.game.card.StrictMoveSolver;
import app.fenlelia.game.widget.BorderedEditText;
import app.fenlelia.game.widget.CarouselPanel;
import app.fenlelia.game.widget.CounterView;
import app.fenlelia.game.widget.IconButton;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.game.widget.ModeTile;
import app.fenlelia.game.widget.OutlinedImageView;
import app.fenlelia.game.widget.PhotoFrame;
import app.fenlelia.game.widget.SnapScrollView;
import app.fenlelia.popup.AboutPanel;
import app.fenlelia.popup.BasePanel;
import app.fenlelia.popup.MainMenu;
import app.fenlelia.popup.ScoreCard;
import app.lobby.FenleliaView;
import app.lobby.LobbyView;
import app.lobby.LobbyView2;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The screens reached from the table, driven through their own buttons: the main menu (its rows,
 * and Play, which opens the start panel or the lobby of the chosen connection kind), the start
 * panel with its statistics, the chat button, the about panel and Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuTest {

    /**
     * The null check matters because a test can fail before any table exists, and a null table
     * would hide that failure behind a NullPointerException here.
     */
    @After
    public void stop() {
        // The computer's moves run on threads of their own; a paused table starts no more.
        if (GameCore.gameTable != null) GameCore.gameTable.paused = true;
    }

    @Test
    public void menuRowsChangeTheSettingsAndPlayOpensThePanelOfTheConnectionKind() throws Exception {
        // Installed before the activity is built, so every media player the app creates during
        // setup already reports to this list.
        List<DataSource> played = recordSounds();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // mkdirs returns false if the folder already exists, so this also checks that the test
        // starts from empty storage; the two files below are the photos the strip shows after the
        // two default faces.
        assertTrue(dcim.mkdirs());
        // Both files hold PNG data whatever their extension, and later steps find them by colour,
        // not by name.
        writePng(new File(dcim, "blue.png"), 0xff0000ff);
        writePng(new File(dcim, "red.jpg"), 0xffff0000);
        MainMenu menu = openMenu();
        Resources res = activity.getResources();

        // Language: the right arrow steps to the next language and the texts follow at once.
        List<CounterView> counters = find(menu, CounterView.class);
        // The first text of the first mode tile serves as a probe that a language change relabels
        // views that are already on screen.
        TextView epaulets = find(find(menu, ModeTile.class).get(0), TextView.class).get(0);
        assertEquals(0, LocalizedStrings.languageId);
        String english = epaulets.getText().toString();
        // In these counters child 3 steps up and child 2 steps down, as the start panel test
        // confirms when three taps take the level from 1 to 3 and the players from 4 to 2.
        tap(button(counters.get(0), 3));
        assertEquals(1, LocalizedStrings.languageId);
        assertEquals(LocalizedStrings.getText(63), epaulets.getText().toString());
        assertNotEquals(english, epaulets.getText().toString());

        // Sound off: "?" opens the about panel without its clip. Then animation speed and sort.
        tap(button(counters.get(1), 2));
        assertEquals(0, GameCore.soundMode);
        // Cleared just before the tap, so an empty list after it shows that the about panel
        // started no clip while sound is off.
        played.clear();
        tap(button(menu, 5));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof AboutPanel);
        assertEquals(0, played.size());
        closeTopPanel(activity);
        tap(button(counters.get(2), 2));
        assertEquals(200, GameCore.animationDelay);
        LabelButton sort = button(menu, 8);
        tap(sort);
        assertEquals(1, GameCore.sortMode);
        assertEquals(7, sort.getKind());

        // Gender: tapping the picture beside the name flips it.
        for (ImageView image : find(menu, ImageView.class)) {
            // The exact class check skips subclasses such as OutlinedImageView, so only plain
            // pictures are tapped and the photo thumbnails are left alone.
            if (image.getClass() == ImageView.class) {
                tap(image);
            }
        }
        assertEquals(0, GameCore.gender);

        // Photo: the strip holds the two default faces and the DCIM photos; a photo is saved as
        // foto.png and a default face drops it again.
        PhotoFrame frame = find(menu, PhotoFrame.class).get(0);
        File foto = new File(activity.getFilesDir(), "foto.png");
        OutlinedImageView red = null;
        for (OutlinedImageView thumb : openStrip(frame)) {
            // The thumbnails' order is not asserted, so the red photo is picked out by its pixel
            // colour.
            if (thumb.bitmap.getPixel(1, 1) == 0xffff0000) {
                red = thumb;
            }
        }
        // Four thumbnails: the two default faces plus blue.png and red.jpg.
        assertEquals(4, find(frame, OutlinedImageView.class).size());
        tap(red);
        // Choosing a photo collapses the strip and writes foto.png later, so the test waits for
        // both.
        TestSupport.waitFor(() -> !frame.expanded && foto.exists());
        assertEquals(0xffff0000, BitmapFactory.decodeFile(foto.getPath()).getPixel(1, 1));
        List<OutlinedImageView> strip = openStrip(frame);
        // assertSame shows that the strip shows the very bitmaps held in GameCore.
        assertSame(GameCore.malePhoto, strip.get(0).bitmap);
        assertSame(GameCore.femalePhoto, strip.get(1).bitmap);
        // Picking the second default face deletes the saved photo.
        tap(strip.get(1));
        TestSupport.waitFor(() -> !foto.exists());

        // Table background and card set: each carousel snaps to the page it is scrolled to.
        List<CarouselPanel> carousels = find(menu, CarouselPanel.class);
        // The carousels fill their thumbnails later: four table backgrounds and three card sets.
        TestSupport.waitFor(() -> find(carousels.get(0), OutlinedImageView.class).size() == 4
                && find(carousels.get(1), OutlinedImageView.class).size() == 3);
        SnapScrollView tables = find(carousels.get(0), SnapScrollView.class).get(0);
        SnapScrollView cardSets = find(carousels.get(1), SnapScrollView.class).get(0);
        // The test takes one page to be the view's width, so this waits until the table carousel
        // has settled on page 1.
        TestSupport.waitFor(() -> tables.getScrollX() == tables.getWidth());
        // Width × 3 − 20 stops just short of page 3 and width × 2 + 20 just past page 2; the
        // snapping must round these to page 3 and page 2.
        tables.scrollTo(tables.getWidth() * 3 - 20, 0);
        cardSets.scrollTo(cardSets.getWidth() * 2 + 20, 0);
        TestSupport.waitFor(() -> GameCore.backgroundStyle == 3 && carousels.get(1).currentPage == 2);

        // Name: an empty name is refused with its message; a name keeps letters, digits, spaces.
        List<LabelButton> buttons = find(menu, LabelButton.class);
        // Play is the last LabelButton in the menu.
        LabelButton play = buttons.get(buttons.size() - 1);
        tap(play);
        // The toast is posted to the main looper, so the looper is run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalizedStrings.getText(50), ShadowToast.getTextOfLatestToast());
        assertNull(GameCore.gameTable.startDialog);
        Bitmap oldTable = GameCore.tableImage;
        // The leading space and the "!" are dropped, so " Bob!" is stored as "Bob".
        find(menu, BorderedEditText.class).get(0).setText(" Bob!");
        tap(play);
        assertEquals("Bob", GameCore.playerName);

        // Play with Android opens the start panel; the table and the cards have changed.
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof GameView);
        assertNotEquals(oldTable, GameCore.tableImage);
        int max = Math.max(GameCore.screenWidth, GameCore.screenHeight);
        // The expected image is decoded with the app's own scaling helper, bounded by the longer
        // screen side on both axes, so sameAs compares like with like.
        assertTrue(GameCore.tableImage.sameAs(GameCore.decodeResourceScaled(res, R.drawable.bg3, max, max)));
        assertEquals(2, GameCore.cardSetStyle);
        Bitmap c0 = GameCore.decodeResourceScaled(res, R.drawable.c0, GameCore.cardWidth, GameCore.cardHeight);
        // The card bitmaps are rebuilt after the new set is chosen, so the first one is polled
        // until it exists and matches.
        TestSupport.waitFor(() -> GameCore.cardSet[0].bitmap != null && GameCore.cardSet[0].bitmap.sameAs(c0));
        assertTrue(GameCore.tileBitMap[4].sameAs(GameCore.decodeResourceScaled(res, R.drawable.c36, GameCore.cardWidth, GameCore.cardHeight)));
        closeTopPanel(activity);

        // The connection kind cycles Bluetooth, Wi-Fi, Internet, and Play opens that kind's lobby.
        LabelButton kind = button(menu, 12);
        // The two arrays line up: after the i-th tap the button's kind is kinds[i] and Play opens
        // lobbies[i]; a fourth tap brings the kind back to 12.
        Class<?>[] lobbies = {FenleliaView.class, LobbyView2.class, LobbyView.class};
        int[] kinds = {13, 15, 14};
        for (int i = 0; i < 3; i++) {
            tap(kind);
            assertEquals(kinds[i], kind.getKind());
            tap(play);
            TestSupport.waitFor(() -> GameCore.gameTable.startDialog != null);
            // Comparing exact classes keeps a subclass from passing for another lobby.
            assertEquals(lobbies[i], GameCore.gameTable.startDialog.getClass());
            closeTopPanel(activity);
        }
        tap(kind);
        assertEquals(12, kind.getKind());
    }

    @Test
    public void startPanelSetsLevelPlayersTeamsAndVariantShowsStatisticsAndDeals() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Best results as the server's reply stores them, and some played and won counts.
        activity.getPreferences(0).edit().putString("best", "Ann^91^Bob^82^Cid^73^Max^60^Dan^64^Eve^55^Fay^46^Kit^50").apply();
        // The card shows these as "25 / 10" with 40 % (10 of 25) under Classic, and "3 / 1" with
        // an empty percent under Passing.
        MainActivity.class2Games = 25;
        MainActivity.class2Wins = 10;
        MainActivity.perk2Games = 3;
        MainActivity.perk2Wins = 1;
        MainMenu menu = openMenu();
        find(menu, BorderedEditText.class).get(0).setText("Zed");
        List<LabelButton> menuButtons = find(menu, LabelButton.class);
        tap(menuButtons.get(menuButtons.size() - 1));
        // The x check waits until the panel has slid onto the screen, not just been added.
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof GameView
                && GameCore.gameTable.startDialog.getX() < GameCore.screenWidth);
        GameView start = (GameView) GameCore.gameTable.startDialog;
        List<CounterView> counters = find(start, CounterView.class);
        List<LabelButton> own = new ArrayList<>();
        for (LabelButton b : find(start, LabelButton.class)) {
            // Keeping only the panel's direct children leaves out the buttons inside the counters;
            // the four indices below follow the order in which the panel adds them.
            if (b.getParent() == start) {
                own.add(b);
            }
        }
        LabelButton teams = own.get(0);
        LabelButton variant = own.get(1);
        LabelButton play = own.get(2);
        LabelButton statistics = own.get(3);

        // Level 1 to 3 and players 4 down to 2, each stopping at the end of its range.
        assertEquals(1, GameCore.gameLevel);
        assertEquals(4, GameCore.playerCount);
        // Three taps each: the level goes 1, 2, 3 and stays at 3, and the players go 4, 3, 2 and
        // stay at 2, so the last tap checks that each range stops at its end.
        for (int i = 0; i < 3; i++) {
            tap(button(counters.get(0), 3));
            tap(button(counters.get(1), 2));
        }
        assertEquals(3, GameCore.gameLevel);
        assertEquals(2, GameCore.playerCount);
        // Teams exist only with four players.
        tap(teams);
        assertEquals(0, GameCore.teamPlay);
        // Two steps up bring the count back to 4, where the teams button becomes usable.
        tap(button(counters.get(1), 3));
        tap(button(counters.get(1), 3));
        assertEquals(18, teams.getKind());
        tap(teams);
        assertEquals(19, teams.getKind());
        assertEquals(1, GameCore.teamPlay);
        tap(variant);
        assertEquals(17, variant.getKind());
        assertEquals(1, GameCore.gameType);

        // Statistics open on the chosen variant (Passing) and switch to Classic.
        tap(statistics);
        TestSupport.waitFor(() -> GameCore.gameTable.scoreDialog instanceof ScoreCard);
        ScoreCard card = (ScoreCard) GameCore.gameTable.scoreDialog;
        String level2 = LocalizedStrings.getText(21) + " 2";
        List<String> texts = drawnTexts(card);
        // Finds the row label, text 21 followed by " 2", and checks the two strings drawn right
        // after it.
        assertEquals(Arrays.asList(level2, "3 / 1", ""), texts.subList(texts.indexOf(level2), texts.indexOf(level2) + 3));
        assertTrue(texts.containsAll(Arrays.asList("Zed", "Dan", "64 %")));
        assertFalse(texts.contains("Ann"));
        // The card's first LabelButton switches the statistics to Classic.
        tap(find(card, LabelButton.class).get(0));
        texts = drawnTexts(card);
        assertEquals(Arrays.asList(level2, "25 / 10", "40 %"), texts.subList(texts.indexOf(level2), texts.indexOf(level2) + 3));
        assertTrue(texts.containsAll(Arrays.asList("Ann", "91 %")));
        assertFalse(texts.contains("Dan"));
        closeTopPanel(activity);
        // Closing the statistics leaves the start panel in place as the table's start dialog.
        assertSame(start, GameCore.gameTable.startDialog);

        // Play deals a new game with those settings.
        GameTableView old = GameCore.gameTable;
        tap(play);
        // Play puts a new table in GameCore.gameTable, so the test waits for that object to change
        // and finish dealing.
        TestSupport.waitFor(() -> GameCore.gameTable != old && !GameCore.gameTable.busy);
        assertTrue(GameCore.gameTable instanceof AutoPlayer);
        assertTrue(GameCore.engine instanceof StrictMoveSolver);
        for (HandLayout hand : new HandLayout[] {GameCore.player1, GameCore.player2, GameCore.player3, GameCore.player4}) {
            assertEquals(6, hand.getCount());
        }
        // 36 cards minus four hands of six leaves 12 in the deck.
        assertEquals(12, GameCore.deckPile.getCount());
        assertEquals(1, GameCore.teamPlay);
        assertEquals(1, GameCore.gameType);
        assertTrue(ShadowToast.showedToast(LocalizedStrings.getText(19) + "\r\n" + LocalizedStrings.getText(17)));
    }

    @Test
    public void chatShowsItsMessageAboutShowsItsTextsAndBackClosesThenLeaves() throws Exception {
        List<DataSource> played = recordSounds();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chat button belongs to the dealt table, so the deal must finish first.
        waitForDeal();

        // Against the computer the chat button only shows its message.
        tap(find(GameCore.gameTable, IconButton.class).get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalizedStrings.getText(65), ShadowToast.getTextOfLatestToast());
        assertNull(GameCore.gameTable.optionsDialog);

        // "?" opens the about panel with its clip: name and version, the help texts, feedback.
        MainMenu menu = openMenu();
        played.clear();
        tap(button(menu, 5));
        TestSupport.waitFor(() -> GameCore.gameTable.startDialog instanceof AboutPanel);
        AboutPanel about = (AboutPanel) GameCore.gameTable.startDialog;
        // Both sides pass through the file descriptor transform set in recordSounds, so equal
        // DataSources mean the same clip at the same offset in the package.
        assertEquals(Arrays.asList(sound(activity, R.raw.rotation)), played);
        List<String> texts = drawnTexts(about);
        // The title is painted on the canvas, not held by a TextView, so it is read through
        // drawnTexts.
        assertTrue(texts.contains(activity.getString(R.string.app_name) + ",    v 1.0"));
        List<String> shown = new ArrayList<>();
        for (TextView text : find(about, TextView.class)) {
            shown.add(text.getText().toString());
        }
        assertTrue(shown.containsAll(Arrays.asList(LocalizedStrings.getText(53), LocalizedStrings.getText(54),
                LocalizedStrings.getText(55), LocalizedStrings.getText(56),
                LocalizedStrings.getText(31) + "\r\n\r\n" + LocalizedStrings.getText(32))));
        assertEquals(1, find(about, BorderedEditText.class).size());
        assertEquals(33, find(about, LabelButton.class).get(0).getKind());

        // Back closes the about panel, then the menu, then asks; No stays, Yes leaves with a goodbye.
        closeTopPanel(activity);
        assertSame(menu, GameCore.gameTable.optionsDialog);
        assertNull(GameCore.gameTable.startDialog);
        closeTopPanel(activity);
        assertNull(GameCore.gameTable.optionsDialog);
        // With no panel left, Back asks with a dialog; No dismisses it and the activity keeps
        // running.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LocalizedStrings.getText(48), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Cleared just before Yes, so the one clip recorded afterwards is the goodbye.
        played.clear();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, played.size());
        List<DataSource> goodbyes = new ArrayList<>();
        // Every raw resource whose name starts with bye_ counts as a goodbye; the test does not
        // fix which one plays and only checks that the clip is among them.
        for (Field raw : R.raw.class.getFields()) {
            if (raw.getName().startsWith("bye_")) {
                goodbyes.add(sound(activity, raw.getInt(null)));
            }
        }
        assertTrue(goodbyes.contains(played.get(0)));
    }

    /** Lets the app's player take any clip and lists each clip it is given, named by its place in the package. */
    private static List<DataSource> recordSounds() {
        List<DataSource> played = new ArrayList<>();
        // Each file descriptor becomes a string of its start offset, so a clip is identified by
        // where it lies in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // The provider is asked once for each data source a media player is given; it accepts any
        // clip with a length of 100 and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        return played;
    }

    private static DataSource sound(MainActivity activity, int rawId) throws Exception {
        try (AssetFileDescriptor file = activity.getResources().openRawResourceFd(rawId)) {
            return DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getDeclaredLength());
        }
    }

    /** The strings a panel draws on its canvas, in order. */
    private static List<String> drawnTexts(View panel) {
        List<String> texts = new ArrayList<>();
        // Only this drawText overload is captured; text drawn through other overloads is not
        // recorded. The small bitmap only gives the canvas somewhere to draw.
        panel.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    static void waitForDeal() throws InterruptedException {
        TestSupport.waitFor(() -> GameCore.gameTable instanceof AutoPlayer && !GameCore.gameTable.busy);
    }

    /** Waits for the dealt game, taps the table's menu button and returns the menu. */
    static MainMenu openMenu() throws InterruptedException {
        waitForDeal();
        // The table adds its menu button first and its chat button second.
        tap(find(GameCore.gameTable, IconButton.class).get(0));
        // The x check waits until the menu has slid onto the screen.
        TestSupport.waitFor(() -> GameCore.gameTable.optionsDialog instanceof MainMenu
                && GameCore.gameTable.optionsDialog.getX() < GameCore.screenWidth);
        return (MainMenu) GameCore.gameTable.optionsDialog;
    }

    /** Back closes the topmost panel; waits until it has slid out and left the table. */
    static void closeTopPanel(MainActivity activity) throws InterruptedException {
        // Waiting for one fewer panel, rather than for the slide alone, makes sure the panel has
        // left the table before the next step.
        int before = find(GameCore.gameTable, BasePanel.class).size();
        activity.onBackPressed();
        TestSupport.waitFor(() -> find(GameCore.gameTable, BasePanel.class).size() == before - 1);
    }

    private static List<OutlinedImageView> openStrip(PhotoFrame frame) throws InterruptedException {
        tap(frame);
        // Tapping expands the frame; the thumbnails are added afterwards, so both conditions are
        // awaited.
        TestSupport.waitFor(() -> frame.expanded && find(frame, OutlinedImageView.class).size() == 4);
        return find(frame, OutlinedImageView.class);
    }

    private static void writePng(File file, int color) throws Exception {
        // A 40 by 40 bitmap in a single colour, so any pixel, such as (1, 1), shows which file it
        // is.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
