/*
 * Builds an XML request from the caller's query plus a secure code, access key and radius read
 * from string resources, and posts it to the member card URL resource. It then deserializes the
 * reply into the XmlList type the caller passes. A failed request is logged and leaves a null
 * body. Any exception while deserializing or copying the list is logged and turns into an empty
 * ArrayList, so callers get an empty result instead of an exception.
 */
package com.calravel.pra.memberbenefits.api;

import android.util.Log;

import com.calravel.commons.android.app.Res;
import com.calravel.commons.serialization.SerDes;
import com.calravel.commons.serialization.simplexml.XmlList;
import com.calravel.commons.connection.http.Httpx;
import com.annimon.stream.Exceptional;
import com.annimon.stream.function.Supplier;
import com.calravel.R;

import java.util.ArrayList;

public class MemberBenefitsApi {
    private static final String TAG = "MemberBenefitsApi";

    /**
     * These three resource strings are resolved once, when the instance is created, and reused for
     * every request.
     */
    private final String mSecureCode = Res.str(R.string.memberCardSecureCode);
    private final String mAccessKey = Res.str(R.string.memberCardAccessKey);
    private final String mRadius = Res.str(R.string.memberCardRadius);

    public <T> ArrayList<T> request(String action, String category, int offset, int maxRecords, String keyword, String latitude, String longitude, Class<? extends XmlList<T>> listClass) {
        MemberCardRequest request = new MemberCardRequest();

        request.securecode = mSecureCode;
        request.access_key = mAccessKey;
        request.radius = mRadius;
        request.longitude = longitude;
        request.latitude = latitude;
        request.action = action;
        // Every request field is a String element, so offset and maxRecords are sent as decimal
        // text; for example, 20 becomes "20".
        request.offset = String.valueOf(offset);
        request.maxrecords = String.valueOf(maxRecords);
        request.category = category;
        request.keyword = keyword;

        final String requestXMLBody = SerDes.XML.get().serialize(request);
        final String responseXMLBody = responseStringForRequest(Res.str(R.string.memberCardUrl), requestXMLBody);

        // If getData returns null, ArrayList's copy constructor throws NullPointerException, which
        // lands in the same logged fallback. The raw ArrayList cast bridges the type that
        // Exceptional infers here.
        return (ArrayList) Exceptional.of(() -> new ArrayList<>(SerDes.XML.get().deserialize(responseXMLBody, listClass).getData()))
                .ifException(exception -> Log.e(TAG, "Error while parsting MemberBenefits", exception))
                .getOrElse((Supplier<ArrayList<T>>) ArrayList::new);
    }

    private static String responseStringForRequest(String url, String body) {
        try {
            // Any exception from building, sending or reading the call is caught below, and null
            // is returned in its place.
            return Httpx.request(url).post(Httpx.MEDIA_TYPE_XML, body).withLogs().execute().body().string();
        } catch (Exception e) {
            Log.e(TAG, "Unable to make request", e);
        }
        return null;
    }
}
