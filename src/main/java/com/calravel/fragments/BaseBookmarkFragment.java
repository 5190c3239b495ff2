/*
 * Builds the pledge menu for the current station from a resource array of string arrays, where
 * each row holds a type at index 0, a label at index 1 and a URL at index 2. onPledgeClicked keeps
 * only the rows that the station and the device can support. It shows a chooser dialog when more
 * than one row remains and acts at once when exactly one remains. onDonationItemPressed matches
 * the chosen label against localized strings to open the SMS dialog, the phone dialog, the renewal
 * URL, the visit URL, or the row's own URL through the app router. The filtered labels are cached
 * in mStationItems after the first build.
 */
package com.calravel.fragments;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.app.navigation.NavUtils;
import com.calravel.pma.app.navigation.NavigationDatasource;
import com.calravel.rbm.data.Station;
import com.calravel.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Optional;

public abstract class BaseBookmarkFragment extends BaseFragment {

    private static final String TAG = "BaseBookmarkFragment";

    /**
     * Null until the first getStationItems call and never reset here, so the filtered labels
     * reflect the station and telephony support at that first call.
     */
    private ArrayList<CharSequence> mStationItems;

    void onPledgeClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.popup_station_title);
        builder.setIcon(R.drawable.ic_pledge);

        // A String array works here because every label added to the list comes from
        // getStringArray.
        CharSequence[] items = getStationItems()
            .toArray(new String[getStationItems().size()]);

        // The dialog index j maps back to the same cached list, because items was built from that
        // list.
        if (items.length > 1) {
            // Show the popup menu of available URLs:
            builder.setItems(items,
                    (dialogInterface, j) -> onDonationItemPressed(getStationItems().get(j).toString()));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (items.length != 0) {
            // Only one option available so actually do it:
            onDonationItemPressed(getStationItems().get(0).toString());
        }
    }

    private String getRenewalUrl() {
        return NavUtils.getCurrentOrMainStationProp(getModel(), Station::getRenewalUrl);
    }

    private String getVisitUrl() {
        return NavUtils.getCurrentOrMainStationProp(getModel(), Station::getUrl);
    }

    private Station getCurrentStation() {
        return getModel().getLiveSelectedStation();
    }

    /**
     * @return list of available station links for pledging.
     */
    private ArrayList<CharSequence> getStationItems() {
        PackageManager pm = getActivity().getPackageManager();
        // This is computed on every call, but it only affects the result when the cache is still
        // empty.
        boolean hasPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        Station station = getCurrentStation();

        if (mStationItems == null) {
            mStationItems = new ArrayList<CharSequence>();
            for (String[] x : getDonationArray()) {
                String itemType = x[0];
                String itemName = x[1];

                // An SMS row needs a donation number, donation text and telephony support. For
                // example, on a tablet without telephony, the list [sms_donation, visit_url]
                // reduces to just the visit label, so onPledgeClicked acts on it directly.
                if (itemType.equalsIgnoreCase("sms_donation")) {
                    if (LangUtils.isNotEmpty(station.getSmsDonationNumber())
                            && LangUtils.isNotEmpty(station.getSmsDonationText()) && hasPhone) {
                        mStationItems.add(itemName);
                    }
                } else if (itemType.equalsIgnoreCase("phone_donation")) {
                    if (LangUtils.isNotEmpty(station.getDonationPhone()) && hasPhone) {
                        mStationItems.add(itemName);
                    }
                } else if (itemType.equalsIgnoreCase("member_url")) {
                    mStationItems.add(itemName);
                } else if (itemType.equalsIgnoreCase("visit_url")) {
                    mStationItems.add(itemName);
                } else if (itemType.equalsIgnoreCase("link")) {
                    mStationItems.add(itemName);
                }

            }

        }

        return mStationItems;
	}

    /**
     * Reads the resources again on each call. Each typed-array slot holds a resource id that is
     * resolved to its string array. A slot whose id is 0 is left null in the result.
     */
    private String[][] getDonationArray() {
        TypedArray donArray = getResources().obtainTypedArray(R.array.donationArray);
        final int len = donArray.length();
        String[][] dArray = new String[len][];
        for (int i = 0; i < len; ++i) {
            int id = donArray.getResourceId(i, 0);
            if (id != 0) {
                dArray[i] = getResources().getStringArray(id);
            }
        }
        // The TypedArray must be recycled after all ids are read, because its values cannot be
        // used once it is recycled.
        donArray.recycle();

        return dArray;
    }

    /**
     * First scans every row for a case-insensitive label match. The last match wins, and its URL
     * is normalized through NavUtils.fixUrl, becoming null when that call returns empty. The label
     * is then compared against the localized popup strings. A resource label only triggers a
     * built-in action if it equals one of those strings; any other label falls through to the
     * row's own URL.
     */
    private void onDonationItemPressed(String title) {
        String[][] rawArray = getDonationArray();
        String url = null;
        for (String[] raw : rawArray) {
            if (title.equalsIgnoreCase(raw[1])) {
                Optional<String> x = NavUtils.fixUrl(raw[2]);
                url = x.orElse(null);
            }
        }

        if (title.equalsIgnoreCase(getString(R.string.popup_donation))) {
            Station station = getCurrentStation();
            DialogUtils.showDonationDialog(station, getActivity());
        } else if (title.equalsIgnoreCase(getString(R.string.popup_donation_phone))) {
            Station station = getCurrentStation();
            DialogUtils.showDonationPhoneDialog(station, getActivity());
        } else if (title.equalsIgnoreCase(getString(R.string.popup_member))) {
            showBrowser(getRenewalUrl());
        } else if (title.equalsIgnoreCase(getString(R.string.popup_visit))) {
            showBrowser(getVisitUrl());
        } else {
            showBrowser(url);
        }
    }

    /**
     * Static because it uses only the application-wide router from App.ctx(), not fragment state.
     */
    private static void showBrowser(String url) {
        App.ctx().getNavigation()
                .getRouter()
                .navigate(NavigationDatasource.createBrowserNavigation(url));
    }

}
