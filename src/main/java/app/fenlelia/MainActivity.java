/*
 * Drives the app's one activity: onCreate loads saved settings and play statistics, asks for
 * manifest permissions not yet granted, reads or makes an eight-letter user key, and starts a
 * worker thread. That thread sizes cards and text from the display, loads resources and posts the
 * first AutoPlayer screen and a greeting to the main thread. showScreen swaps the view held in
 * GameCore.gameTable. Twelve play methods choose a voice clip by languageId, voice, hour or card
 * rank and pass its raw id to playRawSound, which plays it on one static MediaPlayer shared by all
 * sounds.
 */
package app.fenlelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pik.gb.dn.crashreport.CrashReporter;
import app.fenlelia.game.card.AutoPlayer;
import app.fenlelia.game.widget.LocalizedStrings;
import app.lobby.FenleliaView;

public class MainActivity extends Activity {

    /**
     * Game and win counters, one pair per class 1, 2, 3 and M and per perk 1, 2, 3 and M.
     * syncPreferences loads and saves them under keys G.cla1g through G.perMw, and the startup
     * thread reports them as win percentages. A counter that was never saved reads as 0.
     */
    public static int class1Games;
    public static int class1Wins;
    public static int class2Games;
    public static int class2Wins;
    public static int class3Games;
    public static int class3Wins;
    public static int perk1Games;
    public static int perk1Wins;
    public static int perk2Games;
    public static int perk2Wins;
    public static int perk3Games;
    public static int perk3Wins;
    public static int classMGames;
    public static int classMWins;
    public static int perkMGames;
    public static int perkMWins;

    /**
     * Created on the main thread after resources load. It stays null when Google Play services are
     * not available or tracker creation throws, so any use must allow for null.
     */
    public static Tracker tracker;
    /**
     * One MediaPlayer shared by every sound this activity plays, music and voice clips alike.
     * Being static, it outlives an activity instance; onCreate releases the old one before making
     * a new one, and a null here turns all sound off.
     */
    private static MediaPlayer player;

    /**
     * Last clip index picked per phrase category and voice, passed back into pickRandomIndex so
     * the same clip does not play twice in a row. They start at 0, so the first pick in each
     * category is never clip 0. One field serves all language branches even though their clip
     * counts differ.
     */
    private static int nemaMaleIndex;
    private static int nemaFemaleIndex;
    private static int otboyMaleIndex;
    private static int otboyFemaleIndex;
    private static int transferMaleIndex;
    private static int transferFemaleIndex;
    private static int takeMaleIndex;
    private static int takeFemaleIndex;
    private static int cardMaleIndex;
    private static int cardFemaleIndex;
    private static int goIndex;
    private static int resultIndex;
    private static int addMaleIndex;
    private static int addFemaleIndex;
    private static int kissMaleIndex;
    private static int kissFemaleIndex;
    private static int laughMaleIndex;
    private static int laughFemaleIndex;

    // Picks a random index below maxRow that differs from the previous one.
    private int pickRandomIndex(int lastIndex, int maxRow) {
        // With maxRow 2 the result strictly alternates: from lastIndex 0 it must return 1, then 0,
        // then 1. With lastIndex 2 and maxRow 3 it keeps drawing until it gets 0 or 1. A lastIndex
        // at or above maxRow, left over from a branch with more clips, never matches, so the first
        // draw is kept.
        int i = -1;
        do {
            try {
                // Math.random() is in [0, 1), so the cast yields 0..maxRow-1; for maxRow 5 a draw
                // of 0.93 gives 4.
                i = (int) (maxRow * Math.random());
            } catch (Throwable e) {
                GameCore.logDebug("A_Gr", e.getMessage());
                return i;
            }
        } while (i == lastIndex);
        return i;
    }

