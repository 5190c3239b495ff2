/*
 * Plays one video full-screen in landscape. onCreate reads a numeric id from the launching intent,
 * fetches that video's metadata on a background thread, and then, on the UI thread, stops app
 * audio, loads the player and reports playback start and stop to the metrics sessions. The Done
 * and Share buttons appear for three seconds on create and on each tap of the player view. Sharing
 * by email pauses the video and saves its position in resumePosition, which onResume uses to
 * restart and seek before clearing it. mVideo and player stay null until a fetch succeeds.
 */
package com.calravel.video;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.brightcove.mobile.android.BCPlayerView;
import com.brightcove.mobile.android.BCPlayerView.OnPlaybackChangeListener;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;
import com.google.common.base.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.utils.ShareUtils;
import com.calravel.utils.UrlUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.logging.Logger;

/**
 * Full-screen view that plays a Brightcove video selected by its id.
 */
public class VideoDetailActivity extends BaseActivity {
    //
    // Constants
    //

    public static final String SELECTED_VIDEO = "selectedVideo";

    //
    // Fields
    //
    private ArrayList<String> mShareItems;

    /** The video being played. */
    private Video mVideo;
    /**
     * Assigned only on the UI thread, and only when the lookup returns a video, so it stays null
     * if the id is missing or the fetch fails.
     */
    private BCPlayerView player;
    /**
     * Position to restore on the next onResume; -1 means there is nothing to restore.
     */
    private int resumePosition = -1;

