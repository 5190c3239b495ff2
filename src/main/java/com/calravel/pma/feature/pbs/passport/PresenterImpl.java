/*
 * Drives the login screen's access check. A fetched email starts an asynchronous
 * Interactor.checkEmail call, and its Try<Boolean> comes back to this presenter, which turns it
 * into success or an error on the view.
 */
package com.calravel.pma.feature.pbs.passport;

import androidx.annotation.Nullable;

import com.calravel.commons.android.app.AsyncTaskWrapper;
import com.calravel.commons.android.app.AsyncWrapper;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.R;

class PresenterImpl
    implements Login.Presenter, RequestListener<Try<Boolean>> {

  private AsyncWrapper<Login.Interactor> mAsyncInteractor;
  private Login.View mView;

  PresenterImpl(Login.View view) {
    mView = view;
    mAsyncInteractor = new AsyncTaskWrapper<>(Login.Interactor.class, new InteractorImpl());
  }

  @Override public void onEmailFetched(@Nullable String email) {
    // A null email shows an error at once and sends no request, so no progress indicator is shown.
    if (email != null) {
      mView.showProgress();
      // request(this) sends the result to onRequestFailure or onRequestSuccess, and both hide the
      // progress shown here.
      mAsyncInteractor.request(this).checkEmail(email);
    } else {
      mView.showError("Your account is not enabled for this service");
    }

  }

  @Override public void onRequestFailure(RequestException e) {
    mView.hideProgress();
    mView.showError("Can't check access");
  }

  @Override public void onRequestSuccess(Try<Boolean> result) {
    mView.hideProgress();
    if (result.isFailure()) {
      mView.showError("Can't check access");
    } else if (Boolean.TRUE.equals(result.get())) {
      mView.goSuccess();
    } else {
      mView.showError(Ctx.res().getString(R.string.pbs_mvault_check_failed));
    }
  }

}
