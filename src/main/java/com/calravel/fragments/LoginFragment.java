/*
 * Shows a sign-in form or, when the model reports the user as authorized, the current login with a
 * sign-out button. On creation a background task scans the model's stations for one with
 * authenticated live content, and only then is the form shown. Signing in checks the typed
 * credentials in the background, either by posting an XML request to that station's endpoint or by
 * sending a HEAD request with basic auth to a protected feed URL. On success the credentials go to
 * app settings and the app restarts; on failure an error toast appears and the views are redrawn.
 * Signing out blanks the stored credentials, removes the HTTP basic authenticator and restarts the
 * app.
 */
package com.calravel.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.LogingData;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.impl.RadioBookmarkClient;
import com.calravel.utils.UiUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import okhttp3.HttpUrl;
import okhttp3.Response;

public class LoginFragment extends BaseBookmarkFragment implements View.OnClickListener {
    protected static final String TAG = "LoginFragment";
    /**
     * Read from the R.integer.stationId resource in LoadingTask and sent as the station id inside
     * the XML login body.
     */
    private int stationId;
    /**
     * Set by LoadingTask and read by CheckCredsTask, so a credential check depends on the loading
     * task having finished first.
     */
    private Station stationWithAC;
    private EditText mPassword, mLoginName;
    /**
     * Loaded from settings in onCreate and udpateViews, replaced by the typed name in login, and
     * written back to settings by saveAuthentication.
     */
    private String mUserName;
    private String userPassword;

    private RelativeLayout mLayoutLogin;
    private RelativeLayout mLayoutLogout;
    private ProgressBar mProgressBar;
    private TextView mCurrentLoginTextView;
    private View contentView;

    private String phone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserName = App.getSettings().getUserLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionBar();

        View contentView = inflater.inflate(R.layout.fragment_login, container, false);

        // The field keeps only the inner content child, which LoadingTask hides while loading; the
        // local variable is the whole inflated layout that gets returned.
        this.contentView = contentView.findViewById(R.id.content);

        contentView.findViewById(R.id.login_button).setOnClickListener(this);
        contentView.findViewById(R.id.logout_button).setOnClickListener(this);

