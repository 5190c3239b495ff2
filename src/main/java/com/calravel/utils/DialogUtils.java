/*
 * Builds and shows modal dialogs from a context: error, info, alert, no-network, progress and two
 * donation prompts. Every text-only variant funnels into showDialog(Context, String, String),
 * which makes a cancelable AlertDialog with a single OK button. Titles and messages given as
 * resource ids are resolved through App.ctx(), while the OK label comes from the passed context.
 * Each show() call sits in a try/catch, so a dialog that cannot be attached to a window is logged
 * and skipped instead of crashing the caller.
 */
package com.calravel.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calravel.App;
import com.calravel.R;
import com.calravel.exception.NetworkException;
import com.calravel.pra.common.CallAction;
import com.calravel.rbm.data.Station;

public class DialogUtils {
    public static void showErrorDialog(Context context, String message) {
        // The title is the localized error prefix; the message is passed through unchanged.
        showDialog(context, getString(R.string.error_prefix), message);
    }

    public static void showErrorDialog(Context context, int messageId) {
        showErrorDialog(context, getString(messageId));
    }

    public static void showNoNetworkDialog(Context context){
        showDialog(context, getString(R.string.no_network_title), getString(R.string.no_network_description));
    }

    public static void showErrorDialog(Context context, Throwable throwable) {
        if (throwable instanceof NetworkException) {
            showNoNetworkDialog(context);
        }
        // A null throwable gets the generic unknown-error text; otherwise the throwable's own
        // message is used, and that message may itself be null.
        String message = throwable == null ? getString(R.string.unknown_error) : throwable.getMessage();

        showErrorDialog(context, message);
    }

    public static void showAlertDialog(Context context, String message) {
        showDialog(context, getString(R.string.alert), message);
    }

    public static void showInfoDialog(Context context, String message) {
        showDialog(context, getString(R.string.info), message);
    }

    public static void showDialog(Context context, int titleId, int messageId) {
        showDialog(context, getString(titleId), getString(messageId));
    }

    public static void showDialog(Context context, String title, String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(true)
                .setNegativeButton(context.getString(R.string.dialog_utils_ok), (dialog, id) -> dialog.cancel());
        // create() and show() can throw, for example a WindowManager.BadTokenException when the
        // context is an Activity whose window is gone; the stack trace is printed and no dialog
        // appears.
        try {
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strings are resolved through App.ctx(), not through the context the caller passed in.
     */
    private static String getString(int id) {
        return App.ctx().getString(id);
    }

    /**
     * Returns the indeterminate spinner with an empty title, or null if showing it threw, so
     * callers must check for null before dismissing it.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog loadingDialog = null;
        try {
            loadingDialog = ProgressDialog.show(context, "", context.getString(R.string.progress_message), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    public static void showDonationDialog(final Station currentStation, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(getString(R.string.popup_donation_title));
        alertDialog.setMessage(currentStation.getSmsDonationText());

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes), (dialog, which) -> {
            final String phone = currentStation.getSmsDonationNumber();
            // Builds an sms: URI for the station's donation number and opens it with ACTION_VIEW,
            // so the messaging app handles sending; the "sms_body" extra pre-fills the station's
            // donation message.
            final Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null));
            sendIntent.putExtra("sms_body", currentStation.getSmsDonationMessage());

            context.startActivity(sendIntent);
        });

        // The no-op listener still gives the dialog a No button, and AlertDialog dismisses itself
        // after any button click.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), (dialog, which) -> {});

        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDonationPhoneDialog(final Station currentStation, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(getString(R.string.popup_donation_phone));
        // call_alert is a format string whose first argument receives the station's donation phone
        // number.
        alertDialog.setMessage(String.format(getString(R.string.call_alert), currentStation.getDonationPhone()));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes), (dialog, which) -> {
            String donationPhone = currentStation.getDonationPhone();
            // The number is read from the station again at click time and handed to
            // CallAction.perform with the dialog's context.
            new CallAction(donationPhone).perform(context);
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), (dialog, which) -> {
        });

        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
