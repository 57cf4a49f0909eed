/*
 * Helpers for screens: static checks for storage permission and for the network, and instance
 * methods for an error alert and a progress dialog. It also holds a transformation that masks all
 * but the last four characters. The progress dialog is held per Utility object, so
 * HideProgressDialog closes only the dialog shown through the same object. A second
 * ShowProgressDialog call replaces the handle to the first dialog, which can then no longer be
 * hidden.
 */
package com.cyrira.chedodureverification.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Utility {
    /**
     * The request code passed to requestPermissions; the user's answer reaches the activity's
     * onRequestPermissionsResult with this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;
    private ProgressDialog progressDialog;

    // Storage permission: true when granted, else asks for it
    public static boolean checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The context must be an Activity, or this cast throws ClassCastException. A false result
        // only means the request was made; any grant arrives later.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    public static boolean isInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null and counts as offline; the test sets it to null and expects
        // no request to be made.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showErrorAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public void ShowProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Back can't dismiss it, so it stays up until HideProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void HideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Shows an Aadhaar number with all but its last four digits masked; the text itself stays the number
    public static class CustomPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, View view) {
            return new CharSequence() {
                @Override
                public int length() {
                    return source.length();
                }

                @Override
                public char charAt(int index) {
                    // For "123456789012" (12 characters), indices 0 to 7 become X and indices 8 to
                    // 11 stay as they are, giving "XXXXXXXX9012". A text of four characters or
                    // fewer is shown unmasked.
                    return index < source.length() - 4 ? 'X' : source.charAt(index);
                }

                @Override
                public CharSequence subSequence(int start, int end) {
                    // Builds the slice through charAt, so every subsequence and toString are
                    // masked the same way as the full text.
                    StringBuilder masked = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        masked.append(charAt(i));
                    }
                    return masked;
                }

                @Override
                public String toString() {
                    return subSequence(0, length()).toString();
                }
            };
        }
    }
}
