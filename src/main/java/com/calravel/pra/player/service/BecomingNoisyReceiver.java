/*
 * Pauses playback through the media controller's transport controls whenever the system broadcasts
 * that audio output is about to become noisy. The receiver only listens between register and
 * unregister, and the registered flag makes both calls idempotent, so callers may repeat them
 * freely.
 */
package com.calravel.pra.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;

/** Pauses playback when the audio output goes to the speaker (headphones unplugged, Bluetooth gone). */
public class BecomingNoisyReceiver extends BroadcastReceiver {

    private final Context context;
    private final MediaControllerCompat controller;
    /**
     * Admits the single noisy-audio action, so this receiver ignores all other broadcasts.
     */
    private final IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private boolean registered;

    public BecomingNoisyReceiver(Context context, MediaControllerCompat controller) {
        // Keeps the application context so that registering and unregistering always go through
        // the same context, whatever context the caller handed in.
        this.context = context.getApplicationContext();
        this.controller = controller;
    }

    public void register() {
        // Registering twice would deliver each broadcast twice, and unregistering a receiver that
        // is not registered throws, so the flag gates both calls.
        if (!registered) {
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter already limits delivery to this action; the check guards against an intent
        // delivered to this receiver directly.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            controller.getTransportControls().pause();
        }
    }
}
