package pik.gb.dn.crashreport;

/**
 * сведения об устройстве и приложении для заголовка trc файла
 * 
 */
final class DeviceInfo {

    // каталог для *.trc файлов (context.getFilesDir())
    public static String filesDir;

    // модель устройства (Build.MODEL)
    public static String model;

    // версия android (Build.VERSION.RELEASE)
    public static String osRelease;

    // имя пакета приложения
    public static String packageName;

    // версия приложения (versionName из PackageInfo)
    public static String versionName;

    // All fields are set once by CrashReporter.install and read by CrashTraceHandler for the
    // two header lines of a trace file.
    private DeviceInfo() {
    }
}