    //
    // Implementation
    //

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We always want landscape if this activity is openned.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Go full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_detail);

        // Get video id. If it is not valid, the get operation returns 0
        Long video = getIntent().getLongExtra(SELECTED_VIDEO, 0);

        // Looked up here, but its listener is attached only after the fetch thread has been
        // started.
        Button doneButton = (Button) findViewById(R.id.done_button);

        Button shareButton = (Button) findViewById(R.id.share_button);
        if (shareButton != null) {
            shareButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ShareUtils shareUtils = new ShareUtils();
                    // The dialog reports clicks to onShareItemClicked, which indexes mShareItems;
                    // the list is assigned as soon as showShareDialog returns, before any dialog
                    // click can run on the UI thread.
                    shareUtils.showShareDialog(VideoDetailActivity.this, getModel().getLiveSelectedStation(), onShareItemClicked, null);
                    mShareItems = shareUtils.getShareTypes();
                }
            });
        }

        // A missing extra gives 0, so no lookup runs; the screen then shows only its buttons, with
        // no player wired up.
        if (video > 0) {
            // Video media api fields we need
            EnumSet<VideoFieldEnum> videoFields = VideoFieldEnum.createEmptyEnumSet();
            videoFields.add(VideoFieldEnum.ID);
            videoFields.add(VideoFieldEnum.NAME);
            videoFields.add(VideoFieldEnum.RENDITIONS);
            videoFields.add(VideoFieldEnum.FLVURL);
            videoFields.add(VideoFieldEnum.REFERENCEID);
            videoFields.add(VideoFieldEnum.VIDEOSTILLURL);
            videoFields.add(VideoFieldEnum.THUMBNAILURL);

            //Initialize the Media API Framework
            Resources resources = getResources();
            Logger logger = Logger.getLogger("BCAndroidAPILogger");
            ReadAPI api = new ReadAPI(resources.getString(R.string.brightcoveMediaKey));
            api.setLogger(logger);
            api.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);

            // The lookup goes over the network, so it runs off the main thread
            new Thread(() -> {
                try {
                    // This local shadows the field and is copied into it on the UI thread, so the
                    // field is written only from the main thread.
                    Video mVideo = api.findVideoById(Long.valueOf(video), videoFields, null);
                    runOnUiThread(() -> {
                        // Assigned even when null, so getVideo reports null after a lookup that
                        // finds nothing.
                        this.mVideo = mVideo;
                        if (mVideo != null) {
                            player = (BCPlayerView) findViewById(R.id.player);
                            // Stops the app's audio before the video loads, so the two don't play
                            // over each other.
                            App.getAudioService().stop();
                            player.load(mVideo);
                            player.setOnPlaybackChangeListener(new OnPlaybackChangeListener() {
								@Override
								public void onStop() {
			                        App.ctx().metrics().sessions().stop(VideoDetailActivity.this);
								}
						
								@Override
								public void onStart() {
                                    // Checked again on every start, because audio may have been
                                    // restarted while the video was stopped.
                                    if (App.getAudioService().isPlaying()) {
                                        App.getAudioService().stop();
                                    }
			                        // The position is handed over as a supplier, so metrics can
			                        // read the current second whenever it needs it rather than
			                        // only the value at start.
			                        App.ctx().metrics().sessions().playVideo(VideoDetailActivity.this, mVideo.getName(), new BCPlayerPosition());								
								}
                    	
                            });
                            player.start();
                        }
                    });
                } catch (Exception e) {
                    // A failed lookup is only logged; mVideo and player stay null.
                    Log.e(TAG, "Unable to fetch video", e);
                }
            }).start();
        }

        // Hook up the done button to close the activity
        if (doneButton != null) {
            doneButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Shows both buttons at once; they hide again three seconds later.
        showDoneAndShareButtons();

        // Show the custom buttons when they click anywhere on the video.
        findViewById(R.id.player_view).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDoneAndShareButtons();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
    	super.onResume();

        Log.d(TAG, "Resuming...");

    	resumePlaying();
    }
    
    private void resumePlaying() {
    	// Only shareThroughEmail sets a position. Resetting it to -1 makes the restore happen
    	// once, so a later resume does not seek back again.
    	if (resumePosition >= 0) {
            player.start();
            player.seekTo(resumePosition);
            resumePosition = -1;
    	}
    }

    /**
     * A helper method to show the Done and Share buttons and hide them
     * again after 3 seconds.
     */
    private void showDoneAndShareButtons() {
        // Each call posts its own hide runnable and does not cancel earlier ones. Taps at 0 s and
        // 2 s therefore hide the buttons at 3 s, about one second after the second tap.
        final Handler handler = new Handler();
        final Button doneButton = (Button) findViewById(R.id.done_button);
        final Button shareButton = (Button) findViewById(R.id.share_button);

        doneButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            public void run() {
                doneButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
            }
        }, 3000);
    }

    /**
     * @return the currently playing video or null if none is loaded.
     */
    public Video getVideo() {
        return mVideo;
    }
    
    DialogInterface.OnClickListener onShareItemClicked = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row's index into the list captured from ShareUtils. Keys are
            // compared without regard to case, and bookmark_type or any unmatched key does
            // nothing.
            String selection = mShareItems.get(which);

            if (!selection.equalsIgnoreCase("bookmark_type")) {
                if (selection.equalsIgnoreCase("email_type")) {
                    shareThroughEmail();
                } else if (selection.equalsIgnoreCase("facebook_type")) {
                    ShareUtils.shareWithFacebook(VideoDetailActivity.this, mVideo);
                } else if (selection.equalsIgnoreCase("twitter_type")) {
                    ShareUtils.shareWithTwitterVideo(VideoDetailActivity.this, mVideo);
                } else if (selection.equalsIgnoreCase("feedback_email_type")) {
                    ShareUtils.shareThroughFeedbackEmail(VideoDetailActivity.this, getModel().getLiveSelectedStation());
                } else if (selection.equalsIgnoreCase("feedback_phone_type")) {
                    ShareUtils.shareThroughFeedbackPhone(VideoDetailActivity.this, getModel().getLiveSelectedStation());
                }
            }
        }
    };
    
    /**
     * Pause the video and report the pause to the metrics session.
     * @return the position the video was paused at
     */
    private int pauseVideo() {
        // Found through the view tree rather than the player field.
        BCPlayerView player = (BCPlayerView) findViewById(R.id.player);
    	player.pause();
        App.ctx().metrics().sessions().pause(this);
    	// Read after pausing, so the caller saves the exact point where playback stopped.
    	return player.getCurrentPosition();
    }

    /**
     * Launches a send email intent.
     */
    protected void shareThroughEmail() {
        if (mVideo == null) { // the video failed to load: there is no link to send
            return;
        }
    	// Saved before the mail app takes over, so that returning triggers onResume, which
    	// restarts playback here.
    	resumePosition = pauseVideo();

        Log.d(TAG, "Sharing through email...");

        // The shortened link arrives in this callback, and the email is built from it.
        UrlUtils.shorten(this, mVideo.getFlvUrl(), url -> {

			Intent sendEmail = new Intent(Intent.ACTION_SEND);
			sendEmail.setType("message/rfc822");
			sendEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_default_subject));
			String footer = getString(R.string.share_message_footer);
			// The body is a blank line, the video name, the link, another blank line and then the
			// footer.
			sendEmail.putExtra(Intent.EXTRA_TEXT, String.format("\n%s\n%s\n\n%s", mVideo.getName(), url, footer));
			try {
				startActivity(sendEmail);
			} catch (ActivityNotFoundException exc) {
				Log.w(TAG, "No activity found to send emails", exc);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.no_email_clients));
				dialog.create().show();
			}
		});
    }

    //
    // Constants
    //
    public static final String TAG = "VideoDetailActivity";

    private class BCPlayerPosition implements Supplier<Integer> {
        public Integer get() {
            // Integer division gives whole seconds, for example 65432 becomes 65. This reads the
            // activity's player field.
            return player.getCurrentPosition() / 1000;
        }
        
    }

}
