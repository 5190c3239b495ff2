package com.calravel.pra.common;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Intents for other apps.
 */
public final class Intents {

    private static final String MIME_TYPE_EMAIL = "message/rfc822";

    private Intents() {
    }

    public static Intent email(CharSequence text) {
        // Only the body is set; recipients, subject and attachment are left for the user to fill
        // in.
        return email(text, null, null, null, null);
    }

    /** An e-mail to send with the user's mail app; the null parts are left for the user to fill in. */
    public static Intent email(CharSequence text, @Nullable String[] to, @Nullable String[] cc,
                               @Nullable String subject, @Nullable Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type points the share sheet at apps that handle e-mail messages.
        intent.setType(MIME_TYPE_EMAIL);
        if (to != null) {
            // EXTRA_EMAIL and EXTRA_CC take String arrays, not single addresses.
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            // Lets the receiving mail app read the attachment's content URI without a permission
            // of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }
}
