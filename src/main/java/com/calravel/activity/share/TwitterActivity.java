/*
 * Lets the user edit a caption and then opens Twitter's tweet page with it. The recipient and
 * subject fields of the shared layout are hidden, leaving only the message. On the tweet action,
 * the edited text and the link, when one is given, become query parameters of a view intent, and
 * the screen then closes.
 */
package com.calravel.activity.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.ShareBinding;

/**
 * Writes a tweet: the caption (extra "twitterCaption") can be edited, the link (extra "twitterUrl") is added;
 * the tweet is posted through Twitter's web intent.
 */
public class TwitterActivity extends BaseActivity {
    public static final String EXTRA_CAPTION = "twitterCaption";
    public static final String EXTRA_URL = "twitterUrl";
    private static final String TWEET_URL = "https://twitter.com/intent/tweet";
    private static final int MENU_TWEET = 1;

    private ShareBinding vb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ShareBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.share_twitter);
        }
        // The layout is the one LiveShareActivity uses, so its e-mail fields are hidden here.
        Ui.setDisplaying(vb.toField, false);
        Ui.setDisplaying(vb.subjectField, false);
        vb.messageField.setText(getIntent().getStringExtra(EXTRA_CAPTION));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_TWEET, Menu.NONE, R.string.share_program_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_TWEET) {
            Uri.Builder tweet = Uri.parse(TWEET_URL).buildUpon()
                    .appendQueryParameter("text", vb.messageField.getText().toString());
            String url = getIntent().getStringExtra(EXTRA_URL);
            // The url parameter is added only when the link extra is present.
            if (url != null) {
                tweet.appendQueryParameter("url", url);
            }
            startActivity(new Intent(Intent.ACTION_VIEW, tweet.build()));
            // The screen closes right after handing off, so the edited caption is not kept.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
