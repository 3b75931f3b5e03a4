package com.misavio.shareapps;

public class Application extends android.app.Application {
    static String firstTag;
    static String secondTag;
    static String thirdTag;
    static boolean isDebugMode;
    static boolean isReady ;

    @Override
    public void onCreate() {
        // Load the AsyncTask class early, on the main thread
        try {
            // Class.forName initialises AsyncTask here, on the main thread, before any task is
            // created.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}
        super.onCreate();
    }

}
