/*
 * Opens the passport "learn more" page, whose URL is a string resource, in whatever app handles
 * ACTION_VIEW for it.
 */
package com.calravel.pma.feature.pbs.passport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calravel.commons.android.app.Ctx;
import com.calravel.R;

public class PbsPassportUtils {

  public static void startLearnMore(Context context) {
    Uri uri = Uri.parse(Ctx.resString(R.string.pbsPassportLearnMoreUrl));
    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
  }

}
