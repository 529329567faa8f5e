/*
 * Runs the app under Robolectric against a local game server, crashes a background thread, and
 * checks the trace file the app leaves behind. It then clears a static cache and starts a second
 * activity as if it were a new process, and waits for the upload. The default uncaught-exception
 * handler, the app's preferences and that cache are process-wide state shared between the two
 * starts.
 */
package pik.gb.dn.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import app.fenlelia.MainActivity;
import app.fenlelia.TestSupport;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A crash is written to a .trc file, and the next start uploads it to trace.aspx and deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrashReportTest {

    @Test
    public void crashIsWrittenToATraceFileAndUploadedAtTheNextStart() throws Exception {
        // Port 0 for both listeners; the HTTP port actually used is read back through httpPort()
        // below.
        GameServer server = TestSupport.startServer("--http-port", "0", "--lobby-port", "0");
        try {
            // Written before the activity is built, so the app finds this server address when it
            // starts.
            RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("G.server", "127.0.0.1:" + server.httpPort()).commit();
            // stands for the system's own handler, which CrashTraceHandler hands the crash on to
            List<Throwable> passedOn = new ArrayList<>();
            // Set before the activity starts, so CrashTraceHandler receives this lambda as the
            // handler it passes crashes on to.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Crashing before the app's handler is installed would bypass the trace file.
            TestSupport.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashTraceHandler);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("no card <36>");
            });
            crashing.start();
            // Joining lets the handler finish writing the file before the checks below.
            crashing.join();
            assertEquals("no card <36>", passedOn.get(0).getMessage());

            File[] traces = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".trc"));
            assertEquals(1, traces.length);
            String text = new String(Files.readAllBytes(traces[0].toPath()), "UTF-8");
            // Expects CRLF-separated header lines: device model and release, package and version,
            // then the exception line.
            assertTrue(text, text.startsWith(Build.MODEL + ", android " + Build.VERSION.RELEASE + "\r\n"
                + "app.fenlelia, v 1.0\r\njava.lang.IllegalStateException: no card <36>\r\n"));

            // The next start is a new process; CrashReporter keeps its listing of trace files for
            // the life of the process, so that listing is cleared here.
            Field cache = CrashReporter.class.getDeclaredField("cachedTraceFiles");
            cache.setAccessible(true);
            cache.set(null, null);
            Robolectric.buildActivity(MainActivity.class).setup();
            // The file name without its extension is the key the server stores the trace under.
            String name = traces[0].getName().replace(".trc", "");
            // Waits for both, since the upload and the deletion happen in the background.
            TestSupport.waitFor(() -> !traces[0].exists() && server.traces().containsKey(name));
            String sent = server.traces().get(name);
            // The uploaded text must carry the message without its angle brackets.
            assertTrue(sent, sent.contains("java.lang.IllegalStateException: no card 36"));
            assertTrue(sent, sent.contains("at pik.gb.dn.crashreport.CrashReportTest"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
