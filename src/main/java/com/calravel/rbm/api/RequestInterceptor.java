package com.calravel.rbm.api;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.calravel.rbm.Credentials;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Prepares the requests of {@link RbmWebApi}:
 * - {@link RbmWebApi#X_INTERNAL_ARRAY_REARRANGEMENT} "name, join": the repeated query parameter {@code name}
 *   (an array) becomes one parameter with the values joined by commas;
 * - the RBM account, when there is one, is sent with basic authentication unless
 *   {@link RbmWebApi#X_INTERNAL_AUTHORIZATION} is {@link RbmWebApi#NONE}.
 * The internal headers are not sent.
 */
class RequestInterceptor implements Interceptor {

    private final Supplier<Credentials> credentialsSupplier;

    RequestInterceptor(Supplier<Credentials> credentialsSupplier) {
        this.credentialsSupplier = credentialsSupplier;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        // The builder drops the internal headers, but they are still read from the original
        // request below.
        final Request.Builder builder = request.newBuilder()
                .removeHeader(RbmWebApi.X_INTERNAL_ARRAY_REARRANGEMENT)
                .removeHeader(RbmWebApi.X_INTERNAL_AUTHORIZATION);

        HttpUrl url = request.url();
        // Example: "ids, join" turns ?ids=1&ids=2 into a single ids parameter with the value
        // "1,2".
        for (String rearrangement : request.headers(RbmWebApi.X_INTERNAL_ARRAY_REARRANGEMENT)) {
            final List<String> parts = Splitter.on(',').trimResults().splitToList(rearrangement);
            // Any value that is not exactly two parts ending in "join" is ignored.
            if (parts.size() == 2 && "join".equals(parts.get(1))) {
                final String name = parts.get(0);
                final List<String> values = url.queryParameterValues(name);
                // A parameter that is absent stays absent.
                if (!values.isEmpty()) {
                    url = url.newBuilder().removeAllQueryParameters(name).addQueryParameter(name, Joiner.on(',').join(values)).build();
                }
            }
        }
        builder.url(url);

        final Credentials credentials = credentialsSupplier.get();
        // Credentials are fetched per request, and null means no Authorization header. header()
        // replaces any Authorization already set.
        if (credentials != null && !RbmWebApi.NONE.equals(request.header(RbmWebApi.X_INTERNAL_AUTHORIZATION))) {
            builder.header("Authorization", okhttp3.Credentials.basic(credentials.username, credentials.password));
        }
        return chain.proceed(builder.build());
    }
}
