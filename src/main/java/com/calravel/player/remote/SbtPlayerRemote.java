/*
 * An SbtPlayer controlled over a connection, with connection state, a disconnect call, connect and
 * disconnect listeners, and a shared SbtPlayerRemoteEmpty as EMPTY.
 */
package com.calravel.player.remote;

import com.annimon.stream.function.IntConsumer;
import com.calravel.player.SbtPlayer;

public interface SbtPlayerRemote extends SbtPlayer {

    SbtPlayerRemote EMPTY = new SbtPlayerRemoteEmpty();

    void disconnect();

    void setOnConnected(Runnable listener);

    boolean isConnected();

    void setOnDisconnected(IntConsumer onDisconnect);
}
