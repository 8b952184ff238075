package com.norrino.android.runtimepermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions and calls the kept actions back when the answer comes
 * (the activities pass it on from onRequestPermissionsResult).
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager mInstance = null;

    // Actions waiting for an answer
    private final List<Pending> mPending = new ArrayList<>();

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null)
            mInstance = new PermissionsManager();

        return mInstance;
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls onGranted() at once when all are held; otherwise requests the missing ones and keeps the action.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        Set<String> missing = new HashSet<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        mPending.add(new Pending(activity, action, missing));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * The answer of a request: calls onDenied(permission) of each kept action that waits for a denied
     * permission, and onGranted() of each whose permissions are now all granted.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        List<Runnable> calls = new ArrayList<>();
        Iterator<Pending> iterator = mPending.iterator();
        while (iterator.hasNext()) {
            final Pending pending = iterator.next();
            Activity activity = pending.activity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // its screen is gone: nothing to call back
                iterator.remove();
                continue;
            }
            String denied = null;
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (!pending.missing.contains(permissions[i])) {
                    continue;
                }
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    pending.missing.remove(permissions[i]);
                } else if (denied == null) {
                    denied = permissions[i];
                }
            }
            if (denied != null) {
                final String permission = denied;
                iterator.remove();
                calls.add(new Runnable() {
                    @Override
                    public void run() {
                        pending.action.onDenied(permission);
                    }
                });
            } else if (pending.missing.isEmpty()) {
                iterator.remove();
                calls.add(new Runnable() {
                    @Override
                    public void run() {
                        pending.action.onGranted();
                    }
                });
            }
        }
        // run after the list is updated, as an action may request again
        for (Runnable call : calls) {
            call.run();
        }
    }

    // A kept action, the activity that asked and the permissions it still waits for
    private static class Pending {
        final WeakReference<Activity> activity;
        final PermissionsResultAction action;
        final Set<String> missing;

        Pending(Activity activity, PermissionsResultAction action, Set<String> missing) {
            this.activity = new WeakReference<>(activity);
            this.action = action;
            this.missing = missing;
        }
    }
}
