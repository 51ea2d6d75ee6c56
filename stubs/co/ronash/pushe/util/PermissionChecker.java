package co.ronash.pushe.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the push SDK's permission check: asks the package manager. */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
