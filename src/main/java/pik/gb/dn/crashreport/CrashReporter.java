package pik.gb.dn.crashreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.URLEncoder;

import app.fenlelia.GameCore;

/**
 * собирательно-отсылательный штепсель
 * 
 */
public final class CrashReporter {

    // кэш имён *.trc файлов в каталоге DeviceInfo.filesDir
    private static String[] cachedTraceFiles = null;

    /**
     * отослать на сервер имя файла fileName вместе с содержимым информационной
     * строки infoString (зовется из потока отсыла)
     */
    private static void sendTrace(String fileName, String infoString) {
        try {
            // The file name without ".trc" goes as a1; the text has < and > removed and is
            // URL-encoded as UTF-8 for a2.
            GameCore.fetchPage("trace.aspx?a0=trace&a1="
                    + fileName.replace(".trc", "") + "&a2="
                    + URLEncoder.encode(
                            infoString.replace("<", "").replace(">", ""),
                            "utf-8"));
        } catch (Throwable e) {
            // Send errors are only logged, so the upload loop goes on and the file is still
            // deleted.
            GameCore.logDebug("EH_SR", e.getMessage());
        }
    }

    /**
     * возвращает список локальных trc файлов
     * 
     * @return список локальных trc файлов
     */
    private static String[] listTraceFiles() {
        try {
            // The listing is cached for the life of the process; later calls return the same array
            // even if files were added or removed since.
            if (cachedTraceFiles != null) {
                return cachedTraceFiles;
            }
            File f = new File(DeviceInfo.filesDir);
            f.mkdir();
            cachedTraceFiles = f.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".trc");
                }
            });
            return cachedTraceFiles;
        } catch (Throwable t) {
            GameCore.logDebug("EH_SFS", t.getMessage());
            // null means nothing could be listed; callers then do nothing.
            return null;
        }
    }

    /**
     * проверяет наличие ошибок после предыдущих запусков и, если сеть
     * доступна, отсылает их на сервер
     */
    private static void uploadPendingTraces() {
        try {

            // This loop runs at most once because of the break below; it works as a check that the
            // network is up.
            while (GameCore.isNetworkAvailable()) {

                String[] traceFiles = listTraceFiles();
                if (traceFiles == null) {
                    return;
                }
                for (int tfi = 0; tfi < traceFiles.length; tfi++) {
                    String filename = DeviceInfo.filesDir + "/"
                            + traceFiles[tfi];
                    File f = new File(filename);
                    if (f.exists()) {
                        boolean unknownSourceTaken = false; // признак уже взятой строки
                        // с Unknown Source
                        BufferedReader br = new BufferedReader(new FileReader(
                                filename));
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            // не делать огромных сообщений
                            if (sb.length() + line.length() > 500) {
                                sendTrace(traceFiles[tfi], sb.toString());
                                sb = new StringBuilder();
                                sb.append("\r\n");
                            }
                            // из строк с Unknown Source оставляем только первую
                            else if (line.indexOf("Unknown Source") > 0) {
                                if (!unknownSourceTaken) {
                                    sb.append("\r\n");
                                    sb.append(line);
                                    unknownSourceTaken = true;
                                }
                                continue; // все остальные выкидываем
                            } else {
                                sb.append("\r\n");
                            }
                            sb.append(line);
                        } // end while()

                        // отсылаем остаток, файл удаляем в любом случае
                        if (sb.length() > 0) {
                            sendTrace(traceFiles[tfi], sb.toString());
                        }
                        br.close();
                        try {
                            f.delete();
                        } catch (Throwable fd) {
                            // ну и пусть
                        }
                    } // end if exists
                } // end for tfi

                break; // не без этого
            } // end while network available
        }
        // а это на всякий случай, если все упадет, повынимать и удалить левое
        // дерьмо
        catch (Throwable t) {
            GameCore.logDebug("EH_SS", t.getMessage());
            t.printStackTrace(); // just report in logcat
            try {
                // After any failure, every listed trace file is deleted unsent, so the same files
                // are not tried again on the next start.
                String[] traceFiles = listTraceFiles();
                if (traceFiles != null) {
                    for (String filename : traceFiles) {
                        new File(DeviceInfo.filesDir + "/" + filename).delete();
                    }
                }
            } catch (Throwable t2) {
                // ну и ладно
                t2.printStackTrace(); // just report in logcat
            }
        }
    }

    /**
     * установить или перехватить ранее установленные Thread.getUncaughException
     * handler
     * 
     * @param context
     */
    public static void install(Context context) {

        try {
            if (context == null) {
                GameCore.logDebug("EH_R", "ctx");
                return;
            }

            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                GameCore.logDebug("EH_R", "pm");
                return;
            }

            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi == null) {
                    GameCore.logDebug("EH_R", "pi");
                    return;
                }
                // If reading package info fails, these fields keep their earlier values and
                // installation still goes on.
                DeviceInfo.versionName = pi.versionName;
                DeviceInfo.packageName = pi.packageName;
                DeviceInfo.filesDir = context.getFilesDir().toString();
                DeviceInfo.model = Build.MODEL;
                DeviceInfo.osRelease = Build.VERSION.RELEASE;
            } catch (Throwable e1) {
                GameCore.logDebug("EH_R1", e1.getMessage());
            }

            // инициализация завершена, приступаем к собственно установке гнезда

            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
                        try {
                            // Upload and handler setup start about 3 s after install; a crash in
                            // that window is not written to a file.
                            Thread.sleep(3000);
                        } catch (InterruptedException ie) {
                        }

                        // Files from earlier runs are sent before the handler is installed.
                        uploadPendingTraces(); // запостить ошибки

                        Thread.UncaughtExceptionHandler previousHandler = Thread
                                .getDefaultUncaughtExceptionHandler();
                        // The instanceof check stops a second install from chaining the handler
                        // onto itself.
                        if (!(previousHandler instanceof CrashTraceHandler)) {
                            Thread
                                    .setDefaultUncaughtExceptionHandler(new CrashTraceHandler(
                                            previousHandler));
                        }
                    } catch (Throwable ue) {
                        // просто отрапортовать в лог
                        GameCore.logDebug("EH_SSTr", ue.getMessage());
                    }
                }

            });

            // Network and file work run off the caller's thread.
            t.start(); // все сделать в параллельном потоке
        } catch (Throwable u) {
            // просто отрапортовать в лог
            GameCore.logDebug("EH_R2", u.getMessage());
        }
    }
}
