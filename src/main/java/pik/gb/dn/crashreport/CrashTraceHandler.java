package pik.gb.dn.crashreport;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * класс-гнездо для отлова исключения и записи его в файл
 * 
 */

final class CrashTraceHandler implements Thread.UncaughtExceptionHandler {

    // предыдущее гнездо, если таких несколько в цепочке
    private final Thread.UncaughtExceptionHandler next;

    /**
     * ctor
     */
    public CrashTraceHandler(Thread.UncaughtExceptionHandler next) {
        // next is the default handler that was in place before this one; every crash is passed on
        // to it after the trace file is written.
        this.next = next;
    }

    /**
     * вызывается при неперехваченном исключении в одном из потоков приложения
     * 
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang
     *      .Thread, java.lang.Throwable)
     */
    public void uncaughtException(Thread t, Throwable ex) {
        // get stack trace
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The stack trace is rendered to a string first, so it is ready before any file is opened.
        ex.printStackTrace(pw);

        // write stack trace to file
        try {
            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH) + 1;
            int date = c.get(Calendar.DATE);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            // Each field is padded to two digits, so the name is MMDDHHmmss (24-hour); month 3, day 7,
            // hour 9, minute 5, second 2 give "0307090502.trc".
            String timeStamp = (month < 10 ? "0" : "") + Integer.toString(month)
                    + (date < 10 ? "0" : "") + Integer.toString(date)
                    + (hour < 10 ? "0" : "") + Integer.toString(hour)
                    + (minute < 10 ? "0" : "") + Integer.toString(minute)
                    + (second < 10 ? "0" : "") + Integer.toString(second);
            BufferedWriter writer = new BufferedWriter(new FileWriter(
                    DeviceInfo.filesDir + "/" + timeStamp + ".trc"));
            writer.write(DeviceInfo.model + ", android " + DeviceInfo.osRelease
                    + "\r\n");
            writer.write(DeviceInfo.packageName + ", v " + DeviceInfo.versionName
                    + "\r\n");
            // Trace lines are switched to CRLF to match the two header lines.
            writer.write(sw.toString().replace("\n", "\r\n"));
            writer.flush();
            writer.close();
        } catch (Throwable e) {
            // A failure to write the file is only logged, so the crash still reaches next below.
            e.printStackTrace(); // just report in logcat
        }

        // bubble up ...
        next.uncaughtException(t, ex);
    }

} // end of class CrashTraceHandler
