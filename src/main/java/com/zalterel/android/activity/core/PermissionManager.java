/*
 * Checks a set of permissions and either reports success at once or asks the system for the
 * missing ones. When all are already held, onGranted is posted to the activity's UI thread.
 * Otherwise the callback is kept in the static callback field, and a new thread runs
 * PermissionRequestRunner, which reads the static requestCode. While callback is non-null, further
 * requests are refused.
 */
package com.zalterel.android.activity.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;

public final class PermissionManager {
    /**
     * Holds the code of the last permission in the array, in array order, that was not yet
     * granted; for example, if both permissions are missing, it ends as 2.
     */
    public static int requestCode;

    private static PermissionManager instance = new PermissionManager();

    public static PermissionCallback callback;

    private PermissionManager() {

    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * An empty results array counts as not granted; otherwise a single non-granted entry makes the
     * answer false.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean allGranted = false;
        if (grantResults.length > 0) {
            allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        return allGranted;
    }

    public final void requestPermissions(Activity activity, Permission[] permissions, PermissionCallback permCallback) {

        // A non-null callback marks a request still in progress; this method never resets it.
        if (callback != null) {
            Log.e("Zalterel", "User is requesting permissions twice which is not allowed.");
            return;
        }

        ArrayList<String> toBeRequested = new ArrayList<String>();

        // each given permission is checked
        for (int i = 0; i < permissions.length; i++) {
            Permission permission = permissions[i];

            Context context = activity.getApplicationContext();

            if (permission.permissionName == null) {
                throw new IllegalArgumentException("permission is null");
            }

            int result = context.checkPermission(permission.permissionName,
                    Process.myPid(), Process.myUid());

            if (result == PackageManager.PERMISSION_GRANTED) {
                // no-op
            } else {
                toBeRequested.add(permission.permissionName);
                requestCode = permission.requestCode;
            }
        }

        if (toBeRequested.size() == 0) {
            activity.runOnUiThread(new PermissionCallbackRunner(this, permCallback));
        } else {
            String[] permissionsToRequestArr = new String[toBeRequested.size()];
            toBeRequested.toArray(permissionsToRequestArr);
            callback = permCallback;

            new Thread(new PermissionRequestRunner(this, activity, permissionsToRequestArr)).start();
        }
    }
}
