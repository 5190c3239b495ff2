/*
 * Turns media button broadcasts into commands on the app's audio service. Only key-down events are
 * handled. Each recognised key code maps to one service call, and other keys are ignored.
 */
package com.calravel.pra.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.calravel.App;
import com.calravel.pra.player.service.IAudioService;

public class MediaControlReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaControlReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Filtering to ACTION_DOWN makes one press act once; handling the up event as well would,
        // for example, toggle play/pause twice.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            onKeyDown(keyEvent.getKeyCode(), keyEvent);
        }
    }

    private static boolean onKeyDown(final int keyCode, final KeyEvent event) {
        IAudioService player = App.getAudioService();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.playOrResume();
                return true;
            // Previous and rewind both step back 10 seconds, and next and fast forward both step
            // ahead 30. These match PlayerControlPresenter's skip constants.
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.seekRelative(-10);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                player.seekRelative(-10);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.seekRelative(30);
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                player.seekRelative(30);
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stop();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                player.togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                return true;
            default:
                // onReceive ignores the returned boolean.
                return false;
        }
    }

}
