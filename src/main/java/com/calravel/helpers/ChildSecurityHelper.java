/*
 * Builds and shows a modal dialog with a numeric input field and checks the entered code against
 * the model's child security. The caller's callback is run exactly once, either on success or as a
 * cancel.
 */
package com.calravel.helpers;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.calravel.App;
import com.calravel.R;

/**
 * The child-lock dialog: asks for the current month and year (MMYY); the right code suspends the child lock.
 */
public final class ChildSecurityHelper {

    /**
     * The caller resumes from this callback; a wrong code also reports as a cancel.
     */
    public interface OnChildSecurityUnlock {
        void onChildSecurityUnlockSuccess();

        void onChildSecurityUnlockCancel();
    }

    private ChildSecurityHelper() {
    }

    public static void show(Activity activity, OnChildSecurityUnlock callback) {
        final EditText input = new EditText(activity);
        // A number-only keyboard and input limit entry to digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.child_security_title)
                .setMessage(R.string.child_security_message)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (App.ctx().model().getChildSecurity().unlock(input.getText().toString())) {
                        callback.onChildSecurityUnlockSuccess();
                    } else {
                        // A wrong code shows a toast and then reports a cancel, so the caller does
                        // not have to handle failure separately.
                        App.toast(activity.getString(R.string.child_security_wrong_code));
                        callback.onChildSecurityUnlockCancel();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onChildSecurityUnlockCancel())
                .show();
    }
}