        mLoginName = (EditText) contentView.findViewById(R.id.login_name);
        mLayoutLogin = (RelativeLayout) Ui.find(contentView, R.id.login_view);
        mLayoutLogout = (RelativeLayout) Ui.find(contentView, R.id.logout_view);
        mProgressBar = (ProgressBar) Ui.find(contentView, R.id.progress_bar);
        mCurrentLoginTextView = (TextView) Ui.find(contentView, R.id.email_text_view);
        mPassword = (EditText) contentView.findViewById(R.id.password);
        // Pressing Done on the keyboard signs in like the button. Returning false leaves the
        // editor action unconsumed.
        mPassword.setOnEditorActionListener((actionView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login();
            }
            return false;
        });

        // Runs on every view creation, so the station scan and the login/logout switch repeat each
        // time the fragment's view is rebuilt.
        new LoadingTask().execute();

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String additionalText = getString(R.string.authenticated_additional_text);
        // The extra text is HTML; LinkMovementMethod makes its links tappable. When the string
        // resource is empty the view is left untouched.
        if (LangUtils.isNotEmpty(additionalText)) {
            final TextView textView = (TextView) findView(R.id.login_additional_text);
            textView.setText(Html.fromHtml(additionalText));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the login menu's items in the toolbar.
        menu.clear();
        inflater.inflate(R.menu.login_menu, menu);
    }

    /**
     * Hides the content and shows the progress bar, scans the stations off the main thread, then
     * restores the content and picks the login or logout layout in udpateViews.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            stationId = getActivity().getResources().getInteger(R.integer.stationId);

            // Each station with authenticated live content overwrites stationWithAC, so if several
            // qualify the last one in the list is kept.
            for (Station station: getModel().getStations()) {
                if (station.hasAuthenticatedLiveContent()) {
                    stationWithAC = station;
                }
                if (station.getId() == stationId) {
                    phone = station.getDonationPhone();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);

            contentView.setVisibility(View.VISIBLE);

            udpateViews();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            UiUtils.hideKeyboard(mPassword);
            login();
        } else if (id == R.id.logout_button) {
            logout();
        }
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(R.string.menu_login_title);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void saveAuthentication() {
        App.getSettings().setUserLogin(mUserName);
        App.getSettings().setUserPassword(userPassword);
    }

    /**
     * Both fields must be non-empty. The name is checked first, so with both empty only the
     * username message is shown. The typed values stay in the fields that saveAuthentication
     * writes later.
     */
    private void login() {
        mUserName = mLoginName.getText().toString();
        userPassword = mPassword.getText().toString();
        if (TextUtils.isEmpty(mUserName)) {
            showMessage(getString(R.string.authenticated_username_is_empty));
        } else if (TextUtils.isEmpty(userPassword)) {
            showMessage(getString(R.string.authenticated_password_is_empty));
        } else
            new CheckCredsTask().execute();
    }

    private void logout() {

        showProgressBar();

        // Blanking the fields before saveAuthentication overwrites the stored login and password
        // with empty strings.
        mUserName = "";
        userPassword = "";

        saveAuthentication();
        Httpx.uninstallBasicAuthenticator();

        // The app restarts instead of redrawing the views, so every screen picks up the signed-out
        // state.
        reloadApp();
    }

    private void reloadApp() {
        App.restart(requireContext());
    }

    void showErrorMessage() {
        showMessage(getString(R.string.authenticated_failed));
    }

    /**
     * Which layout shows depends on the model's authorization flag, not on whether a stored name
     * exists. The name is re-read from settings so the logout view shows the saved login.
     */
    private void udpateViews() {
        mUserName = App.getSettings().getUserLogin();
        mProgressBar.setVisibility(View.GONE);

        if (getModel().isRbmUserAuthorized()) {
            mLayoutLogin.setVisibility(View.GONE);
            mLayoutLogout.setVisibility(View.VISIBLE);
            mCurrentLoginTextView.setText(mUserName);
        } else {
            mLayoutLogin.setVisibility(View.VISIBLE);
            mLayoutLogout.setVisibility(View.GONE);
        }
    }

    void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLayoutLogin.setVisibility(View.GONE);
        mLayoutLogout.setVisibility(View.GONE);
    }

    private void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress bar while checking, chooses a checking method in the background, and on
     * success saves the credentials and restarts the app; otherwise it toasts an error and
     * restores the form.
     */
    private class CheckCredsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stations flagged for authenticated live content use the XML login endpoint; any
            // other station falls back to a HEAD request against a protected feed.
            return stationWithAC.isAuthenticatedLiveContent()
                    ? loginViaStationEndpoint() : checkCredsViaSomeFeedEndpoint();
        }

        @Override
        protected void onPostExecute(Boolean loggedin) {
            // Saving must come before the restart so that the reloaded app reads the new
            // credentials.
            if (loggedin) {
                // Save credentials to settings
                saveAuthentication();
                reloadApp();
            } else {
                showErrorMessage();
                udpateViews();
            }
        }

        /**
         * Basic auth uses the app's registration credentials, while the typed email and code
         * travel in the body. The URL carries stationWithAC's id but the body carries the
         * configured stationId. Success needs both a 2xx response and a parsed login result that
         * reports authenticated.
         */
        private boolean loginViaStationEndpoint() {
            final Credentials creds = getModel().registration().getCreds().get();
            final String username = creds.username;
            final String password = creds.password;
            try {
                // The base host comes from RbmApi.Config.host, given the radiobookmark address as
                // its argument. The path becomes stations/<id>/authenticated_content.xml; for id
                // 42 that is stations/42/authenticated_content.xml.
                final HttpUrl url = HttpUrl.parse(RbmApi.Config.host("https://www.radiobookmark.com"))
                        .newBuilder()
                        .addPathSegment("stations")
                        .addPathSegment(String.valueOf(stationWithAC.getId()))
                        .addPathSegment("authenticated_content.xml")
                        .build();
                Log.d(TAG, "#loginViaStationEndpoint url =" + url);
                // User input is escaped so it cannot break the XML body
                final Response response = Httpx.request(url)
                        .authBasic(username, password)
                        .post(Httpx.MEDIA_TYPE_XML,
                                String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                        "<authenticated-content>\n" +
                                        "<station-id type=\"integer\">%s</station-id>\n" +
                                        "<content-type>LiveStream</content-type>\n" +
                                        "<authentication-email>%s</authentication-email>\n" +
                                        "<authentication-code>%s</authentication-code>\n" +
                                        "</authenticated-content>", stationId,
                                        TextUtils.htmlEncode(mUserName), TextUtils.htmlEncode(userPassword)))
                        .execute();
                Log.d(TAG, "#loginViaStationEndpoint response = " + response);

                if (response.isSuccessful()) {
                    LogingData loginData = RadioBookmarkClient.parseLogin(response.body().byteStream());

                    // A null parse result counts as not authenticated.
                    Boolean authenticated = loginData != null && loginData.getAuthenticated() ;
                    return authenticated;
                } else {
                    return false;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception, which is printed and treated as a failed login.
            return false;
        }

        /**
         * Takes the first layout whose mode is displayAuthenticated and whose feed URL is
         * non-empty; with no such layout the check fails without any request. Only a HEAD with the
         * typed credentials is sent, so no body is downloaded.
         */
        private boolean checkCredsViaSomeFeedEndpoint() {
            final StationLayout layout = FluentIterable.from(stationWithAC.getStationLayouts())
                    .firstMatch(new Predicate<StationLayout>() {
                        @Override
                        public boolean apply(StationLayout input) {
                            return input.getAuthenticateMode() == StationLayout.AuthenticateMode.displayAuthenticated
                                    && !TextUtils.isEmpty(input.getFeedUrl());
                        }
                    }).orNull();
            if (layout == null) {
                return false;
            }

            try {
                Response response = Httpx.request(layout.getFeedUrl())
                        .head()
                        .authBasic(mUserName, userPassword)
                        .addHeader("Accept-Encoding", "")
                        .execute();
                // The body is closed at once; the status code stays available afterwards.
                response.close();
                // Only exactly 200 counts as valid credentials; for example 204 or a redirect code
                // returns false.
                return response.code() == HttpURLConnection.HTTP_OK;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
