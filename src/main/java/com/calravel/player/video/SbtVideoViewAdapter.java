/*
 * Supplies SbtVideoView with a possibly null view to embed and the Player that drives it.
 */
package com.calravel.player.video;

import android.view.View;

import androidx.annotation.Nullable;

public interface SbtVideoViewAdapter {
    @Nullable
    View getView(SbtVideoView sbtPlayer);
    Player getPlayer();
}
