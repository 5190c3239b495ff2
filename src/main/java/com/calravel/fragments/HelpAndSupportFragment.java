/*
 * Shows help and support options as a list of three always-expanded sections: support emails,
 * contacting the station, and application information. initHelps fills mHelpArray, where each
 * section holds row labels and a parallel activities array whose entry at the same index decides
 * what a tap does: start an activity class, view a Uri, open an ExternalLink, or compose an email.
 * HelpAdapter reads mHelpArray to draw headers and rows, and onHelpItemsPressed looks up the
 * tapped entry by group and child position. initHelps must run before the adapter is set, since
 * every adapter method reads mHelpArray.
 */
package com.calravel.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvevia.lang.LangUtils;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.AboutActivity;
import com.calravel.activity.HelpActivity;
import com.calravel.activity.InitialActivity;
import com.calravel.activity.TutorialActivity;
import com.calravel.app.BaseFragment;
import com.calravel.component.ExternalLink;
import com.calravel.dao.CredentialsProvider;
import com.calravel.model.entity.EmailData;
import com.calravel.model.rbm.Credentials;
import com.calravel.pra.metrics.Metrics;
import com.calravel.pra.metrics.MetricsHelper;
import com.calravel.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment is part of the application support features
 * It contains various help and support options, all in a single list
 * Sections are general support & info and contact station,
 * application information, etc
 */
public class HelpAndSupportFragment extends BaseFragment {
    /**
     * One list group: header title, row labels, optional per-row subtitles and tap actions. items
     * and activities must have the same length and order, because onChildClick indexes activities
     * with the row's child position.
     */
    public class HelpSection {
        public String title;
        public ArrayList<String> items;
        public ArrayList<String> subtitles; // Optional
        public Object[] activities;  // email data, websites urls and classes
    }

    private ArrayList<HelpSection> mHelpArray;
    private ExpandableListView mHelpListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_help_and_support, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends one user-action metric for selecting help each time the fragment's activity is
        // created.
        Metrics.getInstance().sendMetrics(getActivity(), Metrics.Action.Type.UserAction,
                Metrics.Action.User.SelectHelp, 1);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setTitle(R.string.menu_help_and_support_title);

