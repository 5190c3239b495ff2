/*
 * Requests media audio focus and reacts to focus changes by pausing or resuming the player from
 * App.getAudioService. resumeOnGain remembers that playback was paused by a transient loss, so
 * only that pause is undone when focus returns. request clears the flag, so a new request never
 * resumes playback because of an earlier loss.
 */
package com.calravel.pra.player.service;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.calravel.App;
import com.calravel.pra.player.Player;

/**
 * Holds the audio focus while the app plays: pauses when another app takes it, and resumes when it comes
 * back after a transient loss.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final AudioFocusRequestCompat focusRequest;
    private boolean resumeOnGain;

    public AudioFocusHelper(App app) {
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus for music playback, with this object as the listener.
        focusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(this)
                .build();
    }

    public void request() {
        resumeOnGain = false;
        AudioManagerCompat.requestAudioFocus(audioManager, focusRequest);
    }

    public void cancel() {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Player player = App.getAudioService();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeOnGain) {
                    resumeOnGain = false;
                    player.resume();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Ducking is handled like a transient loss: playback pauses instead of getting
            // quieter. It pauses only if playing, so audio the user had paused is not resumed
            // later.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player.isPlaying()) {
                    resumeOnGain = true;
                    player.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss pauses playback without resuming it when focus comes back.
                resumeOnGain = false;
                player.pause();
                break;
            // Any other focus change is ignored.
            default:
        }
    }
}
