/*
 * Maps URI strings to methods of a mapping interface and runs the matching one in the background.
 * The constructor binds each accepted interface method's path template to the given implementation
 * and builds one router on the base URI. dispatch parses the id, looks up the route and wraps the
 * call in a Maybe.
 */
package com.calravel.pra.player.service.dispatcher;

import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.commons.android.content.UriMapper;
import com.calravel.commons.func.Function;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

@SuppressWarnings({"rawtypes", "unchecked"})
class UriDispatcher {

    private final static String TAG = UriDispatcher.class.getSimpleName();

    private final UriMapper<Function<Uri, ?>> router;

    public <T> UriDispatcher(Class<T> mappingInterface, T mappingImpl, Uri baseUri) {
        // Only interface methods are scanned, so a class argument is refused before any routing is
        // built.
        LangUtils.require(mappingInterface.isInterface(), mappingInterface + " is not interface");

        router =  Stream.of(mappingInterface.getMethods())
                .map(ServiceMethod::fromMethod)
                .flatMap(Optional::stream)
                .reduce(new UriMapper.Builder(), (builder, method) -> builder.addPath(method.uriPathTemplate, LangUtils.uncheck((Uri uri) -> method.apply(mappingImpl, uri))))
                .baseUri(baseUri)
                .build();
    }

    protected Maybe<?> dispatch(String parentId) {
        final Uri uri = Uri.parse(parentId);
        // The call runs on the io scheduler and errors with a timeout after 15 seconds; an
        // unmatched URI becomes an error Maybe instead.
        final Maybe<?> maybe = router.match(uri)
                .map(function -> Maybe.fromCallable(() -> function.apply(uri)).subscribeOn(Schedulers.io()).timeout(15, TimeUnit.SECONDS))
                .orElse(Maybe.error(() -> LangUtils.error("Can't find service method for URI:" + uri)));
        // Errors are logged and then turned into completion, so callers see an empty result rather
        // than an error.
        return maybe.observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> onError(parentId, e))
                .onErrorComplete();
    }

    private void onError(String parentId, Throwable e) {
        Log.e(TAG, "Can't work with id: " + parentId, e);
    }
}
