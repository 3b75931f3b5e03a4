/*
 * Stands in for the device in the app's tests. install writes a dummy APK and registers its
 * package, start launches the manifest's launcher activity with AsyncTask work run inline, and
 * tap, choose and rows act on the list and the row menu. Each idles the main looper so that posted
 * work is done before the test reads results.
 */
package com.misavio.shareapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The host's part: installs apps into Robolectric's package manager and reads the list. */
class Apps {
    /** Installs an app whose APK on disk holds size bytes; launchable ones get a launcher activity. */
    static File install(String packageName, String label, boolean launchable, int size) throws IOException {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            for (int i = 0; i < size; i++) {
                // write(int) keeps only the low 8 bits: for org.example.zoo, 15 characters long,
                // byte 0 is 15, byte 1 is 46 and byte 8 is 263 mod 256, which is 7.
                out.write(i * 31 + packageName.length());
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so this is the name the list shows
        // and the search matches.
        info.applicationInfo.nonLocalizedLabel = label;
        // The app reads this path when it backs up or shares the APK, as the byte comparisons in
        // AllAppsTest show.
        info.applicationInfo.sourceDir = apk.getPath();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            // The ACTION_MAIN and CATEGORY_LAUNCHER filter lets a launcher query find the app;
            // without it the package is installed but unlisted.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        return apk;
    }

    /** Starts the manifest's launcher activity as a launcher does and lets the loading task finish. */
    static Activity start() throws ClassNotFoundException {
        // Runs each AsyncTask's background work on the calling thread as soon as it is executed,
        // so loading is done within setup and the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Returns null if the manifest declares no launcher activity, in which case the next line
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = org.robolectric.Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row that shows the app name, as a user does: it opens the row's menu. */
    static AlertDialog tap(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.GridView01);
        // Only rows the ListView has laid out are children, so a name scrolled off screen ends in
        // the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.appname)).getText().toString().equals(name)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Chooses the item of the open menu whose title is given. */
    static void choose(AlertDialog menu, String title) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks item i, passing i as both position and id and no view.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The app names of the rows that the list shows. */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.GridView01);
        // Idling first lets a pending filter or adapter change reach the rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.appname)).getText().toString());
        }
        return rows;
    }
}
