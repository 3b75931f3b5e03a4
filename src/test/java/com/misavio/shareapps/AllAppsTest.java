/*
 * Drives the app's launcher activity under Robolectric with three installed packages, two of them
 * launchable. Each test starts the activity, then types a search, taps a row and chooses a menu
 * item, or checks rows and presses share, and reads back the intents started, the toast text and
 * the files under APK_Backup. onlyHandled turns on activity checking so that fallbacks can be
 * tested, since otherwise every started intent is simply recorded.
 */
package com.misavio.shareapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {
    File atlasApk;
    File zooApk;

    /**
     * One external storage for every test, as on a device: FileProvider keeps the first path it
     * sees, where Robolectric would give each test its own.
     */
    static final File storage = new File("target/external-storage");

    @Before
    public void installApps() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
        // Removes backups left by earlier tests, since the storage directory is shared and a stale
        // copy would pass the content checks; listFiles gives null while the directory does not
        // yet exist.
        File[] copies = new File(storage, "APK_Backup").listFiles();
        for (File copy : copies == null ? new File[0] : copies) {
            copy.delete();
        }
        zooApk = Apps.install("org.example.zoo", "Zoo", true, 1500);
        // Installed without a launcher activity, so it should appear in no listed rows.
        Apps.install("org.example.hidden", "Hidden", false, 100);
        atlasApk = Apps.install("org.example.atlas", "Atlas", true, 3000);
    }

    static File backup(String name) {
        // Backups are named after the app's label, not its package name.
        return new File(Environment.getExternalStorageDirectory(), "APK_Backup/" + name + ".apk");
    }

    static Intent nextStarted(Activity activity) {
        // Returns and consumes the next recorded intent, or null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Makes startActivity throw, as a device does, for each intent but the one given. */
    static void onlyHandled(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Any package and class name serve: the resolve info just gives the intent something to
        // resolve to.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "org.example.handler";
        handler.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    @Test
    public void startListsTheLaunchableAppsInLabelOrder() throws Exception {
        Activity activity = Apps.start();

        // Only launchable packages appear, sorted by label: the app itself through its manifest
        // launcher and the two test apps, while Hidden is absent.
        assertEquals(Arrays.asList("Atlas", "Share Apps", "Zoo"), Apps.rows(activity));
        // Whatever dialog was last shown during start must have been dismissed by the time loading
        // is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchKeepsTheAppsWhoseNameContainsTheTextIgnoringCase() throws Exception {
        Activity activity = Apps.start();
        EditText search = activity.findViewById(R.id.etSearch);

        // Upper-case text with a space still matches Share Apps, so matching ignores case and
        // takes the text as one substring.
        search.setText("SHARE A");
        assertEquals(Collections.singletonList("Share Apps"), Apps.rows(activity));
        search.setText("");
        assertEquals(Arrays.asList("Atlas", "Share Apps", "Zoo"), Apps.rows(activity));
        // Every package name contains example but no label does, so the empty result shows that
        // only names are searched.
        search.setText("example");
        assertEquals(Collections.emptyList(), Apps.rows(activity));
    }

    @Test
    public void tappedRowOpensTheMenuAndOpenStartsThatApp() throws Exception {
        Activity activity = Apps.start();
        AlertDialog menu = Apps.tap(activity, "Zoo");

        assertEquals("Context Menu", shadowOf(menu).getTitle().toString());
        ListView items = menu.getListView();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
        }
        // The menu lists six actions in this fixed order; choose finds them by title.
        assertEquals(Arrays.asList("Share", "Open", "Backup", "Uninstall", "Move to SDcard", "Search In Google Play"), titles);

        Apps.choose(menu, "Open");
        Intent open = nextStarted(activity);
        // Open launches the package's main entry: an ACTION_MAIN intent whose component is in
        // org.example.zoo.
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertEquals("org.example.zoo", open.getComponent().getPackageName());
    }

    @Test
    public void backupCopiesTheApkAndGoesOnWhenItIsMissing() throws Exception {
        Activity activity = Apps.start();

        Apps.choose(Apps.tap(activity, "Atlas"), "Backup");
        // Backup writes the APK's exact bytes to APK_Backup/Atlas.apk.
        assertArrayEquals(Files.readAllBytes(atlasApk.toPath()), Files.readAllBytes(backup("Atlas").toPath()));

        zooApk.delete();
        Apps.choose(Apps.tap(activity, "Zoo"), "Backup");
        // length() is 0 both for an empty file and for a missing one, so this checks only that no
        // bytes were copied; the activity must also still not be finishing after the failed copy.
        assertEquals(0, backup("Zoo").length());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsTheCopyThroughTheFileProvider() throws Exception {
        Activity activity = Apps.start();

        Apps.choose(Apps.tap(activity, "Atlas"), "Share");

        Intent send = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Share Apps", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text pairs the label with the store's details URL for the package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Atlas: http://play.google.com/store/apps/details?id=org.example.atlas"));
        // Sharing one app also writes its backup, which the provider URI names by the apk_backup
        // path and the file name Atlas.apk.
        assertEquals(Uri.parse("content://com.misavio.shareapps.provider/apk_backup/Atlas.apk"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(atlasApk.toPath()), Files.readAllBytes(backup("Atlas").toPath()));
    }

    @Test
    public void uninstallAsksToDeleteThePackage() throws Exception {
        Activity activity = Apps.start();

        Apps.choose(Apps.tap(activity, "Zoo"), "Uninstall");

        Intent delete = nextStarted(activity);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Uninstall sends ACTION_DELETE with a package: URI naming the tapped app.
        assertEquals(Uri.parse("package:org.example.zoo"), delete.getData());
    }

    @Test
    public void moveOpensTheAppDetails() throws Exception {
        Activity activity = Apps.start();

        Apps.choose(Apps.tap(activity, "Zoo"), "Move to SDcard");

        Intent details = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Move to SDcard opens the app's details screen with the same package: URI.
        assertEquals(Uri.parse("package:org.example.zoo"), details.getData());
    }

    @Test
    public void moveFallsBackToAllAppsWhereTheDetailsCantStart() throws Exception {
        Activity activity = Apps.start();
        Intent all = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        all.addCategory(Intent.CATEGORY_DEFAULT);
        // From here on only the all-apps settings intent resolves, so starting the details screen
        // throws and the app falls back to it.
        onlyHandled(all);

        Apps.choose(Apps.tap(activity, "Zoo"), "Move to SDcard");

        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, nextStarted(activity).getAction());
        assertEquals("Exception occured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeSearchViewsTheMarketPageOrElseTheWebPage() throws Exception {
        Activity activity = Apps.start();

        Apps.choose(Apps.tap(activity, "Zoo"), "Search In Google Play");
        // Activity checking is still off here, so the market: URI is simply recorded as started.
        assertEquals(Uri.parse("market://details?id=org.example.zoo"), nextStarted(activity).getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=org.example.zoo");
        // Now the market: intent throws and only the web details URL resolves, which the app
        // starts instead.
        onlyHandled(new Intent(Intent.ACTION_VIEW, web));
        Apps.choose(Apps.tap(activity, "Zoo"), "Search In Google Play");
        assertEquals(web, nextStarted(activity).getData());
    }

    @Test
    public void shareButtonSendsTheCheckedApps() throws Exception {
        Activity activity = Apps.start();
        activity.findViewById(R.id.share).performClick();
        // With no row checked, pressing share starts nothing.
        assertNull(nextStarted(activity));

        ListView list = activity.findViewById(R.id.GridView01);
        // Children 0 and 2 are Atlas and Zoo, given the label order checked above.
        list.getChildAt(0).findViewById(R.id.cb1).performClick();
        list.getChildAt(2).findViewById(R.id.cb1).performClick();
        activity.findViewById(R.id.share).performClick();
        // Lets work that the share button posted to the main looper finish before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("Share Apps", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Streams follow the row order of the checked apps, one provider URI per backup.
        assertEquals(Arrays.asList(Uri.parse("content://com.misavio.shareapps.provider/apk_backup/Atlas.apk"),
                Uri.parse("content://com.misavio.shareapps.provider/apk_backup/Zoo.apk")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Zoo: http://play.google.com/store/apps/details?id=org.example.zoo"));
        assertArrayEquals(Files.readAllBytes(atlasApk.toPath()), Files.readAllBytes(backup("Atlas").toPath()));
        assertArrayEquals(Files.readAllBytes(zooApk.toPath()), Files.readAllBytes(backup("Zoo").toPath()));
    }
}
