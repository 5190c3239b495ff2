/*
 * Shows the help and support screen as a RecyclerView of four sections: settings, email support,
 * station contact and app information. Each section is rebuilt when the view is created, from
 * resource flags, the app model and the stored credentials. Every row carries an action object,
 * and HelpSection turns that object into a callback. Tapping a row calls onClick, which runs that
 * callback with the hosting activity.
 */
package com.calravel.pma.feature.helpandsupport.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.AboutActivity;
import com.calravel.activity.HelpActivity;
import com.calravel.activity.TutorialActivity;
import com.calravel.app.BaseFragment;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.ExternalLink;
import com.calravel.fragments.FavoriteSettingFragment;
import com.calravel.model.entity.EmailData;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.pma.feature.messaging.view.TopicListFragment;
import com.calravel.rbm.Credentials;

import java.util.ArrayList;
import java.util.List;

public class HelpAndSupportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_and_support, container, false);
    }

    /**
     * The view passed in is cast directly, so the inflated layout's root must itself be a
     * RecyclerView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((RecyclerView)view).setAdapter(new HelpAdapter(createContent(), this::onClick));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().setTitle(R.string.menu_help_and_support_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item and adds none, so this screen shows no option items.
        menu.clear();
    }

//////////////////////////////////////////////////////////////////////////// Utilities

    @NonNull
    private List<HelpSection> createContent() {
        // The section order here is the order of the list handed to HelpAdapter.
        ArrayList<HelpSection> out = new ArrayList<>(4);
        out.add(createSectionSettings()); // Settings
        out.add(createSectionSupport()); // Support
        out.add(createSectionContact()); // Contact
        out.add(createSectionAppInfo()); // App Info

        return out;
    }
    
    @NonNull
    private HelpSection createSectionSettings() {
        HelpSection s = new HelpSection(getString(R.string.help_and_support_section_settings));

        // Each row in this section depends on a flag, so the section can end up with no items at
        // all.
        if (App.ctx().getResources().getBoolean(R.bool.favorites_settings_enabled)) {
            s.add(
                getString(R.string.help_and_support_favorites_title),
                getString(R.string.help_and_support_favorites_subtitle),
                NavigationRequest.fragment(FavoriteSettingFragment.class)
            );
        }
        if (App.ctx().getCloudMessaging().isFeatureEnabled()) {
            s.add(
                getString(R.string.help_and_support_cloud_messaging_topics_title),
                getString(R.string.help_and_support_cloud_messaging_topics_subtitle),
                NavigationRequest.fragment(TopicListFragment.class)
            );
        }
        return s;
    }

    @NonNull
    private HelpSection createSectionSupport() {
        String applicationName = App.getApplicationName();
        String applicationVersion = App.getApplicationVersion();

        boolean isEmailCc = getResources().getBoolean(R.bool.email_use_cc);
        String emailAddressCc = getResources().getString(R.string.email_cc_support_address);

        String[] emailRecipientsCc = null;
        // With CC off, emailRecipientsCc stays null; with it on, the configured CC address is
        // used, or the primary station's feedback email when that resource is empty.
        if (isEmailCc) {
            if (LangUtils.isEmpty(emailAddressCc)) {
                emailAddressCc = App.ctx().model().getPrimaryStation().getFeedbackEmail();
                emailRecipientsCc = new String[]{emailAddressCc};
            } else {
                emailRecipientsCc = new String[]{emailAddressCc};
            }
        }

        // Without stored credentials, a Credentials built from empty strings is used, so the email
        // subjects get an empty user name.
        String userName = getModel().registration().getCreds().orElse(new Credentials("","")).username;

        HelpSection s = new HelpSection(getString(R.string.email_support));
        // Both support emails share the same CC list, and both put the same user name, app name
        // and version into their subject format.
        s.add(
            getString(R.string.general_help),
            null,
            new EmailData(
                new String[]{getString(R.string.email_general_request_recipient)}, // to
                emailRecipientsCc, // cc
                getString(R.string.email_general_request_subject, userName, applicationName, applicationVersion),
                getString(R.string.email_general_request_message)) // text
        );
        s.add(
            getString(R.string.feature_request),
            null,
            new EmailData(
                new String[]{getString(R.string.email_future_request_recipient)}, // to
                emailRecipientsCc, // cc
                getString(R.string.email_future_request_subject, userName, applicationName, applicationVersion),
                getString(R.string.email_future_request_message))  // text
        );

        return s;
    }

    @NonNull
    private HelpSection createSectionContact() {
        // The address and phone come from the primary station but the subject comes from the
        // selected station, so they can belong to different stations.
        String stationEmailAddress = App.ctx().model().getPrimaryStation().getFeedbackEmail();
        String stationEmailSubject = App.ctx().model().getLiveSelectedStation().getFeedbackEmailSubject();
        String stationPhoneNumber = App.ctx().model().getPrimaryStation().getFeedbackPhone();

        HelpSection s = new HelpSection(getString(R.string.contact_station));
        // The email row is always added, whether or not the station has a feedback address.
        s.add(
                getString(R.string.help_email_the_station),
                getString(R.string.help_email_the_station_subtitle),
                new EmailData(stationEmailAddress, stationEmailSubject, ""));
        
        // The call row appears only when a phone number is set.
        if (LangUtils.isNotEmpty(stationPhoneNumber)) {
           Intent contactStationIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + stationPhoneNumber));
           // Looks for an app that can handle the dial intent; when none is found, the row's
           // action becomes a callback instead of the intent.
           ResolveInfo info = requireContext().getPackageManager()
                   .resolveActivity(contactStationIntent, PackageManager.MATCH_DEFAULT_ONLY);
           s.add(
              getString(R.string.help_call_the_station),
              getString(R.string.help_call_the_station_subtitle),
              info == null ? ((Consumer<Activity>) activity -> {
                 // Without a dialer, the user sees the number in a dialog and the number is also
                 // placed on the clipboard.
                 new AlertDialog.Builder(activity)
                         .setMessage(getString(R.string.help_call_the_station_no_app, stationPhoneNumber))
                         .setPositiveButton("Ok", null).show();

                 ClipData clipData = ClipData.newPlainText("Station's feedback phone", stationPhoneNumber);
                 ContextCompat.getSystemService(activity, ClipboardManager.class).setPrimaryClip(clipData);
              }) : contactStationIntent);
        }

        return s;
    }

    @NonNull
    private HelpSection createSectionAppInfo() {
        boolean showTutorial = getResources().getBoolean(R.bool.showTutorial);

        HelpSection s = new HelpSection(getString(R.string.application_information));
        // About is always first; the tutorial and help rows follow only when their flags are on,
        // and the privacy and terms links always close the section.
        s.add(new HelpSection.Item(
              getString(R.string.about),
              null,
              AboutActivity.class
        ));
        if (showTutorial) {
            s.add(
                getString(R.string.tutorial_screen),
                null,
                TutorialActivity.class
            );
        }
        if (getResources().getBoolean(R.bool.showHelpMenu)) {
            s.add(
                getString(R.string.help),
                null,
                HelpActivity.class
            );
        }
        s.add(
              getString(R.string.help_and_support_privacy_title),
              null,
              new ExternalLink(Uri.parse(getString(R.string.help_and_support_privacy_url)), false)
        );
        s.add(
              getString(R.string.terms_of_use),
              null,
              new ExternalLink(Uri.parse(getString(R.string.terms_of_use_url)), false)
        );

        return s;
    }

    private void onClick(HelpSection.Item item) {
        // requireActivity throws if the fragment is no longer attached to an activity when a row
        // is clicked.
        item.performAction(requireActivity());
    }
}
