package com.misavio.shareapps;

import android.graphics.drawable.Drawable;

/**
 * One row of the list: an app's name, its package name, the path of its APK and its icon. getView
 * shows getAppName() and filterItems matches it.
 */
public class AppItem {
    private String appName;
    private String packageName;
    private String apkPath;
    private Drawable icon;

    public AppItem(String appName, String packageName, String apkPath, Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public Drawable getIcon() {
        return icon;
    }
}