        //
        // Create the list adapter with the help sections
        //
        initHelps();
        // Looks up the list inside the layout inflated by onCreateView, which must contain
        // helpListView.
        mHelpListView = (ExpandableListView) getView().findViewById(R.id.helpListView);
        mHelpListView.setAdapter(new HelpAdapter());
        mHelpListView.setOnChildClickListener(onHelpItemsPressed);

    }

    //
    // Runs the action attached to the clicked item
    //
    ExpandableListView.OnChildClickListener onHelpItemsPressed = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView arg0, View arg1,
                                    int groupPosition, int childPosition, long id) {
            Context ctx = getActivity();
            // The tapped row's action is the entry at the same index in its section's activities
            // array; an index past the end of that array throws.
            Object activity = mHelpArray.get(groupPosition).activities[childPosition];

            if (activity instanceof Class<?>) {
                ctx.startActivity(new Intent(ctx, (Class<?>) activity));
            }

            if (activity instanceof Uri) {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, (Uri) activity));
            }
            if (activity instanceof ExternalLink) {
                // The link's intent carries a metrics screen-name override, "Help TermsOfUse".
                ctx.startActivity(((ExternalLink) activity).intent()
                        .putExtra(MetricsHelper.EXTRA_OVERRIDE_SCREEN_NAME, "Help TermsOfUse"));
            }

            //
            // In case of email sending fill the email data with the correct content
            //
            if (activity instanceof EmailData) {
                EmailData emailData = (EmailData) activity;
                // Email is composed only when the credentials provider reports valid credentials;
                // otherwise an error dialog about blank account information is shown instead.
                if (emailData.getCredentialsProvider().isValidCredentials()) {
                    sendEmail(emailData);
                } else {
                    DialogUtils.showErrorDialog(ctx, R.string.account_information_blank);
                }
            }

            // Returning true marks every click as handled, including an entry whose type matched
            // none of the branches above.
            return true;
        }
    };
    //
    // Sets the list with all the items we want to show and their type
    //


    private void initHelps() {
        String appName = App.getApplicationName();
        String appVersion = App.getApplicationVersion();
        // Resource flag deciding whether the tutorial row appears in the third section.
        boolean isTutorial= getResources().getBoolean(R.bool.showTutorial);

        HelpSection temp;
        // Stays null unless email_use_cc is set; then it becomes a one-element CC array shared by
        // the three support emails.
        String[] ccReceipient = null;
        mHelpArray = new ArrayList<>();

        //
        // First section is for the general problem
        //
        temp = new HelpSection();
        temp.items = new ArrayList<>();
        temp.items.add(getString(R.string.general_help));
        temp.items.add(getString(R.string.feature_request));
        temp.items.add(getString(R.string.bug_report));
        temp.title = getString(R.string.email_support);
        if(getResources().getBoolean(R.bool.email_use_cc)){
            String cc = getResources().getString(R.string.email_cc_support_address);
            // A blank configured CC address falls back to the favorite station's feedback email.
            if (LangUtils.isEmpty(cc)) {
                ccReceipient = new String[]{ InitialActivity.getFavoriteStationInfo().getFeedbackEmail() };
            } else {
                ccReceipient = new String[]{ cc };
            }
        }

        CredentialsProvider<Credentials> credentialsProvider =  App.getSettings().getCredentialsProvider();
        // When no credentials are stored, a placeholder Credentials with blank fields supplies the
        // username used in the subjects.
        String userName = getModel().registration().getCreds().orElse(new Credentials("", "")).username;

        // Same order as the three rows above (general help, feature request, bug report); each
        // subject is formatted with the username, app name and app version.
        temp.activities = new Object[]{
                new EmailData(new String[]{getString(R.string.email_general_request_recipient)}, ccReceipient, getString(R.string.email_general_request_subject, userName, appName, appVersion),
                        getString(R.string.email_general_request_message),
                        credentialsProvider),
                new EmailData(new String[]{getString(R.string.email_future_request_recipient)}, ccReceipient, getString(R.string.email_future_request_subject, userName, appName, appVersion),
                        getString(R.string.email_future_request_message),
                        credentialsProvider),
                new EmailData(new String[]{getString(R.string.email_bug_report_recipient)}, ccReceipient, getString(R.string.email_bug_report_subject, userName, appName, appVersion),
                        getString(R.string.email_bug_report_message),
                        credentialsProvider)
        };
        mHelpArray.add(temp);


        //
        // Second section is for the station
        //

        String stationEmail = InitialActivity.getFavoriteStationInfo().getFeedbackEmail() ;
        // The recipient comes from the favorite station, while the subject comes from the live
        // selected station.
        String stationSubject = App.ctx().model().getLiveSelectedStation().getFeedbackEmailSubject();

        temp = new HelpSection();
        temp.items = new ArrayList<>();
        temp.items.add(getString(R.string.email_the_station));
        temp.title = getString(R.string.contact_station);
        temp.subtitles = new ArrayList<>();
        // The section has only one row, so this single subtitle lines up with it at index 0.
        temp.subtitles.add("(for non-technical support)");


        // The station email has no CC and an empty message body.
        temp.activities = new Object[]{
                new EmailData(new String[]{stationEmail},null, stationSubject,
                        "", credentialsProvider),
        };
        mHelpArray.add(temp);


        //
        // Third section is for application information like
        // about page and terms of service
        //
        temp = new HelpSection();
        temp.title = getString(R.string.application_information);
        temp.items = new ArrayList<String>(5);
        // Labels and actions are appended in pairs, so rows turned on by resource flags keep each
        // action at its row's index; with both flags on there are four rows.
        List<Object> activities = new ArrayList<Object>(5);

        temp.items.add(getString(R.string.about));
        activities.add(AboutActivity.class);
        if(isTutorial){
            temp.items.add(getString(R.string.tutorial_screen));
            activities.add(TutorialActivity.class);
        }
        if (getResources().getBoolean(R.bool.showHelpMenu)) {
            temp.items.add(getString(R.string.help));
            activities.add(HelpActivity.class);
        }
        temp.items.add(getString(R.string.terms_of_use));
        activities.add(new ExternalLink(Uri.parse(getString(R.string.terms_of_use_url)), false));

        // toArray produces the Object[] that onChildClick indexes.
        temp.activities = activities.toArray();
        mHelpArray.add(temp);
    }

    //
    // Opens an e-mail chooser filled with the given data
    //
    private void sendEmail(EmailData emailData) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto Uri targets email apps; only the first recipient in
        // EmailData is put in the Uri.
        intent.setData(Uri.parse("mailto:" + emailData.getRecipients()[0]));
        // CC is added only when present; the station email passes none.
        if (emailData.getCc() != null) {
            intent.putExtra(Intent.EXTRA_CC, emailData.getCc());
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, emailData.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, emailData.getMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity act = getActivity();
        // A chooser titled with email_send lets the user pick the email app each time.
        act.startActivity(Intent.createChooser(intent, getString(R.string.email_send)));
    }

    @Override
    protected int getMenuRes() {
        return R.menu.blank_menu;
    }

    public class HelpAdapter extends BaseExpandableListAdapter {

        @Override
        public String getChild(int groupPosition, int childPosition) {
            // Returns only the row label; the tap action is kept apart, in activities.
            return mHelpArray.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child and group id is 0, and hasStableIds reports false.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled row views are reused, and their texts and subtitle visibility are set again
            // below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_help, parent, false);
            }

            TextView lableView = (TextView) convertView.findViewById(R.id.title);
            lableView.setText(getChild(groupPosition, childPosition));

            TextView subtitleView = (TextView)convertView.findViewById(R.id.subtitleTextView);
            ArrayList<String> subtitle = getGroup(groupPosition).subtitles;
            // A subtitle shows only when the section has one at this child index; otherwise the
            // view is set to GONE, which also hides a subtitle left visible on a recycled row.
            if(subtitle != null && subtitle.size()>childPosition){
                subtitleView.setText(getGroup(groupPosition).subtitles.get(childPosition));
                subtitleView.setVisibility(View.VISIBLE);
            }else{
                subtitleView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mHelpArray.get(groupPosition).items.size();
        }

        @Override
        public HelpSection getGroup(int groupPosition) {
            return mHelpArray.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Expands every group each time the group count is asked for, keeping all sections
            // open.
            int size = mHelpArray.size();
            for (int i = 0; i < size; ++i) {
                mHelpListView.expandGroup(i);
            }
            return size;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_help_header, parent, false);
            }

            TextView lableView = (TextView) convertView.findViewById(R.id.title);
            // Headers are shown upper-cased using the default locale.
            lableView.setText(getGroup(groupPosition).title.toUpperCase(Locale.getDefault()));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int i, int j) {
            // Every row is selectable, so taps reach onHelpItemsPressed.
            return true;
        }

    }

}
