/*
 * Helpers for URL strings and Uris: getting a file's base name, adding a missing http scheme
 * before parsing, spotting image links, rewriting one query parameter, and shortening links with
 * the Bitly shortener. Both shorten variants follow one rule: a null URL gives no shortened
 * result, and a missing access token or any shortener error gives back the original URL. In both,
 * the network call runs on the RxJava io scheduler.
 */
package com.calravel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.google.common.base.Strings;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pra.urlshortener.bitly.BitlyUrlShortener;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Set;

public class UrlUtils {

	private static final String TAG = UrlUtils.class.getSimpleName();

	/**
	 * Returns the base name of the last path segment, cut at its first dot:
	 * ".../images/logo.small.png" gives "logo".
	 */
	public static String getImageName(String url) {
        int startIndex = url.lastIndexOf('/');
        if (startIndex >= 0) {
            url = url.substring(startIndex + 1);
        }
        int endIndex = url.indexOf('.');
        return endIndex >= 0 ? url.substring(0, endIndex) : url;
    }

    /**
     * Null or empty input gives an empty Optional; a parse failure is logged and also gives an
     * empty Optional.
     */
    public static Optional<Uri> repairHttpUrl(String url) {
        return Optional.ofNullable(url)
                .filterNot(Strings::isNullOrEmpty)
                .map(UrlUtils::prependHttp)
                .map(str -> Exceptional.of(() -> Uri.parse(str)))
                .executeIfPresent(exc -> exc.ifException(e -> Log.w(TAG, "Error repairHttpUrl(" + url + "): " + e.getMessage())))
                .flatMap(Exceptional::getOptional);
    }

    private static String prependHttp(String str) {
        String lowerStr = str.toLowerCase();
        return (lowerStr.startsWith("https://") || lowerStr.startsWith("http://")) ? str : "http://" + str;
    }

    /**
     * With a null handler nothing happens. A null URL or an empty token calls the handler at once
     * on the caller's thread. Otherwise a progress dialog is shown when an activity is given, the
     * dialog is dismissed on terminate, and the handler then gets the result on the io scheduler
     * thread.
     */
    public static void shorten(Activity activity, String url, ShortenedUrlHandler urlHandler) {
    	if (urlHandler != null) {
    		if (url == null) {
    			urlHandler.handleShortenedUrl(null);
    		} else {
    			String bitleyToken = Res.str(R.string.bitly_generic_access_token);
    			if (LangUtils.isEmpty(bitleyToken)) {
    			    Log.w(TAG, "URL Shortener is not set");
    				urlHandler.handleShortenedUrl(url);
    			} else {
    				ProgressDialog progressDialog = activity != null
    							? ProgressDialog.show(activity, null, Res.str(R.string.progress_bar_title))
    							: null;

	    			Single.fromCallable(() ->
                        Exceptional.of(() -> new BitlyUrlShortener(bitleyToken).shorten(url))
                            .ifException(ex -> Log.e(TAG, "Error while shortening URL", ex))
                            .getOptional()
                            .orElse(url)
	    			).subscribeOn(Schedulers.io())
	    			.doOnTerminate(() -> {
    					if (progressDialog != null) {
    						progressDialog.dismiss();
    					}
                    })
                    .subscribe(urlHandler::handleShortenedUrl);
    			}
    		}
    	}
    }

    /**
     * Nothing runs until subscription. onErrorReturnItem also covers failures outside the
     * Exceptional, so a failure ends with the original URL instead of an error.
     */
    public static Maybe<String> shorten(String url) {
        if (url == null) {
            return Maybe.empty();
        }
        String bitleyToken = Res.str(R.string.bitly_generic_access_token);
        if (LangUtils.isEmpty(bitleyToken)) {
            Log.w(TAG, "URL Shortener is not set");
            return Maybe.just(url);
        }
        return Maybe.fromCallable(() ->
            Exceptional.of(() -> new BitlyUrlShortener(bitleyToken).shorten(url))
                .ifException(ex -> Log.e(TAG, "Error while shortening URL", ex))
                .getOptional()
                .orElse(url)
        ).onErrorReturnItem(url)
                .subscribeOn(Schedulers.io());
    }

    public interface ShortenedUrlHandler {
    	void handleShortenedUrl(String shorted);
    }

	/**
	 * Case-insensitive substring test anywhere in the URL, so "a.JPG?x=1" matches and so does
	 * "a.png.html".
	 */
	public static boolean isImage(String url) {
		url = url.toLowerCase(Locale.getDefault());
		return url.contains(".png")
				|| url.contains(".jpg")
				|| url.contains(".jpeg")
				|| url.contains(".gif");
	}

	/**
	 * Rebuilds the query in the order getQueryParameterNames returns, putting newValue in place of
	 * parName's value. A name absent from the query is not added, and a repeated name keeps only
	 * its first value.
	 */
	public static Uri replaceQueryParam(Uri uri, String parName, String newValue) {

        Set<String> paramNames = uri.getQueryParameterNames();

        Uri.Builder builder = uri.buildUpon().clearQuery();

        for (String name : paramNames) {
            String value = name.equals(parName) ? newValue : uri.getQueryParameter(name);
            builder.appendQueryParameter(name, value);
        }

        return builder.build();
    }
}
