/*
 * Lets callers treat a SbtPlayerRemote as an SbtPlayer only while it is connected. It also adapts
 * the remote's connect and disconnect callbacks so that each one hands that same remote back as
 * the player.
 */
package com.calravel.player.remote;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.calravel.player.SbtPlayer;

/** The remote player of the app (a Cast device) while it is connected. */
public class SbtPlayerRemoteContext {

    public static final SbtPlayerRemoteContext EMPTY = new SbtPlayerRemoteContext(SbtPlayerRemote.EMPTY);

    private final SbtPlayerRemote remote;

    public SbtPlayerRemoteContext(SbtPlayerRemote remote) {
        this.remote = remote;
    }

    /**
     * The connection is checked on every call, so two calls can give different results; when
     * connected, the remote object itself is returned as the player.
     */
    public Optional<SbtPlayer> getPlayer() {
        return remote.isConnected() ? Optional.of(remote) : Optional.empty();
    }

    public boolean isConnected() {
        return remote.isConnected();
    }

    public void disconnect() {
        remote.disconnect();
    }

    /**
     * The Runnable given to the remote passes the remote itself to the consumer, so the listener
     * gets the same object that getPlayer returns.
     */
    public void setOnConnected(Consumer<SbtPlayer> onConnected) {
        remote.setOnConnected(() -> onConnected.accept(remote));
    }

    public void setOnDisconnected(OnDisconnected onDisconnected) {
        // The reason code from the remote's IntConsumer is passed on unchanged, along with the
        // remote as the player.
        remote.setOnDisconnected(reason -> onDisconnected.onDisconnected(remote, reason));
    }

    public interface OnDisconnected {
        void onDisconnected(SbtPlayer player, int reason);
    }
}
