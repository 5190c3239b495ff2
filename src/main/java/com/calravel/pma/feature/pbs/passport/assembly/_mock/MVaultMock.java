/*
 * MVault subclass whose request step returns a fixed JSON reply instead of calling the network, so
 * check parses a canned active-membership answer for any email. The constructor still takes a
 * station id, key and secret only to satisfy the parent; with the request overridden they are
 * never sent anywhere. The parent's parse and lastInfo caching run unchanged, so callers still go
 * through the real parsing path.
 */
package com.calravel.pma.feature.pbs.passport.assembly._mock;

import com.calravel.pma.feature.pbs.passport.data.MVault;

import java.io.IOException;

import javax.inject.Inject;

public class MVaultMock extends MVault {

    /**
     * Injectable constructor: the injector must be able to supply three String values for it.
     */
    @Inject
    public MVaultMock(final String vaultStationId,
                      final String vaultApiKay,
                      final String vaultApiSecret) {
        super(vaultStationId, vaultApiKay, vaultApiSecret);
    }

    /**
     * The email argument is ignored, so every call returns the same text, and no IOException is
     * ever thrown here even though the signature allows one.
     */
    @Override
    protected String peformRequest(final String email) throws IOException {
        // The shape matches what MVault.parse reads. There is no errors key, so the error branch
        // is skipped, and the first element of objects supplies status, start_date, grace_period
        // and expire_date as ISO-8601 instants with a Z offset, which ZonedDateTime.parse accepts.
        // Because status is On, MembershipInfo.hasAccess depends only on the current time falling
        // after the start date and before the grace-period date. All other fields are present but
        // unread by parse.
        return "{\n" +
                "  \"collection_info\": {\n" +
                "    \"current_page_number\": 1,\n" +
                "    \"total_items_count\": 1,\n" +
                "    \"items_per_page\": 50,\n" +
                "    \"items_current_page\": 1\n" +
                "  },\n" +
                "  \"objects\": [\n" +
                "    {\n" +
                "      \"first_name\": \"Jane\",\n" +
                "      \"last_name\": \"Doe\",\n" +
                "      \"email\": \"jane.doe@mail.example\",\n" +
                "      \"phone\": null,\n" +
                "      \"offer\": \"example-passport-offer\",\n" +
                "      \"notes\": \"\",\n" +
                "      \"start_date\": \"2020-01-23T05:00:00Z\",\n" +
                "      \"expire_date\": \"2021-10-01T05:00:00Z\",\n" +
                "      \"grace_period\": \"2022-05-02T05:00:00Z\",\n" +
                "      \"membership_id\": \"C007700958\",\n" +
                "      \"create_date\": \"2020-01-23T21:22:02Z\",\n" +
                "      \"update_date\": \"2021-06-30T08:58:25Z\",\n" +
                "      \"activation_date\": \"2020-01-23T21:27:43Z\",\n" +
                "      \"status\": \"On\",\n" +
                "      \"current_state\": {\n" +
                "        \"has_access\": true,\n" +
                "        \"explanation\": {\n" +
                "          \"status\": \"On\",\n" +
                "          \"timing\": \"within_start_expire_dates\",\n" +
                "          \"token_activated\": true\n" +
                "        }\n" +
                "      },\n" +
                "      \"provisional\": false,\n" +
                "      \"additional_metadata\": \"\",\n" +
                "      \"token\": \"country-burger-east-yellow\",\n" +
                "      \"creator\": \"EXAMPLE\",\n" +
                "      \"mvault_id\": \"d6226676-7bb2-4b04-b9dd-39caaefa56b6\",\n" +
                "      \"pbs_profile\": {\n" +
                "        \"UID\": \"9f7f5702-1194-4e1e-b7ae-3a5d9a009ed6\",\n" +
                "        \"email\": \"jane.doe@mail.example\",\n" +
                "        \"first_name\": \"Jane\",\n" +
                "        \"last_name\": \"Doe\",\n" +
                "        \"birth_date\": null,\n" +
                "        \"login_provider\": \"PBS\",\n" +
                "        \"retrieval_status\": {\n" +
                "          \"status\": 200,\n" +
                "          \"message\": \"Success\"\n" +
                "        }\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "}";
    }
}
