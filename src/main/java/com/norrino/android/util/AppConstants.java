package com.norrino.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppConstants {

    // Media type of an event
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    // Sort labels of FilterActivity; position + 1 is the sort sent: 1 newest, 2 oldest, 3 most viewed
    public static final String[] sortByArray = {"Newest first", "Oldest first", "Most viewed"};

    // Two decimals, e.g. a percent
    public static final DecimalFormat df2 = new DecimalFormat("0.00");

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Writes the bitmap as a JPEG file and returns its path, for the upload.
     * No Context is given, so the file goes to java.io.tmpdir (File.createTempFile): on a phone the
     * framework sets it to the app's own cache directory at start; under Robolectric it is the host's.
     */
    public static String createImageFromBitmap(Bitmap bitmap) {
        try {
            File file = File.createTempFile("IMG_", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("IOException", ">>" + e.getMessage());
            return "";
        }
    }

    /**
     * The server's ISO UTC date ("2026-12-10T17:00:00.000Z") as a local date, "10 Dec 2026, 06:00 PM".
     * A text in any other form (e.g. the date of a comment just posted) comes back as it is.
     */
    public static String convertUTCDate(String utcDate) {
        if (utcDate == null || utcDate.length() < 19 || utcDate.charAt(10) != 'T') {
            return utcDate;
        }
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat localFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
        try {
            // seconds precision: the fraction and the 'Z' are left out
            Date date = utcFormat.parse(utcDate.substring(0, 19));
            return localFormat.format(date);
        } catch (ParseException e) {
            return utcDate;
        }
    }

    /**
     * The number with grouping, e.g. 12,345.
     */
    public static String format(long number) {
        return NumberFormat.getIntegerInstance().format(number);
    }
}
