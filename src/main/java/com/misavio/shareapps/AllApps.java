/*
 * Lists the installed apps that have a launch intent, sorted by display name, and lets the user
 * search them, check rows and act on them. A background task collects ApplicationInfo entries into
 * mAppData. On the main thread, loadAppData turns them into parallel name, package, path and icon
 * arrays, which become AppItem rows for AppAdapter. The adapter keeps an unfiltered snapshot next
 * to the list it filters in place, and checkedStates is indexed by that snapshot. A row tap
 * records the app in the selected fields and opens the context menu, whose actions read those
 * fields; the Share button instead copies every checked APK and sends them together.
 */
package com.misavio.shareapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AllApps extends AppCompatActivity {
    static Boolean isFirstLaunch = false;
    static String appNameKey = "appname";
    static String appImageKey = "appimage";
    static String appPackageKey = "apppackage";
    static String appIconKey = "appimage";
    static boolean exitPending = false;
    EditText searchBox;
    /**
     * Once the adapter is built, this is the same list object as displayedItems. filterItems
     * clears and refills it, so it holds only the rows shown at the moment.
     */
    List<AppItem> appItems = null;
    ArrayList<AppItem> displayedItems=new ArrayList<AppItem>();

    private PackageManager mPM = null;
    Drawable[] appIcons;

    /**
     * One flag per row, filled with false by the adapter constructor and indexed by the row's
     * position in the unfiltered list, so a search does not move a flag to another app.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<>();

    /**
     * Parallel arrays filled by loadAppData. Entry i of each one describes mAppData.get(i), so
     * they share mAppData's sorted order and size.
     */
    String appNames[];
    String packageNames[];
    String apkPaths[];
    SharedPreferences preferences;
    Button button;
    ListView mAppList;

    /**
     * Set together by a row tap in getView and read by the context-menu actions, so they describe
     * the row tapped last.
     */
    String selectedAppName;
    String selectedPackageName;
    String selectedApkPath;
    String shareText;
    /**
     * Launchable apps sorted by display name. The background task writes this list, and the main
     * thread reads it in onPostExecute.
     */
    private List<ApplicationInfo> mAppData = null;
    int pos;
    AppAdapter appAdapter;
    Context context;
    Activity activity;

    //facebook Ad
    AdView adView;

    int temp = 0;
    int total = 0;
    ArrayList<Integer> selpos=new ArrayList<Integer>();
    ProgressDialog pd;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {

            // Keeps the keyboard hidden when the screen opens, even though the search box is on
            // it.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#53ab3a")));

            try {
                // The banner is added to the fb_adv layout and pinned to its bottom. Any failure
                // here is only printed, so the rest of onCreate still runs.
                adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                RelativeLayout relativeLayout = findViewById(R.id.fb_adv);
                RelativeLayout.LayoutParams adParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                relativeLayout.addView(adView, adParams);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                // Request an ad
                adView.loadAd();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The inner listeners and the adapter use these to show toasts and to open the context
            // menu.
            context = this;
            activity = this;
            button = findViewById(R.id.share);
            searchBox = findViewById(R.id.etSearch);


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Shares the copies of the checked rows' APKs, as the menu's Share does
                        // for one app.
                        selpos.clear();
                        // checkedStates is indexed like allItems, the unfiltered list, so checked
                        // apps hidden by the current search are shared too. Example: flags false,
                        // true, true give selpos 1 and 2. Before the task has built the adapter,
                        // appAdapter is null and the catch below shows the toast.
                        for (int i = 0; i < appAdapter.allItems.size(); i++) {
                            if (checkedStates.get(i)) {
                                selpos.add(i);
                            }
                        }
                        // With nothing checked, the tap does nothing.
                        if (selpos.isEmpty()) {
                            return;
                        }
                        shareText = "";
                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        // Each checked app is copied first. If any copy throws, no intent is sent
                        // and the toast appears instead. The FileProvider URI, under the package
                        // name plus .provider, is what the receiving app is given to read each
                        // copy.
                        for (int position : selpos) {
                            AppItem appItem = appAdapter.allItems.get(position);
                            File copy = backupApk(appItem.getApkPath(), appItem.getAppName());
                            shareText = shareText + "\n" + "\n" + appItem.getAppName() + ": http://play.google.com/store/apps/details?id=" + appItem.getPackageName();
                            uris.add(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", copy));
                        }
                        Intent shareintent = new Intent();
                        shareText = shareText + "\n\n\nSent Via ---> Share Apps Download : http://play.google.com/store/apps/details?id=com.example.shareapps";
                        shareintent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareintent.putExtra(Intent.EXTRA_SUBJECT, "Share Apps");
                        shareintent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareintent.setType("*/*");
                        shareintent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        startActivity(shareintent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Exception occured.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            mPM = getPackageManager();
            mAppList = findViewById(R.id.GridView01);

            // The list stays empty until this task finishes. It scans packages off the main thread
            // and builds the adapter in onPostExecute.
            new LoadAppsTask().execute();

        } catch (Exception e) {

        }

        try {
            // Every edit refilters the list. Exceptions, such as appAdapter still being null while
            // apps load, are swallowed here.
            searchBox.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    try {
                        String text = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                        appAdapter.filterItems(text);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Keeps only packages for which the package manager returns a launch intent, then sorts them
     * with DisplayNameComparator by their loaded labels. appLabels receives labels in scan order,
     * before the sort, so its order need not match the returned list.
     */
    private List<ApplicationInfo> filterLaunchable(List<ApplicationInfo> installed) {
        List<ApplicationInfo> updated = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo info : installed) {
            // A failure for one package is printed and that package is skipped, so one bad entry
            // does not abort the scan.
            try {
                if (mPM.getLaunchIntentForPackage(info.packageName) != null) {
                    updated.add(info);
                    appLabels.add(info.loadLabel(mPM).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(updated, new ApplicationInfo.DisplayNameComparator(mPM));
        return updated;
    }

    /**
     * Copies the APK at apkPath to APK_Backup/<appName>.apk under external storage, as the menu's
     * Backup does, and returns the copy.
     */
    File backupApk(String apkPath, String appName) throws IOException {
        // mkdirs does nothing harmful when the directory already exists. Two apps with the same
        // name map to the same file, and FileOutputStream truncates it, so the later copy replaces
        // the earlier one.
        File destination = new File(Environment.getExternalStorageDirectory().toString() + "/APK_Backup");
        destination.mkdirs();
        destination = new File(destination.getPath() + "/" + appName + ".apk");
        try (InputStream in = new FileInputStream(apkPath);
             OutputStream out = new FileOutputStream(destination)) {
            // Copies in 1024-byte chunks until read returns -1 at end of file. Try-with-resources
            // closes both streams even when a read or write throws, and the exception reaches the
            // caller.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        return destination;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // All six items share the clicked view's id, so onContextItemSelected tells them apart
        // only by title.
        menu.setHeaderTitle("Context Menu");
        menu.add(0, v.getId(), 0, "Share");
        menu.add(0, v.getId(), 0, "Open");
        menu.add(0, v.getId(), 0, "Backup");
        menu.add(0, v.getId(), 0, "Uninstall");
        menu.add(0, v.getId(), 0, "Move to SDcard");
        menu.add(0, v.getId(), 0, "Search In Google Play");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info is read only by the log lines of Backup and Share.
        ApplicationInfo info = mAppData.get(pos);

        // Each branch matches a title added in onCreateContextMenu. Handled items return true;
        // anything else returns false, so the default handling runs.
        if (item.getTitle() == "Open") {

            try {
                // selectedPackageName is set from getPackageName() of the clicked item in getView.
                Intent launchIntent = mPM.getLaunchIntentForPackage(selectedPackageName);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            } catch (ActivityNotFoundException e) {

            } catch (Exception e) {

            }
            return true;

        } else if (item.getTitle() == "Uninstall") {

            try {
                // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt
                // for that package.
                Uri packageUri = Uri.parse("package:" + selectedPackageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
            } catch (Exception e) {

            }
            return true;
        } else if (item.getTitle() == "Search In Google Play") {

            Intent storeIntent;
            try {
                // The market scheme opens a store app. When no activity handles it, the
                // ActivityNotFoundException is caught and the same listing opens over the web
                // instead.
                storeIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + selectedPackageName));

                startActivity(storeIntent);
            } catch (android.content.ActivityNotFoundException anfe) {
                storeIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + selectedPackageName));

                startActivity(storeIntent);
            }
            return true;

        } else if (item.getTitle() == "Backup") {

            try {
                // Makes the same copy as backupApk, but calls createNewFile first. Failures are
                // printed, rethrown, and turned into a toast by the outer catch.
                File source = new File(selectedApkPath);

                Log.v("file--", " " + source.getName() + "----" + info.loadLabel(getPackageManager()));


                File destination;
                try {


                    String file_name;
                    file_name = selectedAppName;
                    Log.d("file_name--", " " + file_name);
                    // The copy goes to APK_Backup under external storage, named after
                    // selectedAppName. That field is set from getAppName() of the clicked
                    // item.
                    destination = new File(Environment.getExternalStorageDirectory().toString() + "/APK_Backup");
                    destination.mkdirs();
                    destination = new File(destination.getPath() + "/" + file_name + ".apk");
                    destination.createNewFile();

                    try (InputStream in = new FileInputStream(source);
                         OutputStream out = new FileOutputStream(destination)) {
                        byte[] buf = new byte[1024];
                        int len1;
                        while ((len1 = in.read(buf)) > 0) {
                            out.write(buf, 0, len1);
                        }
                    }
                    System.out.println("File copied.");

                } catch (FileNotFoundException ex) {
                    System.out.println(ex.getMessage() + " in the specified directory.");
                    throw ex;
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    throw e;
                }
            } catch (Exception e) {
                Toast.makeText(context, "Exception occured.", Toast.LENGTH_LONG).show();
            }

            return true;

        } else if (item.getTitle() == "Move to SDcard") {

            // API 9 and later have a details screen that takes a package URI. Older versions start
            // the settings app's InstalledAppDetails directly, passing the package under pkg on
            // API 8 and under the longer key otherwise.
            int osVersion = Build.VERSION.SDK_INT;

            try {
                Intent settingsIntent = new Intent();
                if (osVersion >= Build.VERSION_CODES.GINGERBREAD) {
                    settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingsIntent.setData(Uri.parse("package:" + selectedPackageName));
                } else {
                    String packageNameExtra;
                    if (osVersion == Build.VERSION_CODES.FROYO) {
                        packageNameExtra = "pkg";
                    } else {
                        packageNameExtra = "com.android.settings.ApplicationPkgName";
                    }

                    settingsIntent.setAction(Intent.ACTION_VIEW);
                    settingsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    settingsIntent.putExtra(packageNameExtra, selectedPackageName);
                }

                // Start the specific application info activity
                startActivity(settingsIntent);
            } catch (Exception e) {

                // If the details screen cannot be started, a toast is shown and the general
                // manage-applications list opens instead.
                Toast.makeText(context, "Exception occured", Toast.LENGTH_LONG).show();
                Intent manageIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                manageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(manageIntent);
            }

            return true;

        } else if (item.getTitle() == "Share") {

            File source;
            // file_name is declared outside the try so that the share step below can rebuild the
            // copy's path from it.
            String file_name = null;

            try {
                source = new File(selectedApkPath);
                Log.v("file--", " " + source.getName() + "----" + info.loadLabel(getPackageManager()));

                File destination;
                try {

                    file_name = selectedAppName;
                    Log.d("file_name--", " " + file_name);
                    destination = new File(Environment.getExternalStorageDirectory().toString() + "/APK_Backup");
                    destination.mkdirs();
                    destination = new File(destination.getPath() + "/" + file_name + ".apk");
                    destination.createNewFile();

                    try (InputStream in = new FileInputStream(source);
                         OutputStream out = new FileOutputStream(destination)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    System.out.println("File copied.");

                } catch (FileNotFoundException ex) {
                    System.out.println(ex.getMessage() + " in the specified directory.");
                    throw ex;
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    throw e;
                }
            } catch (Exception e) {
                // Any copy failure ends the action here with a toast, so no share intent is sent
                // without a fresh copy.
                try {
                    Toast.makeText(context, "Exception occured.", Toast.LENGTH_LONG).show();
                } catch (Exception toastError) {
                    return true;
                }
                return true;
            }

            // Reached only when the copy above succeeded.
            try {
                shareText = "";
                String apkPath = selectedApkPath;
                // The message is two blank lines, then the app name with its store link; a footer
                // line is appended below.
                shareText = shareText + "\n" + "\n" + selectedAppName + ": http://play.google.com/store/apps/details?id=" + selectedPackageName;
                if (apkPath != null) {

                    Intent shareintent = new Intent();
                    shareText = shareText + "\n\n\nSent Via ---> Share Apps Download : http://play.google.com/store/apps/details?id=com.example.shareapps";
                    shareintent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareintent.putExtra(Intent.EXTRA_SUBJECT, "Share Apps");
                    shareintent.setAction(Intent.ACTION_SEND);
                    shareintent.setType("*/*");
                    // The path is rebuilt from file_name and matches the destination written
                    // above, so the stream refers to the copy just made.
                    shareintent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory().toString() + "/APK_Backup/" + file_name + ".apk")));
                    startActivity(shareintent);
                }
            } catch (Exception e) {

            }

            return true;
        } else {
            return false;
        }
    }

    //Classse for maintaining list items
    public class AppAdapter extends BaseAdapter {

        /**
         * Unfiltered snapshot taken at construction. filterItems only reads it, and the Share
         * button reads it with checkedStates.
         */
        private ArrayList<AppItem> allItems;
        Context context;
        LayoutInflater inflater;

        /**
         * The given list becomes AllApps.appItems, which filterItems mutates. allItems keeps
         * the unfiltered snapshot that every filter starts from.
         */
        public AppAdapter(Context context, List<AppItem> appItems) {
            try {
                this.context = context;
                AllApps.this.appItems = appItems;
                inflater = LayoutInflater.from(context);
                this.allItems = new ArrayList<AppItem>();
                this.allItems.addAll(AllApps.this.appItems);

                // Adds one false flag per item at positions 0 to size-1. When checkedStates is
                // empty beforehand, flag q matches allItems.get(q).
                for (int q = 0; q < AllApps.this.appItems.size(); q++) {
                    checkedStates.add(q, false);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public int getCount() {
            // Counts the filtered list, so the positions passed to getView and getItem are
            // positions among the rows shown.
            return appItems.size();
        }

        @Override
        public Object getItem(int position) {

            return getAppItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AppItem getAppItem(int position) {
            return appItems.get(position);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            try {
                // Maps the shown position back to the item's place in allItems. indexOf finds the
                // first equal element, and that index addresses checkedStates. Example: if the
                // query cam keeps only the item at allItems index 4, position 0 gives index 4.
                final int index = allItems.indexOf(appItems.get(position));
                ViewHolder holder;
                // Rows are recycled. A new view is inflated, and its child views are cached in a
                // ViewHolder tag, only when the list passes in no old view.
                if (view == null) {
                    holder = new ViewHolder();
                    try {
                        view = inflater.inflate(R.layout.list_item, null);
                        holder.nameView = view.findViewById(R.id.appname);
                        holder.iconView = view.findViewById(R.id.icon_image);
                        holder.checkBox = view.findViewById(R.id.cb1);
                        view.setTag(holder);
                    } catch (Exception e) {
                    }
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                try {
                    holder.nameView.setText(appItems.get(position).getAppName());
                    holder.iconView.setBackgroundDrawable(appItems.get(position).getIcon());
                    // The listener is replaced on each bind because a recycled row may now show
                    // another app; it captures this bind's index.
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (holder.checkBox.isChecked()) {
                                checkedStates.set(index, true);
                            } else {
                                checkedStates.set(index, false);
                            }
                        }
                    });


                } catch (Exception e) {

                }

                try {
                    // setChecked does not fire the OnClickListener set above, which reacts only to
                    // clicks, so restoring the flag does not rewrite checkedStates.
                    holder.checkBox.setChecked(checkedStates.get(index));
                } catch (Exception e) {
                }
                // A tap anywhere on the row records that app and opens the context menu for the
                // row, and onContextItemSelected then handles the choice.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedAppName = appItems.get(position).getAppName();
                        selectedPackageName = appItems.get(position).getPackageName();
                        selectedApkPath = appItems.get(position).getApkPath();

                        activity.openContextMenu(view);
                    }
                });
            } catch (Exception e) {
            }
            return view;
        }

        /**
         * An empty query restores every item. Otherwise an item stays when getAppName(), the app
         * name that its row shows, contains the query, ignoring case, so "cam" keeps "Camera".
         */
        public void filterItems(String charStr) {
            try {
                charStr = charStr.toLowerCase(Locale.getDefault());
                // appItems is cleared and refilled in place because it is the same list the
                // adapter counts and binds from.
                appItems.clear();
                if (charStr.length() == 0) {
                    appItems.addAll(allItems);
                } else {
                    for (AppItem appItem : allItems) {
                        if (appItem.getAppName().toLowerCase(Locale.getDefault()).contains(charStr)) {
                            appItems.add(appItem);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Runs even after an exception, so the list redraws from whatever appItems holds.
            notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView nameView;
            ImageView iconView;
            CheckBox checkBox;
        }
    }

    /**
     * Labels collected by filterLaunchable in scan order.
     */
    ArrayList<String> appLabels = new ArrayList<String>();

    /**
     * doInBackground runs the package scan, while onPreExecute and onPostExecute run on the main
     * thread, so the dialog and the list are touched only there.
     */
    class LoadAppsTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            return loadInstalledApps();
        }

        @Override
        protected void onPostExecute(String result) {
            populateList(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user cannot dismiss the dialog, so it covers the screen until populateList
            // dismisses it.
            pd = new ProgressDialog(AllApps.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait...");
            pd.show();
        }

        protected String loadInstalledApps() {
            // Returns null; the result travels through mAppData, which onPostExecute reads after
            // this finishes.
            mAppData = filterLaunchable(
                    mPM.getInstalledApplications(PackageManager.GET_META_DATA));
            return null;
        }

        protected void populateList(String result) {
            pd.dismiss();
            // loadAppData must run before the loop because it allocates the arrays the loop reads.
            // displayedItems then lists the apps in mAppData's order.
            loadAppData();
            for (int i = 0; i < appNames.length; i++) {

                AppItem info = new AppItem(appNames[i], packageNames[i], apkPaths[i], appIcons[i]);
                displayedItems.add(info);
            }
            // Create the adapter and set it on the list
            appAdapter = new AppAdapter(AllApps.this, displayedItems);
            mAppList.setAdapter(appAdapter);

            // Register the ListView for Context menu
            registerForContextMenu(mAppList);
        }
    }

    public void loadAppData() {
        // Labels and icons for every app in mAppData are loaded here, on the main thread, since
        // onPostExecute calls this.
        mPM = getApplicationContext().getPackageManager();
        appIcons = new Drawable[mAppData.size()];
        appNames = new String[mAppData.size()];
        packageNames = new String[mAppData.size()];
        apkPaths = new String[mAppData.size()];
        for (int i = 0; i < mAppData.size(); i++) {
            ApplicationInfo appInfo = mAppData.get(i);
            appNames[i] = String.valueOf(appInfo.loadLabel(mPM));
            packageNames[i] = String.valueOf(appInfo.packageName);
            apkPaths[i] = String.valueOf(appInfo.sourceDir);
            appIcons[i] = appInfo.loadIcon(mPM);
        }
    }

    @Override
    public void onBackPressed() {
        // exitPending is cleared before the default back handling finishes the activity.
        exitPending = false;
        super.onBackPressed();
    }
}
