package com.calravel.pra.allegsw.membership.model;

import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.Res;

import okhttp3.Credentials;
import okhttp3.HttpUrl;

import retrofit2.Call;

public class Model {
    /**
     * returns true if an account is eligible
     */
    public static boolean isEligible(MembershipInfo acc) {
        final String crit = Res.str(R.string.allegsw__membership_criteria);
        // valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException
        // for any other resource value.
        return MembershipCriteria.valueOf(crit).isEligible(acc);
    }

    /**
     * The Allegiance url of the resource; the setting {@code allegiance.host} points its host at another server
     * (e.g. the stand-in in stubs/allegiance-server).
     */
    public static String url(int resId) {
        final String url = Ctx.str(resId);
        final String host = System.getProperty("allegiance.host");
        return host == null ? url : host + HttpUrl.get(url).encodedPath();
    }

    /**
     * creates a user info request
     */
    public static Call<MembershipInfo> requestUserInfo(String email) {

        final String baseUrl = url(R.string.allegsw__api_base_url);
        final String endpointUrl = Ctx.str(R.string.allegsw__api_endpoint_url_membership);
        final String userName = Ctx.str(R.string.allegsw__api_user_name);
        final String userPswd = Ctx.str(R.string.allegsw__api_user_pswd);
        final String webGateKey = Ctx.str(R.string.allegsw__web_gate_key);

        return MembershipCheckApi.create(baseUrl).checkAccount(endpointUrl, Credentials.basic(userName, userPswd), webGateKey, email);
    }
}
