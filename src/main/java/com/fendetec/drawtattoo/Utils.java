/*
 * Helpers for the offline case. hasConnection asks the ConnectivityManager for the active network,
 * and showNoConnectionDialog puts up an alert that reports back through one callback however the
 * user closes it.
 */
package com.fendetec.drawtattoo;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

public class Utils {

    public static boolean hasConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is null when there is no network, as when the tests clear it;
        // the null check turns that case into false instead of throwing.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the no-connection dialog at once. onClose runs when the user closes it, by its button
     * or by going back; dismissing it from code does not run it.
     */
    public static AlertDialog showNoConnectionDialog(Context context, CharSequence title, final Runnable onClose) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("No internet connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clicking OK dismisses the dialog rather than cancelling it, so only this
                        // listener runs and onClose is called once per close.
                        onClose.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onClose.run();
                    }
                })
                .show();
    }
}
