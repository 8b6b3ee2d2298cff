/*
 * Bundles the helpers the payment screens share: alerts, one progress dialog, MD5 and SHA-1 hex
 * digests, and joining a JSON object's values into one string. Callers reach them through the
 * instance from getInstance, so progressDialog is state they all share. showProgress always closes
 * the dialog it tracked before opening a new one. dismissProgress may be called any number of
 * times.
 */
package com.welrenex.molpaysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

/**
 * Dialogs and hashing shared by the payment screens.
 */
public class Utils {
    /**
     * The instance getInstance hands out; the tracked progress dialog lives on it.
     */
    private static final Utils INSTANCE = new Utils();
    private ProgressDialog progressDialog;

    public static Utils getInstance() {
        return INSTANCE;
    }

    /**
     * An alert with an OK button; onClickListener, which may be null, runs when it is tapped.
     * With a listener the alert also shows Cancel, which only closes it.
     */
    public void showAlert(Context context, String title, String message,
                          DialogInterface.OnClickListener onClickListener) {
        // Not cancelable, so the back key and touches outside cannot close it and only a button
        // does. A null listener on OK just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onClickListener);
        if (onClickListener != null) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Shows one progress dialog at a time; a second call replaces the first.
     */
    public void showProgress(Activity activity) {
        // Closing the earlier dialog first stops a second call from leaving it on screen with
        // nothing tracking it.
        dismissProgress();
        // The last two arguments make it indeterminate and not cancelable, so it stays until
        // dismissProgress runs.
        progressDialog = ProgressDialog.show(activity, null, "Please wait...", true, false);
    }

    /**
     * Leaves the screen alone when no dialog is tracked or it is already hidden; the field is
     * cleared either way.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public String stringToMD5(String text) {
        return hash("MD5", text);
    }

    public String stringToSha1Hash(String text) {
        return hash("SHA-1", text);
    }

    /**
     * The object's values, in its key order, joined with nothing between them.
     */
    public String jsonValuesToString(JSONObject json) {
        // Each value goes through StringBuilder.append(Object), so a nested object or array adds
        // its JSON text, and an empty object gives an empty string.
        StringBuilder values = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            values.append(json.opt(keys.next()));
        }
        return values.toString();
    }

    /** Lower-case hex of the digest of text's UTF-8 bytes. */
    private String hash(String algorithm, String text) {
        try {
            // String.valueOf turns a null text into the four letters null, and those are hashed.
            byte[] digest = MessageDigest.getInstance(algorithm)
                    .digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte unsigned in two digits, so -1 becomes ff and 5 becomes 05;
                // MD5 gives 32 characters, SHA-1 gives 40.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapping the checked exception in an unchecked one lets the public hash methods
            // declare nothing.
            throw new IllegalStateException(e);
        }
    }
}
