/*
 * Decides whether live content can be seeked. It cannot only when the player is in live mode and
 * its stream URL is inferred to be an M3U8 playlist. PlayerControlPresenter also calls
 * isPlayingHls.
 */
package com.calravel.pma.feature.player.interactor;

import com.calravel.App;
import com.calravel.commons.funx.Funx;
import com.calravel.player.util.MediaType;
import com.calravel.pma.common.arch.UseCaseGetter;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Stream;

public class CanSeekCurrentLiveContentUseCase implements UseCaseGetter<Boolean> {
    @Override
    public Boolean execute() {
        Player player = App.getAudioService();
        return !isPlayingHls(player);
    }

    public static boolean isPlayingHls(Player player) {
        return player.isLiveMode() && Funx.optional(player.getStream())
                .map(Stream::getUrl)
                .map(MediaType::inferFromUrl)
                .filter(MediaType.M3U8::equals)
                .isNotEmpty();
    }
}
