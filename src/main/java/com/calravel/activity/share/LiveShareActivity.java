/*
 * Collects recipients, subject and message, then on the send action bookmarks the given station's
 * stream at the moment of sending. It then asks the bookmarks service to e-mail that bookmark to
 * every address. Both service calls run in order on an io thread. Success closes the screen, and a
 * failure shows the error's message as a toast. A pending request is disposed when the activity is
 * destroyed.
 */
package com.calravel.activity.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.dao.AndroidPullBookmarksDAO;
import com.calravel.databinding.ShareBinding;
import com.calravel.rbm.data.Bookmark;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shares the program on air by e-mail once it is available on demand: bookmarks the station's live
 * stream at this moment and asks the bookmark service to e-mail the bookmark to the given addresses.
 */
public class LiveShareActivity extends BaseActivity {
    private static final String EXTRA_STATION_ID = key(LiveShareActivity.class, "STATION_ID");
    private static final int MENU_SEND = 1;

    private ShareBinding vb;
    /**
     * Holds the running send so onDestroy can dispose of it.
     */
    private Disposable request;

    public static void start(Context context, int stationId) {
        context.startActivity(new Intent(context, LiveShareActivity.class).putExtra(EXTRA_STATION_ID, stationId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ShareBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.share_email);
        }
        vb.subjectField.setText(R.string.share_default_subject);
        // The message starts with the footer text, which the user can edit.
        vb.messageField.setText(getString(R.string.share_message_footer));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.share_program_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEND) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }

    private void send() {
        final List<String> emails = new ArrayList<>();
        // Splits on runs of commas, semicolons and whitespace, so "a@x, b@y;c@z" gives three
        // addresses. A leading separator produces an empty first piece, which the isEmpty check
        // drops.
        for (String email : vb.toField.getText().toString().split("[,;\\s]+")) {
            if (!email.isEmpty()) {
                emails.add(email);
            }
        }
        if (emails.isEmpty()) {
            // Without any address, the field shows the recipient label as its error and nothing is
            // sent.
            vb.toField.setError(getString(R.string.share_to));
            return;
        }
        // 0 when the station extra is absent.
        final int stationId = getIntent().getIntExtra(EXTRA_STATION_ID, 0);
        final String subject = vb.subjectField.getText().toString();
        final String message = vb.messageField.getText().toString();
        // The time is taken when send is tapped, before the background work starts.
        final Date now = new Date();

        request = Completable.fromAction(() -> {
                    // The bookmark is created first, since sharing needs its id.
                    Bookmark bookmark = App.getStationsService().createBookmarkByTime(0, stationId, now);
                    new AndroidPullBookmarksDAO(App.getSettings().getCredentialsProvider())
                            .share(bookmark.getId(), emails, subject, message);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finish, e -> App.toast(e.getMessage()));
    }
}
