/*
 * Reads the running app's own package name, version name and version code from the package
 * manager, falling back to DEFAULT when the package cannot be found.
 */
package com.drabero.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The reporting app's package name, version name and version code. */
final class AppInfo {
    static final AppInfo DEFAULT = new AppInfo("", "", 0);

    final String packageName;
    final String versionName;
    final int versionCode;

    private AppInfo(String packageName, String versionName, int versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    static AppInfo fromContext(Context context) {
        try {
            // Flags 0 asks for no extra PackageInfo fields; only the three copied below are used.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(info.packageName, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return DEFAULT;
        }
    }
}
