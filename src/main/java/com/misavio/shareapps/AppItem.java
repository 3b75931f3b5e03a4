package com.misavio.shareapps;

import android.graphics.drawable.Drawable;

/**
 * One row of the list. populateList passes the app name, the package name, the APK path and the
 * icon, in that order; getView shows getPackageName() and filterItems matches it.
 */
public class AppItem {
    private String packageName;
    private String label;
    private String description;
    private Drawable icon;

    public AppItem(String packageName, String label, String description, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.description = description;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }
}
