/*
 * Pairs each Android permission string with the request code PermissionManager uses when that
 * permission must be requested.
 */
package com.zalterel.android.activity.core;

public enum Permission {

    READ_PHONE_STATE("android.permission.READ_PHONE_STATE", 1),
    WRITE_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE", 2);

    String permissionName;
    int requestCode;

    Permission(String permission, int requestCode) {
        this.permissionName = permission;
        this.requestCode = requestCode;
    }
}