    /**
     * Chooses a goodbye clip from languageId and the local hour and plays it. Id 1 and id 24 have
     * separate night and day sets. Any other id uses four clips with no time split.
     */
    private void playGoodbye() {
        int resId = 0;
        try {
            // Calendar.getInstance uses the default time zone, so the hour is the device's local
            // hour, 0..23.
            Calendar calendar = Calendar.getInstance();
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            switch (LocalizedStrings.languageId) {
                case 1:
                    // The night window runs from 22:00 through 05:59: hour 22 and hour 3 take the
                    // noch clips, while hour 21 and hour 6 take the day clips.
                    if (hourOfDay > 21 || hourOfDay < 6) {
                        switch ((int) (Math.random() * 2.0D)) {
                            case 0:
                                resId = R.raw.bye_ua_noch_0;
                                break;
                            case 1:
                                resId = R.raw.bye_ua_noch_1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // (int) (random * 6) is 0..5, one value per case. The multiplier must
                        // equal the case count, or some clips never play or resId stays 0.
                        switch ((int) (Math.random() * 6.0D)) {
                            case 0:
                                resId = R.raw.bye_ua_0;
                                break;
                            case 1:
                                resId = R.raw.bye_ua_1;
                                break;
                            case 2:
                                resId = R.raw.bye_ua_2;
                                break;
                            case 3:
                                resId = R.raw.bye_ua_3;
                                break;
                            case 4:
                                resId = R.raw.bye_ua_4;
                                break;
                            case 5:
                                resId = R.raw.bye_ua_5;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Same shape as id 1 with the _ru_ clips: two night clips and nine day clips,
                // drawn with multipliers 2 and 9 to match the case counts.
                case 24:
                    if (hourOfDay > 21 || hourOfDay < 6) {
                        switch ((int) (Math.random() * 2.0D)) {
                            case 0:
                                resId = R.raw.bye_ru_noch_0;
                                break;
                            case 1:
                                resId = R.raw.bye_ru_noch_1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch ((int) (Math.random() * 9.0D)) {
                            case 0:
                                resId = R.raw.bye_ru_0;
                                break;
                            case 1:
                                resId = R.raw.bye_ru_1;
                                break;
                            case 2:
                                resId = R.raw.bye_ru_2;
                                break;
                            case 3:
                                resId = R.raw.bye_ru_3;
                                break;
                            case 4:
                                resId = R.raw.bye_ru_4;
                                break;
                            case 5:
                                resId = R.raw.bye_ru_5;
                                break;
                            case 6:
                                resId = R.raw.bye_ru_6;
                                break;
                            case 7:
                                resId = R.raw.bye_ru_7;
                                break;
                            case 8:
                                resId = R.raw.bye_ru_8;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Every language id other than 1 and 24 lands here, including the 0 that
                // countryToLanguage returns for an unlisted country.
                default:
                    switch ((int) (Math.random() * 4.0D)) {
                        case 0:
                            resId = R.raw.bye_en_0;
                            break;
                        case 1:
                            resId = R.raw.bye_en_1;
                            break;
                        case 2:
                            resId = R.raw.bye_en_2;
                            break;
                        case 3:
                            resId = R.raw.bye_en_3;
                            break;
                        default:
                            break;
                    }
                    break;
            }
            // resId is still 0 only if no case matched. playRawSound catches the resulting failure and
            // plays nothing.
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_Sb", e.getMessage());
        }
    }

    /**
     * Picks a greeting by languageId and local hour, then plays it. Each language has its own hour
     * bands. These draws use Math.random directly and keep no memory of the last clip, so the same
     * greeting can play on two launches in a row.
     */
    private void playGreeting() {
        int resId = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            switch (LocalizedStrings.languageId) {
                case 1:
                    // Bands for id 1: hours 0..5 get one of three general clips, 6..11 the single
                    // ranok clip, 12..17 one of two den clips, and 18..23 one of two vechir clips.
                    // For example, hour 14 fails the first two tests and takes a den clip.
                    if (hourOfDay < 6) {
                        switch ((int) (Math.random() * 3.0D)) {
                            case 0:
                                resId = R.raw.hello_ua_0;
                                break;
                            case 1:
                                resId = R.raw.hello_ua_1;
                                break;
                            case 2:
                                resId = R.raw.hello_ua_2;
                                break;
                            default:
                                break;
                        }
                    } else if (hourOfDay < 12) {
                        resId = R.raw.hello_ua_ranok_0;
                    } else if (hourOfDay < 18) {
                        switch ((int) (Math.random() * 2.0D)) {
                            case 0:
                                resId = R.raw.hello_ua_den_0;
                                break;
                            case 1:
                                resId = R.raw.hello_ua_den_1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch ((int) (Math.random() * 2.0D)) {
                            case 0:
                                resId = R.raw.hello_ua_vechir_0;
                                break;
                            case 1:
                                resId = R.raw.hello_ua_vechir_1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    // Id 24 uses the same four bands: 0..5 picks among four general clips, 6..11
                    // between two ytro clips, 12..17 among three den clips, and 18..23 gets the
                    // single vecher clip.
                    if (hourOfDay < 6) {
                        switch ((int) (Math.random() * 4.0D)) {
                            case 0:
                                resId = R.raw.hello_ru_0;
                                break;
                            case 1:
                                resId = R.raw.hello_ru_1;
                                break;
                            case 2:
                                resId = R.raw.hello_ru_2;
                                break;
                            case 3:
                                resId = R.raw.hello_ru_3;
                                break;
                            default:
                                break;
                        }
                    } else if (hourOfDay < 12) {
                        switch ((int) (Math.random() * 2.0D)) {
                            case 0:
                                resId = R.raw.hello_ru_ytro_0;
                                break;
                            case 1:
                                resId = R.raw.hello_ru_ytro_1;
                                break;
                            default:
                                break;
                        }
                    } else if (hourOfDay < 18) {
                        switch ((int) (Math.random() * 3.0D)) {
                            case 0:
                                resId = R.raw.hello_ru_den_0;
                                break;
                            case 1:
                                resId = R.raw.hello_ru_den_1;
                                break;
                            case 2:
                                resId = R.raw.hello_ru_den_2;
                                break;
                            default:
                                break;
                        }
                    } else {
                        resId = R.raw.hello_ru_vecher_0;
                    }
                    break;
                default:
                    // Default bands: hours 6..11 fail this test and get the morning clip, and
                    // 18..23 pass it and the next test and get the evening clip. Hours 0..5 and
                    // 12..17 share the three general clips. Hour 3 passes (3 <= 5) but fails 3 >
                    // 17, so it takes a general clip.
                    if (hourOfDay <= 5 || hourOfDay >= 12) {
                        if (hourOfDay > 17) {
                            resId = R.raw.hello_en_evening_0;
                        } else {
                            switch ((int) (Math.random() * 3.0D)) {
                                case 0:
                                    resId = R.raw.hello_en_0;
                                    break;
                                case 1:
                                    resId = R.raw.hello_en_1;
                                    break;
                                case 2:
                                    resId = R.raw.hello_en_2;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        resId = R.raw.hello_en_morning_0;
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SHe", e.getMessage());
        }
    }

    /**
     * Starts a worker thread that derives GameCore's size fields from the display, loads resources
     * and then posts the rest of startup to the main thread. A failure while measuring or sizing
     * ends the thread through reportError, which leaves the placeholder table from onCreate on
     * screen.
     */
    private void startInitThread() {
        new Thread() {
            public void run() {
                try {
                    // Measurement waits 300 ms after the thread starts. An interrupt only cuts the
                    // wait short, and startup goes on.
                    Thread.sleep(300L);
                } catch (InterruptedException ex) {
                    // ignore
                }
                int screenWidth;
                try {
                    final Point point = new Point(0, 0);
                    // getSize writes the display size in pixels into point: x is the width and y
                    // the height in the current orientation.
                    MainActivity.this.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
                    // density is the ratio of physical pixels to density-independent pixels, such
                    // as 1.0 on a baseline screen. It scales the unitSize floor below.
                    GameCore.uiScale = MainActivity.this.getResources().getDisplayMetrics().density;
                    // All sizes follow the shorter screen side. For a 1080 x 1920 screen at
                    // density 3.0: baseTextSize = 1080 / 25 = 43, and unitSize = 1080 / 10 = 108,
                    // which is above the 3.0 * 35 = 105 floor. Screens with a side of 320 px or
                    // less use the divisor 23, which makes text relatively larger.
                    GameCore.baseTextSize = Math.min(point.x, point.y) / ((point.x > 320) && (point.y > 320) ? 25 : 23);
                    GameCore.unitSize = Math.min(point.x, point.y) / 10;
                    // The floor is 35 density-independent pixels. On a 240 x 320 screen at density
                    // 0.75, unitSize 24 is raised to 26.
                    if (GameCore.unitSize < GameCore.uiScale * 35.0F) {
                        GameCore.unitSize = (int) (GameCore.uiScale * 35.0F);
                    }
                    GameCore.screenWidth = point.x;
                    GameCore.screenHeight = point.y;
                    // The shorter side is kept in a local variable so that card sizing, outside
                    // this try block, can read it.
                    screenWidth = Math.min(GameCore.screenWidth, GameCore.screenHeight);
                } catch (Throwable e) {
                    // Returning here skips card sizing and resource loading, so no first screen is
                    // posted.
                    GameCore.reportError("A_DI", e.getMessage());
                    return;
                }
                // Five and a bit cards span the shorter side: 1080 / 5.4 = 200 px, truncated by
                // the cast.
                int newCardWidth = (int) (screenWidth / 5.4D);
                int cardWidth;
                try {
                    GameCore.cardWidth = newCardWidth;
                    // Cards keep a 125:197 proportion. A width of 200 gives a height of 39400 /
                    // 125 = 315 after integer division, and rotatedCardShift = (315 - 200) / 2 = 57.
                    GameCore.cardHeight = GameCore.cardWidth * 197 / 125;
                    GameCore.rotatedCardShift = (GameCore.cardHeight - GameCore.cardWidth) / 2;
                    cardWidth = GameCore.cardWidth;
                } catch (Throwable e) {
                    GameCore.reportError("A_DI", e.getMessage());
                    return;
                }
                // Photos are 70 percent of a card width: 200 * 0.7 = 140 px.
                int photoSize = (int) (cardWidth * 0.7D);
                try {
                    GameCore.photoSize = photoSize;
                    // loadResources runs on this worker thread and gates the rest of startup. The
                    // UI work is posted only when it returns true.
                    if (GameCore.loadResources(MainActivity.this)) {
                        // Everything in this block runs later on the main thread. The worker
                        // thread returns right after posting it.
                        new Handler(MainActivity.this.getMainLooper()).post(new Runnable() {
                            public void run() {
                                try {
                                    // apiRoot, userKeyPrefix and tracker are assigned before the
                                    // AutoPlayer screen is built and shown, so the first screen
                                    // starts with them set.
                                    GameCore.apiRoot = "/fenlelia/";
                                    // Build type 0 gives the prefix pi_, and every other build
                                    // type gives ch_.
                                    GameCore.userKeyPrefix = GameCore.getBuildType() != 0 ? "ch_" : "pi_";
                                    try {
                                        // A failure to install the crash reporter is ignored, so
                                        // the first screen still appears.
                                        CrashReporter.install(MainActivity.this);
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                    // The tracker is made before the first screen is requested. It
                                    // may be null, as createTracker shows.
                                    MainActivity.tracker = MainActivity.this.createTracker();
                                    // shuffleDeckCode supplies the game code that the new screen
                                    // loads once showScreen's delayed swap runs.
                                    MainActivity.this.showScreen(new AutoPlayer(MainActivity.this), GameCore.shuffleDeckCode());
                                    // The greeting plays now, while the swap to the AutoPlayer
                                    // screen is still waiting on its delay.
                                    MainActivity.this.playGreeting();
                                    // Logs the player name and eight win percentages joined by ^,
                                    // in the order class 1, 2, 3, M, then perk 1, 2, 3, M. A
                                    // percentage is reported only after more than 20 games and
                                    // uses integer division: 12 wins of 30 games gives 1200 / 30 =
                                    // 40, while 15 wins of 20 games reports 0.
                                    GameCore.sendLog("log", "a1", GameCore.playerName + "^" +
                                            (class1Games > 20 ? class1Wins * 100 / class1Games : "0") + "^" +
                                            (class2Games > 20 ? class2Wins * 100 / class2Games : "0") + "^" +
                                            (MainActivity.class3Games > 20 ? class3Wins * 100 / MainActivity.class3Games : "0") + "^" +
                                            (classMGames > 20 ? classMWins * 100 / classMGames : "0") + "^" +
                                            (perk1Games > 20 ? perk1Wins * 100 / perk1Games : "0") + "^" +
                                            (perk2Games > 20 ? perk2Wins * 100 / perk2Games : "0") + "^" +
                                            (perk3Games > 20 ? perk3Wins * 100 / perk3Games : "0") + "^" +
                                            (perkMGames > 20 ? perkMWins * 100 / perkMGames : "0") + "^");
                                } catch (Throwable e) {
                                    GameCore.reportError("A_DI2", e.getMessage());
                                }
                            }
                        });
                        // Returns so that the failure report below runs only when loadResources
                        // gives false.
                        return;
                    }
                    // loadResources returned false: the failure is sent to the log under the
                    // __img__ tag and a toast is shown. Nothing is posted to the main thread, so
                    // the placeholder table stays.
                    GameCore.sendLog("__img__", "A_DI", "SI");
                    GameCore.showToast(39, 1);
                } catch (Throwable e) {
                    GameCore.reportError("A_DI", e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Asks, in one system request, for every permission this package's manifest lists that is not
     * yet granted. Nothing here waits for the user's answer; control returns to onCreate as soon
     * as the request is made.
     */
    private void requestPermissions() {
        try {
            PackageInfo permissions = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> array = new ArrayList<>();
            // requestedPermissions is null when the manifest requests none, and then no request is
            // made.
            if (permissions.requestedPermissions != null) {
                for (String requestedPermission : permissions.requestedPermissions) {
                    try {
                        // A failing check for one permission is skipped, so the remaining
                        // permissions are still checked.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), requestedPermission)
                                != PackageManager.PERMISSION_GRANTED) {
                            array.add(requestedPermission);
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
            if (array.size() > 0) {
                // Request code 1 tags this request. Nothing is sent when every permission is
                // already granted.
                ActivityCompat.requestPermissions(MainActivity.this, array.toArray(new String[array.size()]), 1);
            }
        } catch (Throwable e) {
            GameCore.logDebug("A_Gp", e.getMessage());
        }
    }

    /**
     * Sets GameCore.userKey to an eight-letter key. The key is read from, or first written to, a
     * file named tmi under Android/data on external storage, so later launches reuse it. When that
     * storage cannot be written, the key starts with 000 and is new on each launch.
     */
    private void loadOrCreateId() {
        try {
            // Clearing first means userKey is empty rather than holding an earlier value if key
            // building throws.
            GameCore.userKey = "";
            StringBuilder key = new StringBuilder("");
            String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            // Math.random() * 52.0 is in [0, 52), and the cast gives an index 0..51 into the 52
            // upper- and lower-case letters.
            for (int i = 0; i < 8; i++)
                key.append(letters.charAt((int) (Math.random() * 52.0)));
            GameCore.userKey = key.toString();
            // getExternalStorageDirectory gives the shared storage root. canWrite is false when
            // this process may not write there, for example while storage permission has not been
            // granted yet, which requestPermissions does not wait for.
            File tmiFile = Environment.getExternalStorageDirectory();
            if (!tmiFile.canWrite()) {
                // Without writable storage, the key keeps its last five letters, lowercased,
                // behind 000: AbCdEfGh becomes 000defgh. This key is not stored, so the next
                // launch builds another one.
                GameCore.userKey = "000" + GameCore.userKey.substring(3).toLowerCase();
                return;
            }
            // mkdirs does nothing if the directory already exists. Its result is not checked, and
            // a missing directory makes the file step below throw into the catch.
            File dataDir = new File(tmiFile.getAbsolutePath() + "/Android/data");
            dataDir.mkdirs();
            tmiFile = new File(dataDir, "tmi");
            // An existing file wins: its first line replaces the random key, so the key written on
            // the first launch is reused.
            if (tmiFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(tmiFile));
                GameCore.userKey = reader.readLine();
                reader.close();
            } else {
                // First launch with writable storage: the random key is written without a newline,
                // and the same key stays in userKey.
                FileWriter writer = new FileWriter(tmiFile, false);
                writer.write(GameCore.userKey, 0, GameCore.userKey.length());
                writer.close();
            }
        } catch (Throwable e) {
            // On any failure, userKey keeps whatever it held when the error struck, usually the
            // random key built above.
            GameCore.logDebug("A_Gi", e.getMessage());
        }
    }

    /**
     * Saves (saving == true) or loads settings and statistics in the activity's private
     * preferences. The key strings are the stored format, and several do not match the field they
     * hold: "G.gender" holds gender, "G.sound" holds soundMode, "G.anim" holds animationDelay,
     * "G.layout" holds sortMode, and "G.mode" holds connectionType. Renaming a key loses the value
     * saved under the old name.
     */
    private void syncPreferences(boolean saving) {
        // getPreferences(MODE_PRIVATE) opens the preference file tied to this activity. It is
        // separate from the localPreferences file that onStart uses for the first-run flag.
        try {
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (saving) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("G.name", GameCore.playerName);
                editor.putString("G.servDs", GameCore.serverHost);
                editor.putString("G.server", GameCore.mirrorHost);
                editor.putInt("G.gender", GameCore.gender);
                // The boolean is stored as 1 or 0, and loading treats any positive value as true.
                editor.putInt("G.upgrade", GameCore.upgradeFlag ? 1 : 0);
                // languageId is saved as is. An id derived from the country on the first launch is
                // therefore kept from then on, even if the device locale changes.
                editor.putInt("La.la", LocalizedStrings.languageId);
                editor.putInt("G.mode", GameCore.connectionType);
                editor.putInt("G.sound", GameCore.soundMode);
                editor.putInt("G.anim", GameCore.animationDelay);
                editor.putInt("G.layout", GameCore.sortMode);
                editor.putInt("G.n22", GameCore.teamPlay);
                editor.putInt("G.igrokov", GameCore.playerCount);
                editor.putInt("G.level", GameCore.gameLevel);
                editor.putInt("G.perevod", GameCore.gameType);
                editor.putInt("G.stol", GameCore.backgroundStyle);
                editor.putInt("G.cset", GameCore.cardSetStyle);
                editor.putInt("G.cla1g", class1Games);
                editor.putInt("G.cla1w", class1Wins);
                editor.putInt("G.cla2g", class2Games);
                editor.putInt("G.cla2w", class2Wins);
                editor.putInt("G.cla3g", class3Games);
                editor.putInt("G.cla3w", class3Wins);
                editor.putInt("G.claMg", classMGames);
                editor.putInt("G.claMw", classMWins);
                editor.putInt("G.per1g", perk1Games);
                editor.putInt("G.per1w", perk1Wins);
                editor.putInt("G.per2g", perk2Games);
                editor.putInt("G.per2w", perk2Wins);
                editor.putInt("G.per3g", perk3Games);
                editor.putInt("G.per3w", perk3Wins);
                editor.putInt("G.perMg", perkMGames);
                editor.putInt("G.perMw", perkMWins);
                // apply writes to memory at once and to disk in the background, so onStop does not
                // block on the write.
                editor.apply();
            } else {
                // gender, soundMode, upgradeFlag and both hosts are taken as stored,
                // without range checks. Every other setting is clamped below.
                GameCore.playerName = prefs.getString("G.name", "");
                // When a host key is missing, serverHost and mirrorHost keep whatever they held
                // before loading.
                GameCore.serverHost = prefs.getString("G.servDs", GameCore.serverHost);
                GameCore.mirrorHost = prefs.getString("G.server", GameCore.mirrorHost);
                GameCore.upgradeFlag = prefs.getInt("G.upgrade", 0) > 0;
                GameCore.gender = prefs.getInt("G.gender", 1);
                // -1 marks a missing key. Any value outside 0..27, including that -1, is replaced
                // by the id derived from the device country, so on a first launch with country
                // code RU the id becomes 24.
                LocalizedStrings.languageId = prefs.getInt("La.la", -1);
                if ((LocalizedStrings.languageId < 0) || (LocalizedStrings.languageId > 27))
                    LocalizedStrings.languageId = countryToLanguage();
                GameCore.connectionType = prefs.getInt("G.mode", 0);
                // Each range check below resets an out-of-range stored value to the same default
                // used for a missing key. connectionType must be 0..3.
                if ((GameCore.connectionType < 0) || (GameCore.connectionType > 3)) GameCore.connectionType = 0;
                // soundMode defaults to 1 and is not range-checked. The play methods test only for
                // 0, so any other value lets sound play.
                GameCore.soundMode = prefs.getInt("G.sound", 1);
                GameCore.animationDelay = prefs.getInt("G.anim", 300);
                // animationDelay is also the delay base in showScreen. Keeping it in 50..300 keeps the
                // final screen swap between 110 and 660 ms.
                if ((GameCore.animationDelay < 50) || (GameCore.animationDelay > 300))
                    GameCore.animationDelay = 300;
                GameCore.sortMode = prefs.getInt("G.layout", 0);
                if ((GameCore.sortMode < 0) || (GameCore.sortMode > 1))
                    GameCore.sortMode = 0;
                GameCore.teamPlay = prefs.getInt("G.n22", 0);
                if ((GameCore.teamPlay < 0) || (GameCore.teamPlay > 1)) GameCore.teamPlay = 0;
                // playerCount must be 2..4. A missing or out-of-range value such as 1 or 5 becomes
                // 4.
                GameCore.playerCount = prefs.getInt("G.igrokov", 4);
                if ((GameCore.playerCount < 2) || (GameCore.playerCount > 4))
                    GameCore.playerCount = 4;
                // gameLevel must be 1..3 and defaults to 1, so a stored 0 becomes 1.
                GameCore.gameLevel = prefs.getInt("G.level", 1);
                if ((GameCore.gameLevel < 1) || (GameCore.gameLevel > 3)) GameCore.gameLevel = 1;
                GameCore.gameType = prefs.getInt("G.perevod", 0);
                if ((GameCore.gameType < 0) || (GameCore.gameType > 1)) GameCore.gameType = 0;
                // backgroundStyle must be 0..3. Unlike most settings, its default is 1, not 0.
                GameCore.backgroundStyle = prefs.getInt("G.stol", 1);
                if ((GameCore.backgroundStyle < 0) || (GameCore.backgroundStyle > 3))
                    GameCore.backgroundStyle = 1;
                GameCore.cardSetStyle = prefs.getInt("G.cset", 0);
                // cardSetStyle must be 0..2; the upper test is >= 3, unlike the others.
                if ((GameCore.cardSetStyle < 0) || (GameCore.cardSetStyle >= 3))
                    GameCore.cardSetStyle = 0;
                // Statistics are read without checks and default to 0. That keeps them out of the
                // startup percentages until more than 20 games are recorded.
                class1Games = prefs.getInt("G.cla1g", 0);
                class1Wins = prefs.getInt("G.cla1w", 0);
                class2Games = prefs.getInt("G.cla2g", 0);
                class2Wins = prefs.getInt("G.cla2w", 0);
                class3Games = prefs.getInt("G.cla3g", 0);
                class3Wins = prefs.getInt("G.cla3w", 0);
                classMGames = prefs.getInt("G.claMg", 0);
                classMWins = prefs.getInt("G.claMw", 0);
                perk1Games = prefs.getInt("G.per1g", 0);
                perk1Wins = prefs.getInt("G.per1w", 0);
                perk2Games = prefs.getInt("G.per2g", 0);
                perk2Wins = prefs.getInt("G.per2w", 0);
                perk3Games = prefs.getInt("G.per3g", 0);
                perk3Wins = prefs.getInt("G.per3w", 0);
                perkMGames = prefs.getInt("G.perMg", 0);
                perkMWins = prefs.getInt("G.perMw", 0);
            }
        } catch (Throwable e) {
            GameCore.logDebug("A_Pr", e.getMessage());
        }
    }

    /**
     * Returns an Analytics tracker only when Google Play services report SUCCESS. Otherwise, or
     * when any step throws, it returns null, logging the throw.
     */
    private Tracker createTracker() {
        Tracker tracker = null;
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                    == ConnectionResult.SUCCESS) {
                tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
                tracker.enableAdvertisingIdCollection(true);
            }
        } catch (Throwable e) {
            GameCore.logDebug("A_GT", e.getMessage());
        }
        return tracker;
    }

    /**
     * Maps the default locale's two-letter country code to a languageId. Some countries share an
     * id: PT and BR give 19, and ES and MX give 21. Every id from 1 to 27 comes from some country.
     * Any other country, or an exception, gives 0, which the sound methods treat like every id
     * they do not list.
     */
    private int countryToLanguage() {
        try {
            String country = Locale.getDefault().getCountry();
            // compareTo(...) == 0 is an exact, case-sensitive string match. getCountry returns
            // upper-case codes such as RU.
            if (country.compareTo("RU") == 0) return 24;
            if (country.compareTo("UA") == 0) return 1;
            if (country.compareTo("BY") == 0) return 2;
            if (country.compareTo("KZ") == 0) return 3;
            if (country.compareTo("LV") == 0) return 15;
            if (country.compareTo("LT") == 0) return 16;
            if (country.compareTo("EE") == 0) return 7;
            if (country.compareTo("HR") == 0) return 5;
            if (country.compareTo("CZ") == 0) return 4;
            if (country.compareTo("DK") == 0) return 6;
            if (country.compareTo("FI") == 0) return 8;
            if (country.compareTo("FR") == 0) return 9;
            if (country.compareTo("DE") == 0) return 10;
            if (country.compareTo("GR") == 0) return 11;
            if (country.compareTo("HU") == 0) return 12;
            if (country.compareTo("IS") == 0) return 13;
            if (country.compareTo("IT") == 0) return 14;
            if (country.compareTo("NL") == 0) return 17;
            if (country.compareTo("PL") == 0) return 18;
            if (country.compareTo("SI") == 0) return 20;
            if (country.compareTo("SE") == 0) return 22;
            if (country.compareTo("TH") == 0) return 23;
            if (country.compareTo("CN") == 0) return 25;
            if (country.compareTo("JP") == 0) return 26;
            if (country.compareTo("KR") == 0) return 27;
            if (country.compareTo("PT") == 0) return 19;
            if (country.compareTo("BR") == 0) return 19;
            if (country.compareTo("ES") == 0) return 21;
            if (country.compareTo("MX") == 0) return 21;
        } catch (Throwable e) {
            GameCore.logDebug("A_Sl", e.getMessage());
        }
        // 0 is within the accepted range in syncPreferences, so it is stored and reused on later
        // launches.
        return 0;
    }

    /**
     * Plays GameCore.inPath on the shared player. It does nothing when soundMode is 0 or
     * there is no player. Preparation is asynchronous, and playback starts in onPrepared.
     */
    public void playBackgroundMusic() {
        // Both guards sit before the try, so a silent setting or a missing player skips the
        // listener setup entirely.
        if (GameCore.soundMode == 0) return;
        if (player == null) return;
        try {
            // reset returns the shared player to idle and stops any clip or music it was playing.
            // setDataSource is only allowed from that state.
            player.reset();
            // inPath is taken as a path or URI string. Whatever GameCore holds at call time is
            // what plays.
            player.setDataSource(GameCore.inPath);
            player.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            player.seekTo(0);
                            player.start();
                        }
                    }
            );
            player.setOnErrorListener(
                    new MediaPlayer.OnErrorListener() {
                        // Builds a log string from both codes. what MEDIA_ERROR_UNKNOWN with extra
                        // MEDIA_ERROR_IO gives err__UNKNOWN__IO, and an unlisted what with an
                        // unlisted extra gives err__def__def.
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            String str = "def__";
                            switch (what) {
                                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                    str = "SERVER_DIED__";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                    str = "UNKNOWN__";
                                    break;
                                default:
                                    break;
                            }
                            switch (extra) {
                                case MediaPlayer.MEDIA_ERROR_IO:
                                    str = str + "IO";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                    str = str + "MALFORMED";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    str = str + "TIMED_OUT";
                                    break;
                                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                    str = str + "UNSUPPORTED";
                                    break;
                                default:
                                    str = str + "def";
                                    break;
                            }
                            GameCore.logDebug("MA_SA", "err__" + str);
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener for it.
                            return true;
                        }
                    }
            );
            player.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Completion is only logged; nothing restarts or loops the track.
                            GameCore.logDebug("MA_SA", "OK");
                        }
                    }
            );
            // prepareAsync returns at once. Later, onPrepared starts playback, or onError logs why
            // it could not.
            player.prepareAsync();
        } catch (Throwable e) {
            GameCore.logDebug("MA_SA", e.getMessage());
        }
    }

    /**
     * Plays a raw resource on the shared player, preparing synchronously on the caller's thread.
     * It is silent when soundMode is 0 (the value saved as "G.sound") or there is no player.
     * Every failure, including resId 0 from a category with no clip, ends in the empty catch and
     * plays nothing.
     */
    public void playRawSound(int resId) {
        // Each call resets the player, so a new sound cuts off the one before it, background music
        // included.
        try {
            if (GameCore.soundMode == 0) return;
            if (player == null) return;
            // openRawResourceFd gives an offset and length inside the app package for the raw
            // clip. resId 0 or an unknown id throws here.
            AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
            if (afd == null) return;
            player.reset();
            // The clip is a slice of a larger file, so its start offset and declared length are
            // passed along with the descriptor.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            // The player keeps its own reference to the descriptor once setDataSource returns, so
            // the asset descriptor can be closed here.
            afd.close();
            player.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            player.seekTo(0);
                            player.start();
                        }
                    }
            );
            // prepare blocks the calling thread until the clip is ready. Every play method reaches
            // this on whatever thread called it.
            player.prepare();
        } catch (Throwable e) {
        }
    }

    /**
     * Replaces the view that fills the window with newScreen, then loads gameCode into it. Open
     * dialogs on the old table are closed first, and the swap itself waits animationDelay * 2.2 ms.
     * With the default animationDelay of 300, the start dialog closes now, the options dialog closes at
     * 330 ms, and the swap happens at 660 ms, after both. Every step is posted to the main looper,
     * so this may be called from any thread, including the startup thread.
     */
    public void showScreen(final GameTableView newScreen, final String gameCode) {
        // A null screen leaves the current screen and its dialogs untouched.
        if (newScreen == null) return;
        if (GameCore.gameTable != null) {
            // Both dialog closings read GameCore.gameTable when they run, not when they are
            // posted, so they act on whichever table is current at that moment.
            if (GameCore.gameTable.startDialog != null) {
                (new Handler(getMainLooper())).post(
                        new Runnable() {
                            public void run() {
                                try {
                                    GameCore.gameTable.startDialog.slide(false);
                                } catch (Throwable e) {
                                    GameCore.logDebug("A_Ng2", e.getMessage());
                                }
                            }
                        }
                );
            }
            if (GameCore.gameTable.optionsDialog != null) {
                (new Handler(getMainLooper())).postDelayed(
                        new Runnable() {
                            public void run() {
                                try {
                                    GameCore.gameTable.optionsDialog.slide(false);
                                } catch (Throwable e) {
                                    GameCore.logDebug("A_Ng3", e.getMessage());
                                }
                            }
                        },
                        (int) (GameCore.animationDelay * 1.1D)
                );
            }
        }
        (new Handler(getMainLooper())).postDelayed(
                new Runnable() {
                    public void run() {
                        try {
                            // The outgoing table is idled before it is removed. If it has no
                            // parent it is not removed, and the assignment below replaces it
                            // either way.
                            if (GameCore.gameTable != null) {
                                GameCore.gameTable.onIdle();
                                ViewParent parent = GameCore.gameTable.getParent();
                                if (parent != null) {
                                    ((ViewGroup) parent).removeView(GameCore.gameTable);
                                    GameCore.gameTable = null;
                                }
                            }
                            GameCore.gameTable = newScreen;
                            // setContentView makes the new screen the whole content view,
                            // replacing whatever content was there before.
                            MainActivity.this.setContentView(GameCore.gameTable);
                            // loadGame runs only after the new view is attached, and it runs on
                            // the main thread.
                            GameCore.gameTable.loadGame(gameCode);
                        } catch (Throwable e) {
                            GameCore.logDebug("A_Ng4", e.getMessage());
                        }
                    }
                },
                (int) (GameCore.animationDelay * 2.2D)
        );
    }

    /**
     * Plays an add clip in the given voice, chosen by languageId. Male draws share addMaleIndex,
     * and female draws share addFemaleIndex, across all languages. Id 1 has five male and four
     * female clips, id 24 has five male and nine female, and other ids have two male and six
     * female.
     */
    public void playAddSound(boolean male) {
        int resId = 0;
        try {
            switch (LocalizedStrings.languageId) {
                case 1:
                    if (male) {
                        // maxRow must equal the number of cases below. A larger value can draw an
                        // index with no case, which leaves resId 0 and plays nothing; a smaller
                        // one means the last clips never play.
                        addMaleIndex = pickRandomIndex(addMaleIndex, 5);
                        switch (addMaleIndex) {
                            case 0:
                                resId = R.raw.add_ua_m_0;
                                break;
                            case 1:
                                resId = R.raw.add_ua_m_1;
                                break;
                            case 2:
                                resId = R.raw.add_ua_m_2;
                                break;
                            case 3:
                                resId = R.raw.add_ua_m_3;
                                break;
                            case 4:
                                resId = R.raw.add_ua_m_4;
                                break;
                            default:
                                break;
                        }
                    } else {
                        addFemaleIndex = pickRandomIndex(addFemaleIndex, 4);
                        switch (addFemaleIndex) {
                            case 0:
                                resId = R.raw.add_ua_w_0;
                                break;
                            case 1:
                                resId = R.raw.add_ua_w_1;
                                break;
                            case 2:
                                resId = R.raw.add_ua_w_2;
                                break;
                            case 3:
                                resId = R.raw.add_ua_w_3;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    if (male) {
                        addMaleIndex = pickRandomIndex(addMaleIndex, 5);
                        switch (addMaleIndex) {
                            case 0:
                                resId = R.raw.add_ru_m_0;
                                break;
                            case 1:
                                resId = R.raw.add_ru_m_1;
                                break;
                            case 2:
                                resId = R.raw.add_ru_m_2;
                                break;
                            case 3:
                                resId = R.raw.add_ru_m_3;
                                break;
                            case 4:
                                resId = R.raw.add_ru_m_4;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Id 24 has nine female add clips, so the 9 in the call matches cases
                        // 0..8.
                        addFemaleIndex = pickRandomIndex(addFemaleIndex, 9);
                        switch (addFemaleIndex) {
                            case 0:
                                resId = R.raw.add_ru_w_0;
                                break;
                            case 1:
                                resId = R.raw.add_ru_w_1;
                                break;
                            case 2:
                                resId = R.raw.add_ru_w_2;
                                break;
                            case 3:
                                resId = R.raw.add_ru_w_3;
                                break;
                            case 4:
                                resId = R.raw.add_ru_w_4;
                                break;
                            case 5:
                                resId = R.raw.add_ru_w_5;
                                break;
                            case 6:
                                resId = R.raw.add_ru_w_6;
                                break;
                            case 7:
                                resId = R.raw.add_ru_w_7;
                                break;
                            case 8:
                                resId = R.raw.add_ru_w_8;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (male) {
                        // With two clips, pickRandomIndex alternates, so male add clips for other
                        // ids go 0, 1, 0, 1.
                        addMaleIndex = pickRandomIndex(addMaleIndex, 2);
                        switch (addMaleIndex) {
                            case 0:
                                resId = R.raw.add_en_m_0;
                                break;
                            case 1:
                                resId = R.raw.add_en_m_1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        addFemaleIndex = pickRandomIndex(addFemaleIndex, 6);
                        switch (addFemaleIndex) {
                            case 0:
                                resId = R.raw.add_en_w_0;
                                break;
                            case 1:
                                resId = R.raw.add_en_w_1;
                                break;
                            case 2:
                                resId = R.raw.add_en_w_2;
                                break;
                            case 3:
                                resId = R.raw.add_en_w_3;
                                break;
                            case 4:
                                resId = R.raw.add_en_w_4;
                                break;
                            case 5:
                                resId = R.raw.add_en_w_5;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SA", e.getMessage());
        }
    }

    /**
     * Plays a transfer phrase, or in some draws a card phrase instead. The last index of several
     * lists delegates to playCardSound with the same voice and cardRank, then returns so that
     * playRawSound is not called a second time.
     */
    public void playTransferSound(boolean male, int cardRank) {
        try {
            int resId = 0;
            switch (LocalizedStrings.languageId) {
                case 1:
                    if (male) {
                        transferMaleIndex = pickRandomIndex(transferMaleIndex, 3);
                        switch (transferMaleIndex) {
                            case 0:
                                resId = R.raw.perevod_ua_m_0;
                                break;
                            case 1:
                                resId = R.raw.perevod_ua_m_1;
                                break;
                            case 2:
                                // Index 2 of 3 hands off to playCardSound, which draws from
                                // cardMaleIndex. About one male transfer in three names the card
                                // instead, and the no-repeat rule rules out two hand-offs in a
                                // row.
                                playCardSound(true, cardRank);
                                return;
                            default:
                                break;
                        }
                    } else {
                        transferFemaleIndex = pickRandomIndex(transferFemaleIndex, 5);
                        switch (transferFemaleIndex) {
                            case 0:
                                resId = R.raw.perevod_ua_w_0;
                                break;
                            case 1:
                                resId = R.raw.perevod_ua_w_1;
                                break;
                            case 2:
                                resId = R.raw.perevod_ua_w_2;
                                break;
                            case 3:
                                resId = R.raw.perevod_ua_w_3;
                                break;
                            case 4:
                                playCardSound(false, cardRank);
                                return;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    if (male) {
                        transferMaleIndex = pickRandomIndex(transferMaleIndex, 3);
                        switch (transferMaleIndex) {
                            case 0:
                                resId = R.raw.perevod_ru_m_0;
                                break;
                            case 1:
                                resId = R.raw.perevod_ru_m_1;
                                break;
                            case 2:
                                playCardSound(true, cardRank);
                                return;
                            default:
                                break;
                        }
                    } else {
                        // The id 24 female list has three transfer clips and delegates at index 3,
                        // the last of four.
                        transferFemaleIndex = pickRandomIndex(transferFemaleIndex, 4);
                        switch (transferFemaleIndex) {
                            case 0:
                                resId = R.raw.perevod_ru_w_0;
                                break;
                            case 1:
                                resId = R.raw.perevod_ru_w_1;
                                break;
                            case 2:
                                resId = R.raw.perevod_ru_w_2;
                                break;
                            case 3:
                                playCardSound(false, cardRank);
                                return;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (male) {
                        // Other ids have a single male transfer clip and never delegate for the
                        // male voice.
                        resId = R.raw.perevod_en_m_0;
                    } else {
                        transferFemaleIndex = pickRandomIndex(transferFemaleIndex, 4);
                        switch (transferFemaleIndex) {
                            case 0:
                                resId = R.raw.perevod_en_w_0;
                                break;
                            case 1:
                                resId = R.raw.perevod_en_w_1;
                                break;
                            case 2:
                                resId = R.raw.perevod_en_w_2;
                                break;
                            case 3:
                                // The female list for other ids delegates at index 3, as id 24
                                // does.
                                playCardSound(false, cardRank);
                                return;
                            default:
                                break;
                        }
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SP", e.getMessage());
        }
    }

    /**
     * Plays a go phrase using goIndex, with no voice split: three clips for id 1 and for other
     * ids, six for id 24. Unlike most play methods, it is package-private.
     */
    void playGoSound() {
        int resId = 0;
        try {
            switch (LocalizedStrings.languageId) {
                case 1:
                    goIndex = pickRandomIndex(goIndex, 3);
                    switch (goIndex) {
                        case 0:
                            resId = R.raw.hodi_ua_0;
                            break;
                        case 1:
                            resId = R.raw.hodi_ua_1;
                            break;
                        case 2:
                            resId = R.raw.hodi_ua_2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 24:
                    // goIndex carries over between languages. After a switch from id 24 to id 1, a
                    // stored 5 never matches, and the first draw is kept.
                    goIndex = pickRandomIndex(goIndex, 6);
                    switch (goIndex) {
                        case 0:
                            resId = R.raw.hodi_ru_0;
                            break;
                        case 1:
                            resId = R.raw.hodi_ru_1;
                            break;
                        case 2:
                            resId = R.raw.hodi_ru_2;
                            break;
                        case 3:
                            resId = R.raw.hodi_ru_3;
                            break;
                        case 4:
                            resId = R.raw.hodi_ru_4;
                            break;
                        case 5:
                            resId = R.raw.hodi_ru_5;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    goIndex = pickRandomIndex(goIndex, 3);
                    switch (goIndex) {
                        case 0:
                            resId = R.raw.hodi_en_0;
                            break;
                        case 1:
                            resId = R.raw.hodi_en_1;
                            break;
                        case 2:
                            resId = R.raw.hodi_en_2;
                            break;
                        default:
                            break;
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SHo", e.getMessage());
        }
    }

    /**
     * Plays a kiss clip. kiss__0 sits at index 0 of the id 1 and id 24 lists and is the only male
     * clip for other ids. The female list for other ids has seven clips and does not include
     * kiss__0.
     */
    public void playKissSound(boolean male) {
        int resId = 0;
        try {
            switch (LocalizedStrings.languageId) {
                case 1:
                    if (male) {
                        kissMaleIndex = pickRandomIndex(kissMaleIndex, 3);
                        switch (kissMaleIndex) {
                            case 0:
                                resId = R.raw.kiss__0;
                                break;
                            case 1:
                                resId = R.raw.kiss_ua_m_0;
                                break;
                            case 2:
                                resId = R.raw.kiss_ua_m_1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        kissFemaleIndex = pickRandomIndex(kissFemaleIndex, 4);
                        switch (kissFemaleIndex) {
                            case 0:
                                resId = R.raw.kiss__0;
                                break;
                            case 1:
                                resId = R.raw.kiss_ua_w_0;
                                break;
                            case 2:
                                resId = R.raw.kiss_ua_w_1;
                                break;
                            case 3:
                                resId = R.raw.kiss_ua_w_2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    if (male) {
                        kissMaleIndex = pickRandomIndex(kissMaleIndex, 4);
                        switch (kissMaleIndex) {
                            case 0:
                                resId = R.raw.kiss__0;
                                break;
                            case 1:
                                resId = R.raw.kiss_ru_m_0;
                                break;
                            case 2:
                                resId = R.raw.kiss_ru_m_1;
                                break;
                            case 3:
                                resId = R.raw.kiss_ru_m_2;
                                break;
                            default:
                                break;
                        }
                    } else {
                        kissFemaleIndex = pickRandomIndex(kissFemaleIndex, 6);
                        switch (kissFemaleIndex) {
                            case 0:
                                resId = R.raw.kiss__0;
                                break;
                            case 1:
                                resId = R.raw.kiss_ru_w_0;
                                break;
                            case 2:
                                resId = R.raw.kiss_ru_w_1;
                                break;
                            case 3:
                                resId = R.raw.kiss_ru_w_2;
                                break;
                            case 4:
                                resId = R.raw.kiss_ru_w_3;
                                break;
                            case 5:
                                resId = R.raw.kiss_ru_w_4;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (male) {
                        // A fixed clip bypasses pickRandomIndex, so kissMaleIndex is left as it
                        // was.
                        resId = R.raw.kiss__0;
                    } else {
                        kissFemaleIndex = pickRandomIndex(kissFemaleIndex, 7);
                        switch (kissFemaleIndex) {
                            case 0:
                                resId = R.raw.kiss_en_w_0;
                                break;
                            case 1:
                                resId = R.raw.kiss_en_w_1;
                                break;
                            case 2:
                                resId = R.raw.kiss_en_w_2;
                                break;
                            case 3:
                                resId = R.raw.kiss_en_w_3;
                                break;
                            case 4:
                                resId = R.raw.kiss_en_w_4;
                                break;
                            case 5:
                                resId = R.raw.kiss_en_w_5;
                                break;
                            case 6:
                                resId = R.raw.kiss_en_w_6;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SK", e.getMessage());
        }
    }

    /**
     * Plays a phrase for card rank 0..8 in the given voice. The rank picks the clip family (c6,
     * c7, c8, c9, c10, cv, cd, ck) and languageId picks the set. Several rank, language and voice
     * pairs have no clip and return silently, and rank 8 always does. All ranks share
     * cardMaleIndex and cardFemaleIndex.
     */
    public void playCardSound(boolean male, int cardRank) {
        try {
            int resId = 0;
            // A cardRank outside 0..8 falls to the default case with resId still 0, so
            // playRawSound fails inside its own catch and nothing plays.
            switch (cardRank) {
                case 0:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                            if (male) {
                                // One index serves every rank. After a draw of 1 for rank 0, the
                                // next card phrase of rank 1 with a two-clip list must draw 0.
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 2);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c6_ua_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c6_ua_m_1;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c6_ua_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c6_ua_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 24:
                            if (male) {
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 2);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c6_ru_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c6_ru_m_1;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 4);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c6_ru_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c6_ru_w_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c6_ru_w_2;
                                        break;
                                    case 3:
                                        resId = R.raw.c6_ru_w_3;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            if (male) {
                                resId = R.raw.c6_en_m_0;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c6_en_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c6_en_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                case 1:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                            if (male) {
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 2);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c7_ua_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c7_ua_m_1;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c7_ua_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c7_ua_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 24:
                            if (male) {
                                // For id 24, the male lists for ranks 1 to 4 have three clips,
                                // while rank 0 has two.
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 3);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c7_ru_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c7_ru_m_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c7_ru_m_2;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 4);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c7_ru_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c7_ru_w_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c7_ru_w_2;
                                        break;
                                    case 3:
                                        resId = R.raw.c7_ru_w_3;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            if (male) {
                                resId = R.raw.c7_en_m_0;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c7_en_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c7_en_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                            if (male) {
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 2);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c8_ua_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c8_ua_m_1;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c8_ua_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c8_ua_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 24:
                            if (male) {
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 3);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c8_ru_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c8_ru_m_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c8_ru_m_2;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 5);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c8_ru_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c8_ru_w_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c8_ru_w_2;
                                        break;
                                    case 3:
                                        resId = R.raw.c8_ru_w_3;
                                        break;
                                    case 4:
                                        resId = R.raw.c8_ru_w_4;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            if (male) {
                                resId = R.raw.c8_en_m_0;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c8_en_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c8_en_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                            if (male) {
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 2);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c9_ua_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c9_ua_m_1;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c9_ua_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c9_ua_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 24:
                            if (male) {
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 3);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c9_ru_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c9_ru_m_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c9_ru_m_2;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 4);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c9_ru_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c9_ru_w_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c9_ru_w_2;
                                        break;
                                    case 3:
                                        resId = R.raw.c9_ru_w_3;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            if (male) {
                                resId = R.raw.c9_en_m_0;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c9_en_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c9_en_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                case 4:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                            if (male) {
                                // Id 1 has a single male clip for rank 4, so no draw is made.
                                resId = R.raw.c10_ua_m_0;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c10_ua_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c10_ua_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 24:
                            if (male) {
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 3);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c10_ru_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c10_ru_m_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c10_ru_m_2;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 4);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.c10_ru_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c10_ru_w_1;
                                        break;
                                    case 2:
                                        resId = R.raw.c10_ru_w_2;
                                        break;
                                    case 3:
                                        resId = R.raw.c10_ru_w_3;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            if (male) {
                                // Rank 4 is the only rank where other ids have two male clips. The
                                // female voice has no clip here and returns without sound.
                                cardMaleIndex = pickRandomIndex(cardMaleIndex, 2);
                                switch (cardMaleIndex) {
                                    case 0:
                                        resId = R.raw.c10_en_m_0;
                                        break;
                                    case 1:
                                        resId = R.raw.c10_en_m_1;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                return;
                            }
                            break;
                    }
                    break;
                // Rank 5 has a clip only for the female voice of ids other than 1 and 24. Every
                // other case returns.
                case 5:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                        case 24:
                            return;
                        default:
                            if (male) {
                                return;
                            } else {
                                resId = R.raw.cv_en_w_0;
                            }
                            break;
                    }
                    break;
                // Rank 6 has only female clips. Ids 1 and 24 share the two cd_xx clips, and other
                // ids use cd_en.
                case 6:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                            if (male) {
                                return;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.cd_xx_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.cd_xx_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 24:
                            if (male) {
                                return;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.cd_xx_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.cd_xx_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            if (male) {
                                return;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.cd_en_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.cd_en_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                // Rank 7: id 24 has one fixed clip per voice, id 1 has two female clips, and other
                // ids have one female clip. The remaining male cases return.
                case 7:
                    switch (LocalizedStrings.languageId) {
                        case 1:
                            if (male) {
                                return;
                            } else {
                                cardFemaleIndex = pickRandomIndex(cardFemaleIndex, 2);
                                switch (cardFemaleIndex) {
                                    case 0:
                                        resId = R.raw.ck_ua_w_0;
                                        break;
                                    case 1:
                                        resId = R.raw.ck_ua_w_1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 24:
                            if (male) {
                                resId = R.raw.ck_ru_m_0;
                            } else {
                                resId = R.raw.ck_ru_w_0;
                            }
                            break;
                        default:
                            if (male) {
                                return;
                            } else {
                                resId = R.raw.ck_en_w_0;
                            }
                            break;
                    }
                    break;
                case 8:
                    // Rank 8 never plays anything and leaves both card indices unchanged.
                    return;
                default:
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SC", e.getMessage());
        }
    }

    /**
     * Plays a laugh clip. Each list starts with the shared laugh__m or laugh__w clips, and ids 1
     * and 24 add their own clips at the end. Male lists have 6, 7 and 6 entries and female lists
     * 13, 12 and 11, for id 1, id 24 and other ids.
     */
    void playLaughSound(boolean male) {
        int resId = 0;
        try {
            switch (LocalizedStrings.languageId) {
                case 1:
                    if (male) {
                        laughMaleIndex = pickRandomIndex(laughMaleIndex, 6);
                        switch (laughMaleIndex) {
                            case 0:
                                resId = R.raw.laugh__m_0;
                                break;
                            case 1:
                                resId = R.raw.laugh__m_1;
                                break;
                            case 2:
                                resId = R.raw.laugh__m_2;
                                break;
                            case 3:
                                resId = R.raw.laugh__m_3;
                                break;
                            case 4:
                                resId = R.raw.laugh__m_4;
                                break;
                            case 5:
                                resId = R.raw.laugh__m_5;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Indices 0..10 are the shared female laughs, and 11 and 12 are the _ua_
                        // ones.
                        laughFemaleIndex = pickRandomIndex(laughFemaleIndex, 13);
                        switch (laughFemaleIndex) {
                            case 0:
                                resId = R.raw.laugh__w_0;
                                break;
                            case 1:
                                resId = R.raw.laugh__w_1;
                                break;
                            case 2:
                                resId = R.raw.laugh__w_2;
                                break;
                            case 3:
                                resId = R.raw.laugh__w_3;
                                break;
                            case 4:
                                resId = R.raw.laugh__w_4;
                                break;
                            case 5:
                                resId = R.raw.laugh__w_5;
                                break;
                            case 6:
                                resId = R.raw.laugh__w_6;
                                break;
                            case 7:
                                resId = R.raw.laugh__w_7;
                                break;
                            case 8:
                                resId = R.raw.laugh__w_8;
                                break;
                            case 9:
                                resId = R.raw.laugh__w_9;
                                break;
                            case 10:
                                resId = R.raw.laugh__w_10;
                                break;
                            case 11:
                                resId = R.raw.laugh_ua_w_0;
                                break;
                            case 12:
                                resId = R.raw.laugh_ua_w_1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    if (male) {
                        laughMaleIndex = pickRandomIndex(laughMaleIndex, 7);
                        switch (laughMaleIndex) {
                            case 0:
                                resId = R.raw.laugh__m_0;
                                break;
                            case 1:
                                resId = R.raw.laugh__m_1;
                                break;
                            case 2:
                                resId = R.raw.laugh__m_2;
                                break;
                            case 3:
                                resId = R.raw.laugh__m_3;
                                break;
                            case 4:
                                resId = R.raw.laugh__m_4;
                                break;
                            case 5:
                                resId = R.raw.laugh__m_5;
                                break;
                            case 6:
                                resId = R.raw.laugh_ru_m_0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        laughFemaleIndex = pickRandomIndex(laughFemaleIndex, 12);
                        switch (laughFemaleIndex) {
                            case 0:
                                resId = R.raw.laugh__w_0;
                                break;
                            case 1:
                                resId = R.raw.laugh__w_1;
                                break;
                            case 2:
                                resId = R.raw.laugh__w_2;
                                break;
                            case 3:
                                resId = R.raw.laugh__w_3;
                                break;
                            case 4:
                                resId = R.raw.laugh__w_4;
                                break;
                            case 5:
                                resId = R.raw.laugh__w_5;
                                break;
                            case 6:
                                resId = R.raw.laugh__w_6;
                                break;
                            case 7:
                                resId = R.raw.laugh__w_7;
                                break;
                            case 8:
                                resId = R.raw.laugh__w_8;
                                break;
                            case 9:
                                resId = R.raw.laugh__w_9;
                                break;
                            case 10:
                                resId = R.raw.laugh__w_10;
                                break;
                            case 11:
                                resId = R.raw.laugh_ru_w_0;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (male) {
                        laughMaleIndex = pickRandomIndex(laughMaleIndex, 6);
                        switch (laughMaleIndex) {
                            case 0:
                                resId = R.raw.laugh__m_0;
                                break;
                            case 1:
                                resId = R.raw.laugh__m_1;
                                break;
                            case 2:
                                resId = R.raw.laugh__m_2;
                                break;
                            case 3:
                                resId = R.raw.laugh__m_3;
                                break;
                            case 4:
                                resId = R.raw.laugh__m_4;
                                break;
                            case 5:
                                resId = R.raw.laugh__m_5;
                                break;
                            default:
                                break;
                        }
                    } else {
                        laughFemaleIndex = pickRandomIndex(laughFemaleIndex, 11);
                        switch (laughFemaleIndex) {
                            case 0:
                                resId = R.raw.laugh__w_0;
                                break;
                            case 1:
                                resId = R.raw.laugh__w_1;
                                break;
                            case 2:
                                resId = R.raw.laugh__w_2;
                                break;
                            case 3:
                                resId = R.raw.laugh__w_3;
                                break;
                            case 4:
                                resId = R.raw.laugh__w_4;
                                break;
                            case 5:
                                resId = R.raw.laugh__w_5;
                                break;
                            case 6:
                                resId = R.raw.laugh__w_6;
                                break;
                            case 7:
                                resId = R.raw.laugh__w_7;
                                break;
                            case 8:
                                resId = R.raw.laugh__w_8;
                                break;
                            case 9:
                                resId = R.raw.laugh__w_9;
                                break;
                            case 10:
                                resId = R.raw.laugh__w_10;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SL", e.getMessage());
        }
    }

    /**
     * won true plays a won clip and false a lost clip; both draws use resultIndex. Only id 24
     * has its own clips here; id 1 uses the shared set like every other id.
     */
    void playResultSound(boolean won) {
        int resId = 0;
        try {
            if (won) {
                switch (LocalizedStrings.languageId) {
                    case 24:
                        // resultIndex is shared by won and lost draws. After a lost clip at index
                        // 2, the next won draw avoids won index 2, which is a different clip.
                        resultIndex = pickRandomIndex(resultIndex, 14);
                        switch (resultIndex) {
                            case 0:
                                resId = R.raw.won__0;
                                break;
                            case 1:
                                resId = R.raw.won__1;
                                break;
                            case 2:
                                resId = R.raw.won__2;
                                break;
                            case 3:
                                resId = R.raw.won__3;
                                break;
                            case 4:
                                resId = R.raw.won__4;
                                break;
                            case 5:
                                resId = R.raw.won_ru_0;
                                break;
                            case 6:
                                resId = R.raw.won_ru_1;
                                break;
                            case 7:
                                resId = R.raw.won_ru_2;
                                break;
                            case 8:
                                resId = R.raw.won_ru_3;
                                break;
                            case 9:
                                resId = R.raw.won_ru_4;
                                break;
                            case 10:
                                resId = R.raw.won_ru_5;
                                break;
                            case 11:
                                resId = R.raw.won_ru_6;
                                break;
                            case 12:
                                resId = R.raw.won_ru_7;
                                break;
                            case 13:
                                resId = R.raw.won_ru_8;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // Other ids draw only from the five shared won clips.
                        resultIndex = pickRandomIndex(resultIndex, 5);
                        switch (resultIndex) {
                            case 0:
                                resId = R.raw.won__0;
                                break;
                            case 1:
                                resId = R.raw.won__1;
                                break;
                            case 2:
                                resId = R.raw.won__2;
                                break;
                            case 3:
                                resId = R.raw.won__3;
                                break;
                            case 4:
                                resId = R.raw.won__4;
                                break;
                            default:
                                break;
                        }
                        break;
                }
            } else {
                switch (LocalizedStrings.languageId) {
                    case 24:
                        // The id 24 lost list holds the three shared clips, then three _ru_ clips.
                        resultIndex = pickRandomIndex(resultIndex, 6);
                        switch (resultIndex) {
                            case 0:
                                resId = R.raw.lost__0;
                                break;
                            case 1:
                                resId = R.raw.lost__1;
                                break;
                            case 2:
                                resId = R.raw.lost__2;
                                break;
                            case 3:
                                resId = R.raw.lost_ru_0;
                                break;
                            case 4:
                                resId = R.raw.lost_ru_1;
                                break;
                            case 5:
                                resId = R.raw.lost_ru_2;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        resultIndex = pickRandomIndex(resultIndex, 3);
                        switch (resultIndex) {
                            case 0:
                                resId = R.raw.lost__0;
                                break;
                            case 1:
                                resId = R.raw.lost__1;
                                break;
                            case 2:
                                resId = R.raw.lost__2;
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SLW", e.getMessage());
        }
    }

    /**
     * Plays a no phrase from the nema lists, with each voice using its own index. Ids other than 1
     * and 24 have no male clip.
     */
    public void playNoSound(boolean male) {
        int resId = 0;
        try {
            switch (LocalizedStrings.languageId) {
                case 1:
                    if (male) {
                        nemaMaleIndex = pickRandomIndex(nemaMaleIndex, 4);
                        switch (nemaMaleIndex) {
                            case 0:
                                resId = R.raw.nema_ua_m_0;
                                break;
                            case 1:
                                resId = R.raw.nema_ua_m_1;
                                break;
                            case 2:
                                resId = R.raw.nema_ua_m_2;
                                break;
                            case 3:
                                resId = R.raw.nema_ua_m_3;
                                break;
                            default:
                                break;
                        }
                    } else {
                        nemaFemaleIndex = pickRandomIndex(nemaFemaleIndex, 3);
                        switch (nemaFemaleIndex) {
                            case 0:
                                resId = R.raw.nema_ua_w_0;
                                break;
                            case 1:
                                resId = R.raw.nema_ua_w_1;
                                break;
                            case 2:
                                resId = R.raw.nema_ua_w_2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    if (male) {
                        nemaMaleIndex = pickRandomIndex(nemaMaleIndex, 3);
                        switch (nemaMaleIndex) {
                            case 0:
                                resId = R.raw.nema_ru_m_0;
                                break;
                            case 1:
                                resId = R.raw.nema_ru_m_1;
                                break;
                            case 2:
                                resId = R.raw.nema_ru_m_2;
                                break;
                            default:
                                break;
                        }
                    } else {
                        nemaFemaleIndex = pickRandomIndex(nemaFemaleIndex, 7);
                        switch (nemaFemaleIndex) {
                            case 0:
                                resId = R.raw.nema_ru_w_0;
                                break;
                            case 1:
                                resId = R.raw.nema_ru_w_1;
                                break;
                            case 2:
                                resId = R.raw.nema_ru_w_2;
                                break;
                            case 3:
                                resId = R.raw.nema_ru_w_3;
                                break;
                            case 4:
                                resId = R.raw.nema_ru_w_4;
                                break;
                            case 5:
                                resId = R.raw.nema_ru_w_5;
                                break;
                            case 6:
                                resId = R.raw.nema_ru_w_6;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (male) {
                        // The male voice for other ids returns before playRawSound, so
                        // nemaMaleIndex is not touched.
                        return;
                    } else {
                        nemaFemaleIndex = pickRandomIndex(nemaFemaleIndex, 3);
                        switch (nemaFemaleIndex) {
                            case 0:
                                resId = R.raw.nema_en_w_0;
                                break;
                            case 1:
                                resId = R.raw.nema_en_w_1;
                                break;
                            case 2:
                                resId = R.raw.nema_en_w_2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SN", e.getMessage());
        }
    }

    /**
     * Plays a defend phrase from the otboy lists, with each voice using its own index. Ids other
     * than 1 and 24 have two clips per voice, so their draws alternate.
     */
    void playDefendSound(boolean male) {
        int resId = 0;
        try {
            switch (LocalizedStrings.languageId) {
                case 1:
                    if (male) {
                        otboyMaleIndex = pickRandomIndex(otboyMaleIndex, 4);
                        switch (otboyMaleIndex) {
                            case 0:
                                resId = R.raw.otboy_ua_m_0;
                                break;
                            case 1:
                                resId = R.raw.otboy_ua_m_1;
                                break;
                            case 2:
                                resId = R.raw.otboy_ua_m_2;
                                break;
                            case 3:
                                resId = R.raw.otboy_ua_m_3;
                                break;
                            default:
                                break;
                        }
                    } else {
                        otboyFemaleIndex = pickRandomIndex(otboyFemaleIndex, 3);
                        switch (otboyFemaleIndex) {
                            case 0:
                                resId = R.raw.otboy_ua_w_0;
                                break;
                            case 1:
                                resId = R.raw.otboy_ua_w_1;
                                break;
                            case 2:
                                resId = R.raw.otboy_ua_w_2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    if (male) {
                        otboyMaleIndex = pickRandomIndex(otboyMaleIndex, 3);
                        switch (otboyMaleIndex) {
                            case 0:
                                resId = R.raw.otboy_ru_m_0;
                                break;
                            case 1:
                                resId = R.raw.otboy_ru_m_1;
                                break;
                            case 2:
                                resId = R.raw.otboy_ru_m_2;
                                break;
                            default:
                                break;
                        }
                    } else {
                        otboyFemaleIndex = pickRandomIndex(otboyFemaleIndex, 6);
                        switch (otboyFemaleIndex) {
                            case 0:
                                resId = R.raw.otboy_ru_w_0;
                                break;
                            case 1:
                                resId = R.raw.otboy_ru_w_1;
                                break;
                            case 2:
                                resId = R.raw.otboy_ru_w_2;
                                break;
                            case 3:
                                resId = R.raw.otboy_ru_w_3;
                                break;
                            case 4:
                                resId = R.raw.otboy_ru_w_4;
                                break;
                            case 5:
                                resId = R.raw.otboy_ru_w_5;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (male) {
                        otboyMaleIndex = pickRandomIndex(otboyMaleIndex, 2);
                        switch (otboyMaleIndex) {
                            case 0:
                                resId = R.raw.otboy_en_m_0;
                                break;
                            case 1:
                                resId = R.raw.otboy_en_m_1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        otboyFemaleIndex = pickRandomIndex(otboyFemaleIndex, 2);
                        switch (otboyFemaleIndex) {
                            case 0:
                                resId = R.raw.otboy_en_w_0;
                                break;
                            case 1:
                                resId = R.raw.otboy_en_w_1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_SO", e.getMessage());
        }
    }

    /**
     * Plays a take phrase. Male lists start with the three shared take__m clips and then add
     * language clips; female lists have no shared clips. List sizes, male then female, are 10 and
     * 10 for id 1, 16 and 13 for id 24, and 8 and 2 for other ids.
     */
    void playTakeSound(boolean male) {
        int resId = 0;
        try {
            switch (LocalizedStrings.languageId) {
                case 1:
                    if (male) {
                        takeMaleIndex = pickRandomIndex(takeMaleIndex, 10);
                        switch (takeMaleIndex) {
                            case 0:
                                resId = R.raw.take__m_0;
                                break;
                            case 1:
                                resId = R.raw.take__m_1;
                                break;
                            case 2:
                                resId = R.raw.take__m_2;
                                break;
                            case 3:
                                resId = R.raw.take_ua_m_0;
                                break;
                            case 4:
                                resId = R.raw.take_ua_m_1;
                                break;
                            case 5:
                                resId = R.raw.take_ua_m_2;
                                break;
                            case 6:
                                resId = R.raw.take_ua_m_3;
                                break;
                            case 7:
                                resId = R.raw.take_ua_m_4;
                                break;
                            case 8:
                                resId = R.raw.take_ua_m_5;
                                break;
                            case 9:
                                resId = R.raw.take_ua_m_6;
                                break;
                            default:
                                break;
                        }
                    } else {
                        takeFemaleIndex = pickRandomIndex(takeFemaleIndex, 10);
                        switch (takeFemaleIndex) {
                            case 0:
                                resId = R.raw.take_ua_w_0;
                                break;
                            case 1:
                                resId = R.raw.take_ua_w_1;
                                break;
                            case 2:
                                resId = R.raw.take_ua_w_2;
                                break;
                            case 3:
                                resId = R.raw.take_ua_w_3;
                                break;
                            case 4:
                                resId = R.raw.take_ua_w_4;
                                break;
                            case 5:
                                resId = R.raw.take_ua_w_5;
                                break;
                            case 6:
                                resId = R.raw.take_ua_w_6;
                                break;
                            case 7:
                                resId = R.raw.take_ua_w_7;
                                break;
                            case 8:
                                resId = R.raw.take_ua_w_8;
                                break;
                            case 9:
                                resId = R.raw.take_ua_w_9;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 24:
                    if (male) {
                        // The 16 in the call matches cases 0..15: three shared clips plus thirteen
                        // _ru_m clips.
                        takeMaleIndex = pickRandomIndex(takeMaleIndex, 16);
                        switch (takeMaleIndex) {
                            case 0:
                                resId = R.raw.take__m_0;
                                break;
                            case 1:
                                resId = R.raw.take__m_1;
                                break;
                            case 2:
                                resId = R.raw.take__m_2;
                                break;
                            case 3:
                                resId = R.raw.take_ru_m_0;
                                break;
                            case 4:
                                resId = R.raw.take_ru_m_1;
                                break;
                            case 5:
                                resId = R.raw.take_ru_m_2;
                                break;
                            case 6:
                                resId = R.raw.take_ru_m_3;
                                break;
                            case 7:
                                resId = R.raw.take_ru_m_4;
                                break;
                            case 8:
                                resId = R.raw.take_ru_m_5;
                                break;
                            case 9:
                                resId = R.raw.take_ru_m_6;
                                break;
                            case 10:
                                resId = R.raw.take_ru_m_7;
                                break;
                            case 11:
                                resId = R.raw.take_ru_m_8;
                                break;
                            case 12:
                                resId = R.raw.take_ru_m_9;
                                break;
                            case 13:
                                resId = R.raw.take_ru_m_10;
                                break;
                            case 14:
                                resId = R.raw.take_ru_m_11;
                                break;
                            case 15:
                                resId = R.raw.take_ru_m_12;
                                break;
                            default:
                                break;
                        }
                    } else {
                        takeFemaleIndex = pickRandomIndex(takeFemaleIndex, 13);
                        switch (takeFemaleIndex) {
                            case 0:
                                resId = R.raw.take_ru_w_0;
                                break;
                            case 1:
                                resId = R.raw.take_ru_w_1;
                                break;
                            case 2:
                                resId = R.raw.take_ru_w_2;
                                break;
                            case 3:
                                resId = R.raw.take_ru_w_3;
                                break;
                            case 4:
                                resId = R.raw.take_ru_w_4;
                                break;
                            case 5:
                                resId = R.raw.take_ru_w_5;
                                break;
                            case 6:
                                resId = R.raw.take_ru_w_6;
                                break;
                            case 7:
                                resId = R.raw.take_ru_w_7;
                                break;
                            case 8:
                                resId = R.raw.take_ru_w_8;
                                break;
                            case 9:
                                resId = R.raw.take_ru_w_9;
                                break;
                            case 10:
                                resId = R.raw.take_ru_w_10;
                                break;
                            case 11:
                                resId = R.raw.take_ru_w_11;
                                break;
                            case 12:
                                resId = R.raw.take_ru_w_12;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (male) {
                        takeMaleIndex = pickRandomIndex(takeMaleIndex, 8);
                        switch (takeMaleIndex) {
                            case 0:
                                resId = R.raw.take__m_0;
                                break;
                            case 1:
                                resId = R.raw.take__m_1;
                                break;
                            case 2:
                                resId = R.raw.take__m_2;
                                break;
                            case 3:
                                resId = R.raw.take_en_m_0;
                                break;
                            case 4:
                                resId = R.raw.take_en_m_1;
                                break;
                            case 5:
                                resId = R.raw.take_en_m_2;
                                break;
                            case 6:
                                resId = R.raw.take_en_m_3;
                                break;
                            case 7:
                                resId = R.raw.take_en_m_4;
                                break;
                            default:
                                break;
                        }
                    } else {
                        takeFemaleIndex = pickRandomIndex(takeFemaleIndex, 2);
                        switch (takeFemaleIndex) {
                            case 0:
                                resId = R.raw.take_en_w_0;
                                break;
                            case 1:
                                resId = R.raw.take_en_w_1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            playRawSound(resId);
        } catch (Throwable e) {
            GameCore.logDebug("A_Tk", e.getMessage());
        }
    }

    /**
     * Handles request code 160760 only. Any result other than 600 is ignored. On 600 the start
     * dialog is told it is done through FenleliaView.startListening; if startDialog is not a FenleliaView, the
     * cast throws and the exception is logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 160760) {
                if (resultCode != 600) {
                    return;
                }
                // Both null checks are needed because the table or its start dialog can be gone
                // when a result arrives; onStop, for one, clears startDialog.
                if ((GameCore.gameTable != null) &&
                        (GameCore.gameTable.startDialog != null)) {
                    ((FenleliaView) GameCore.gameTable.startDialog).startListening();
                }
            }
        } catch (Exception ex) {
            // A NullPointerException returns quietly. Any other exception, such as a
            // ClassCastException from the cast, is logged with toString so its class name is kept.
            if (ex instanceof NullPointerException) return;
            GameCore.logDebug("A_Re", ex.toString());
        } catch (Error er) {
            GameCore.logDebug("A_Rs", er.getMessage());
        }
    }

    /**
     * Back first lets the current table close its own dialogs; dismissTopDialog returning true
     * consumes the press. Otherwise a confirmation dialog asks before leaving, and its negative
     * button only dismisses the dialog.
     */
    public void onBackPressed() {
        // When the table has no dialog to close, the confirmation uses ico_chi for build type 1
        // and ico_pik for every other build type. Its title and its negative and positive labels
        // come from LocalizedStrings texts 48, 24 and 23.
        try {
            if ((GameCore.gameTable != null) &&
                    (GameCore.gameTable.dismissTopDialog())) {
                return;
            }
            (new AlertDialog.Builder(this))
                    .setIcon((GameCore.getBuildType() == 1) ? R.drawable.ico_chi : R.drawable.ico_pik)
                    .setTitle(LocalizedStrings.getText(48))
                    .setNegativeButton(LocalizedStrings.getText(24), null)
                    .setPositiveButton(LocalizedStrings.getText(23),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface innerDialog, int which) {
                                    try {
                                        // The table is marked paused before the goodbye clip is
                                        // chosen and the activity finishes.
                                        GameCore.gameTable.paused = true;
                                        MainActivity.this.playGoodbye();
                                        // MainActivity.super.onBackPressed runs Activity's own
                                        // Back handling from inside the anonymous listener,
                                        // bypassing this override and its dialog. finish is then
                                        // called as well.
                                        MainActivity.super.onBackPressed();
                                        MainActivity.this.finish();
                                    } catch (Throwable e) {
                                        GameCore.logDebug("A_Bp2", e.getMessage());
                                    }
                                }
                            }
                    )
                    .create().show();
        } catch (Throwable e) {
            GameCore.logDebug("A_Bp", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A GameTableView with zero sizes fills the window, marked busy, until the swap posted
            // by startInitThread replaces it.
            GameCore.gameTable = new GameTableView(this, 0, 0);
            GameCore.gameTable.busy = true;
            setContentView(GameCore.gameTable);

            // The player is created here from a blank clip; every later sound resets and reuses
            // it. A player left by an earlier instance of the activity is released first.
            // MediaPlayer.create returns null on failure, which leaves sound off for the whole
            // session.
            if (player != null) player.release();
            player = MediaPlayer.create(this, R.raw.blank);
            // Settings load before the startup thread runs, because its greeting, its screen swap
            // delay and the percentages it reports read languageId, animationDelay and the statistics.
            syncPreferences(false);
            // requestPermissions only starts the system request, so loadOrCreateId runs right
            // away, possibly before the user has answered.
            requestPermissions();
            loadOrCreateId();
            // The worker thread starts last, after settings are loaded, because it reports
            // playerName and the statistics and the posted code reads languageId.
            startInitThread();
        } catch (Throwable e) {
            GameCore.reportError("A_Cr", e.getMessage());
        }
    }

    /**
     * Idles the table and closes Bluetooth and sockets. connectionType is reset only in memory; the
     * value saved in onStop is what the next launch reads.
     */
    @Override
    public void onDestroy() {
        try {
            GameCore.connectionType = 0;
            GameCore.gameTable.onIdle();
            FenleliaView.disableBluetooth();
            GameCore.closeSockets(0);
            // runFinalization asks the runtime to run pending finalizers before the activity
            // finishes tearing down.
            System.runFinalization();
            super.onDestroy();
        } catch (Throwable e) {
            GameCore.logDebug("A_De", e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable e) {
            GameCore.logDebug("A_Pa", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // promoAllowed is set again on every resume.
            GameCore.promoAllowed = true;
        } catch (Throwable e) {
            GameCore.logDebug("A_Re", e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // localPreferences is an app-wide preference file, separate from the activity
            // preferences in syncPreferences. Here it holds only the first-run flag.
            final SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);
            // isFirstRun defaults to true, so the notice shows on every start until its button is
            // pressed.
            if (prefs.getBoolean("isFirstRun", true)) {
                (new AlertDialog.Builder(MainActivity.this))
                        .setTitle("Cookies").setMessage("We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. We also share such identifiers and other information from your device with our social media, advertising and analytics partners.").setNeutralButton("Close message", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Only the neutral button clears the flag. Closing the dialog any
                            // other way, such as with Back, leaves it true, and the notice returns
                            // on the next start.
                            prefs.edit().putBoolean("isFirstRun", false).apply();
                        } catch (Throwable e) {
                            GameCore.logDebug("A_St2", e.getMessage());
                        }
                    }
                }).show();
            }
            // Analytics activity reporting is paired: it starts here and stops in onStop.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Throwable e) {
            GameCore.logDebug("A_St", e.getMessage());
        }
    }

    /**
     * Settings and statistics are saved on every stop; no other lifecycle method saves them. The
     * start dialog is closed, detached from the table and dropped, so it is not kept across the
     * stop.
     */
    @Override
    protected void onStop() {
        try {
            // Saving comes first in the try, so settings are stored even if a later step fails.
            syncPreferences(true);
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
            // onClose runs before the dialog view is removed and the reference cleared. A start
            // dialog needed after the stop must be built anew.
            if (GameCore.gameTable.startDialog != null) {
                GameCore.gameTable.startDialog.onClose();
                GameCore.gameTable.removeView(GameCore.gameTable.startDialog);
                GameCore.gameTable.startDialog = null;
            }
            super.onStop();
        } catch (Throwable e) {
            GameCore.logDebug("A_Sp", e.getMessage());
        }
    }
}
