/*
 * Abstract remote player base that holds a MediaInfoBuilder describing what the remote device
 * should play, plus a deprecated hacks field holding an audio resource URL and a local audio
 * player reference; subclasses supply connection state, positioning and start.
 */
package com.calravel.player.remote.cast;

import com.google.common.net.MediaType;
import com.calravel.player.MediaInfoBuilder;
import com.calravel.player.legacy.AbstractStreamPlayer;
import com.calravel.player.legacy.DefaultPlayer;

public abstract class RemotePlayer extends DefaultPlayer {


    public final MediaInfoBuilder info = new MediaInfoBuilder();
    @Deprecated public final Hacks hacks = new Hacks();

    public class Hacks {
        protected String mResourceUrl;
        public AbstractStreamPlayer localAudioPlayerImpl;

        public boolean isConnectedForAudio(RemotePlayer player) {
            return localAudioPlayerImpl != null  &&  player.isConnected();
        }

        /**
         * Sets play-when-ready before the URL check, so the flag stays set even when no URL is
         * present and nothing starts.
         */
        public void playAudioRemote() {
            setPlayWhenReady(true);

            if (mResourceUrl == null)
                return;

            info
                    .url(mResourceUrl.toString())
                    .contentType(MediaType.ANY_AUDIO_TYPE.toString());
            start();
        }
    }

    public abstract void setPosition(int millis);

    public abstract boolean isConnected();
    public abstract void start();
}
