/*
 * Issues the system permission request for the names it was given, using PermissionManager's
 * static requestCode. On API 23 and above it first lets the activity validate the code, when the
 * activity supports that, and then calls Activity.requestPermissions. Below that level it goes
 * through ActivityCompat only if the activity implements the result callback interface, and
 * otherwise does nothing.
 */
package com.zalterel.android.activity.core;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

final class PermissionRequestRunner implements Runnable {
    final PermissionManager manager;
    final Activity activity;
    final String[] permissions;

    PermissionRequestRunner(PermissionManager manager, Activity activity, String[] permissions) {
        this.manager = manager;
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.activity instanceof androidx.core.app.ActivityCompat.RequestPermissionsRequestCodeValidator) {
                ((androidx.core.app.ActivityCompat.RequestPermissionsRequestCodeValidator) this.activity).validateRequestPermissionsRequestCode(PermissionManager.requestCode);
            }
            this.activity.requestPermissions(this.permissions, PermissionManager.requestCode);
        } else if (this.activity instanceof androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback) {
            androidx.core.app.ActivityCompat.requestPermissions(this.activity, this.permissions, PermissionManager.requestCode);
        }
    }
}
