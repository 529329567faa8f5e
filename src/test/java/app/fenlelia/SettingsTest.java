/*
 * Checks that MainActivity keeps settings and game counters across a restart and replaces bad
 * stored values. The first test writes known values into the GameCore, LocalizedStrings and
 * MainActivity statics, stops the activity so they go to the shared preferences, overwrites the
 * statics with other values, then creates a new activity and expects the first values back. The
 * second test seeds out-of-range preference values before creation and expects fallbacks instead.
 */
package app.fenlelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import app.fenlelia.game.widget.LocalizedStrings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings and statistics are saved when the activity stops and read back when it is created
 * again (MainActivity.syncPreferences); the cookie notice shows at the first start only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @After
    public void stop() {
        // The computer's moves run on threads of their own; a paused table starts no more.
        if (GameCore.gameTable != null) GameCore.gameTable.paused = true;
    }

    @Test
    public void settingsAndStatisticsSavedOnStopAreReadOnTheNextStart() throws Exception {
        // setup() runs create, start and resume; with empty preferences this is a first start, so
        // the cookie notice is the latest dialog.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cookies", shadowOf(notice).getTitle().toString());
        // Closing the notice with its neutral button keeps it from coming back at the second
        // start, which the assertSame further down checks.
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        MenuTest.waitForDeal();

        // The values the menus leave behind, and the counters of played games.
        set("Ann", 10, 0, 0, 100, 1, 3, 1, 3, 2, 1, 0, 2);
        // Pairs of games and wins in the order setCounters assigns them, every value different, so
        // a counter saved or read under another counter's key fails the array comparison.
        int[] counters = {5, 2, 6, 3, 7, 4, 8, 5, 9, 6, 10, 7, 11, 8, 30, 9};
        setCounters(counters);
        // Stopping is what writes the values to the preferences; the statics are changed only
        // after this.
        first.pause().stop();

        // A new start finds other values in memory and reads the saved ones back.
        set("", 0, 1, 1, 300, 0, 0, 0, 4, 1, 0, 1, 0);
        // All sixteen counters are zero, so any nonzero value after the restart must come from the
        // preferences.
        setCounters(new int[16]);
        // Only create and start: the values are checked before resume, so they come from reading
        // the preferences at creation.
        Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals("Ann", GameCore.playerName);
        assertEquals(10, LocalizedStrings.languageId);
        assertEquals(0, GameCore.gender);
        assertEquals(0, GameCore.soundMode);
        assertEquals(100, GameCore.animationDelay);
        assertEquals(1, GameCore.sortMode);
        assertEquals(3, GameCore.connectionType);
        assertEquals(1, GameCore.teamPlay);
        assertEquals(3, GameCore.playerCount);
        assertEquals(2, GameCore.gameLevel);
        assertEquals(1, GameCore.gameType);
        assertEquals(0, GameCore.backgroundStyle);
        assertEquals(2, GameCore.cardSetStyle);
        assertArrayEquals(counters, counters());
        // The notice was closed with its button, so it does not come again.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
        MenuTest.waitForDeal();
    }

    @Test
    @Config(qualifiers = "de-rDE-w360dp-h640dp-xhdpi")
    public void outOfRangeSettingsFallBackWhenRead() throws Exception {
        // Each key gets a value the reader does not keep, for example 49 for the animation delay,
        // which is read back as 300, and 5 players, read back as 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt("La.la", 28).putInt("G.mode", 4).putInt("G.anim", 49).putInt("G.layout", 2)
                .putInt("G.n22", -1).putInt("G.igrokov", 5).putInt("G.level", 0).putInt("G.perevod", 2)
                .putInt("G.stol", 4).putInt("G.cset", 3).commit();
        // Creation alone reads the preferences; the checks follow at once.
        Robolectric.buildActivity(MainActivity.class).create();
        // The language falls back to the device country's (Germany), the rest to their defaults.
        assertEquals(10, LocalizedStrings.languageId);
        assertEquals(0, GameCore.connectionType);
        assertEquals(300, GameCore.animationDelay);
        assertEquals(0, GameCore.sortMode);
        assertEquals(0, GameCore.teamPlay);
        assertEquals(4, GameCore.playerCount);
        assertEquals(1, GameCore.gameLevel);
        assertEquals(0, GameCore.gameType);
        assertEquals(1, GameCore.backgroundStyle);
        assertEquals(0, GameCore.cardSetStyle);
        MenuTest.waitForDeal();
    }

    /**
     * Writes one value to each setting static in the order the restart test asserts them; the
     * parameter names pair each value with its static.
     */
    private static void set(String name, int language, int gender, int sound, int animation, int sort, int kind,
                            int teams, int players, int level, int passing, int table, int cards) {
        GameCore.playerName = name;
        LocalizedStrings.languageId = language;
        GameCore.gender = gender;
        GameCore.soundMode = sound;
        GameCore.animationDelay = animation;
        GameCore.sortMode = sort;
        GameCore.connectionType = kind;
        GameCore.teamPlay = teams;
        GameCore.playerCount = players;
        GameCore.gameLevel = level;
        GameCore.gameType = passing;
        GameCore.backgroundStyle = table;
        GameCore.cardSetStyle = cards;
    }

    /**
     * Needs at least sixteen entries; entry i goes to the static that counters() returns at index
     * i, so the two stay in the same order.
     */
    private static void setCounters(int[] c) {
        MainActivity.class1Games = c[0];
        MainActivity.class1Wins = c[1];
        MainActivity.class2Games = c[2];
        MainActivity.class2Wins = c[3];
        MainActivity.class3Games = c[4];
        MainActivity.class3Wins = c[5];
        MainActivity.classMGames = c[6];
        MainActivity.classMWins = c[7];
        MainActivity.perk1Games = c[8];
        MainActivity.perk1Wins = c[9];
        MainActivity.perk2Games = c[10];
        MainActivity.perk2Wins = c[11];
        MainActivity.perk3Games = c[12];
        MainActivity.perk3Wins = c[13];
        MainActivity.perkMGames = c[14];
        MainActivity.perkMWins = c[15];
    }

    /**
     * Same order as setCounters, which lets assertArrayEquals compare what was set with what was
     * read back.
     */
    private static int[] counters() {
        return new int[] {MainActivity.class1Games, MainActivity.class1Wins, MainActivity.class2Games,
                MainActivity.class2Wins, MainActivity.class3Games, MainActivity.class3Wins, MainActivity.classMGames,
                MainActivity.classMWins, MainActivity.perk1Games, MainActivity.perk1Wins, MainActivity.perk2Games,
                MainActivity.perk2Wins, MainActivity.perk3Games, MainActivity.perk3Wins, MainActivity.perkMGames,
                MainActivity.perkMWins};
    }
}
