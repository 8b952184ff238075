/*
 * Builds the app's common dialogs on an Activity: a spinner the caller shows itself, plain OK
 * messages, messages whose OK restarts at HomeActivity, and yes/no prompts for logout and closing.
 * Each method that shows a dialog first checks isGone and quietly does nothing for a finishing or
 * destroyed activity. showDialog only builds its dialog, so it needs no such check.
 */
package com.norrino.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.LoginActivity;

/**
 * The app's common dialogs.
 */
public class AppAlertDialogs {

    /**
     * A progress dialog (a spinner); the caller shows and dismisses it.
     */
    public static Dialog showDialog(Activity activity, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        // No title bar, so only the ProgressBar set below is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(cancelable);
        // Touch-outside follows the same flag, so a non-cancelable spinner survives both Back and
        // outside taps and must be dismissed by the caller.
        dialog.setCanceledOnTouchOutside(cancelable);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves the bare spinner over the screen instead of
            // inside a dialog box.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public static void showInternetDialog(Activity activity) {
        showMessage(activity, "No Internet", "Please check your internet connection and try again.");
    }

    public static void showServerErrorDialog(Activity activity) {
        showMessage(activity, "Server Error", "Something went wrong on the server. Please try again later.");
    }

    public static void showTimeOutDialog(Activity activity) {
        showMessage(activity, "Time Out", "The server could not be reached. Please try again.");
    }

    /**
     * The message; OK returns to HomeActivity with the task cleared.
     */
    public static void showSuccessDailog(Activity activity, String message) {
        showGoHome(activity, message);
    }

    public static void showReportSavedDialog(Activity activity) {
        showGoHome(activity, "Your event has been saved in My Drafts.");
    }

    public static void showResultSavedDialog(Activity activity) {
        showGoHome(activity, "Your result has been saved in My Drafts.");
    }

    /**
     * Asks, then clears the session and opens LoginActivity with the task cleared.
     */
    public static void showLogoutDialog(final Activity activity, final AppSession appSession) {
        if (isGone(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Logout")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // commit() writes at once, so the login keys are gone before LoginActivity
                        // starts; the splash lists stay stored.
                        appSession.clearSession();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK drops every activity of the task, so Back from
                        // LoginActivity can't return to a logged-in screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Asks, then finishes the activity.
     */
    public static void showCloseAppDialog(final Activity activity) {
        if (isGone(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Close App")
                .setMessage("Are you sure you want to close the app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only this activity is finished; the process is not ended.
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // A message with an OK button
    private static void showMessage(Activity activity, String title, String message) {
        if (isGone(activity)) {
            return;
        }
        // OK has no listener because the builder's button dismisses the dialog by itself.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    // A message whose OK returns to HomeActivity with the task cleared
    private static void showGoHome(final Activity activity, String message) {
        if (isGone(activity)) {
            return;
        }
        // Not cancelable, so OK is the only way out and the user always lands on HomeActivity.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, HomeActivity.class);
                        // Same flags as logout: HomeActivity becomes the only screen of a fresh
                        // task, so Back can't return to the screen that showed this message.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    // A dialog can't be shown on a finishing or destroyed activity
    private static boolean isGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
