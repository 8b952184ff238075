package com.norrino.android.runtimepermission;

/**
 * What to do once the requested permissions are granted, or when one of them is denied.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
