/*
 * Picks a segment's author as a receiver address only when the segment has exactly one author and
 * that value passes the email check. Zero authors give an empty result, and several authors give
 * an empty result plus a logged warning.
 */
package com.calravel.pma.feature.voicerecorder.interactor;

import android.util.Log;

import androidx.annotation.NonNull;

import com.calravel.pma.common.arch.UseCase;
import com.calravel.rbm.data.Segment;
import com.calravel.utils.StringUtils;

import java.util.Optional;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SetReceiverFromSegmentAuthorUseCase implements UseCase<Segment, Optional<String>> {

    private static final String TAG = "SetReceiverFromSegment";

    @Inject
    public SetReceiverFromSegmentAuthorUseCase() {}

    @NonNull
    @Override
    public Optional<String> execute(@NonNull final Segment segment) {
        final Set<String> authors = segment.getAuthors();
        switch (authors.size()){
            case 1:
                // With one element, findFirst yields it, and the filter empties the Optional when
                // it is not a valid email.
                return authors.stream()
                        .findFirst()
                        .filter(StringUtils::isEmailValid);
            case 0:
                    break;
            default:
                Log.w(TAG, "more than one author");
        }

        return Optional.empty();
    }
}
