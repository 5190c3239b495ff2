/*
 * Builds a share menu and sends station or segment content to email, SMS, Facebook, a Twitter
 * activity or a server-side bookmark. On the instance side, updateShareItems loads type and label
 * pairs from a resource array into two parallel lists. showShareDialog lists the labels, and the
 * caller maps a clicked position back to a type through getShareTypes. On the static side,
 * captions are filled from string templates with %% placeholders, URLs are shortened through
 * UrlUtils, and the intent starts inside the shortening callback. Bookmarks are created on an
 * AsyncTask behind a progress dialog, and the outcome is shown in an info dialog or passed to
 * ExceptionHandler.
 */
package com.calravel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.share.TwitterActivity;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.exception.ExceptionHandler;
import com.calravel.model.StationUtils;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.rbm.BookmarkDAOException;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.service.StationsCacheService;

import java.util.ArrayList;
import java.util.Calendar;

public class ShareUtils {

    public static final String TAG = "ShareUtils";

    /**
     * Share type keys, matched case-insensitively against the first element of each sub-array in
     * R.array.shareArray.
     */
    public static final String SMS_TYPE         = "sms_type";
    public static final String TWITTER_TYPE     = "twitter_type";
    public static final String FACEBOOK_TYPE    = "facebook_type";
    public static final String BOOKMARK_TYPE    = "bookmark_type";
    public static final String EMAIL_TYPE       = "email_type";

    private static String userId;
    private static String userName;

    public static final String CACHE_NAME_FORMAT = "TokenCache";

    private Context mContext;
    private Station mStation;
    private Segment mSegment;

    /**
     * Labels shown in the share dialog. Index i here always pairs with index i in mShareTypes,
     * because both lists are appended together.
     */
    private ArrayList<CharSequence> mShareItems;
    private ArrayList<String> mShareTypes;

    private static final String CACHE_USER_ID_KEY = "SwitchUserSampleUserId";
    private static final String CACHE_USER_NAME_KEY = "SwitchUserSampleUserName";

    private static final int MAX_TWITTER_LENGTH = 140;

    /**
     * Must run before showShareDialog or getShareTypes, since those read the lists built here;
     * each call replaces both lists. The bookmark entry is dropped only when a segment is given
     * and that segment is a news feed; every other entry, including bookmark with a null segment,
     * is kept in resource order.
     */
    public void updateShareItems(Context context, Station station, Segment segment) {

        mStation = station;
        mSegment = segment;
        mContext = context;
        mShareItems = new ArrayList<CharSequence>();
        String[][] shareArray = getShareArray();
        mShareTypes = new ArrayList<String>();
        for (String[] objType : shareArray) {
            if(objType[0].equalsIgnoreCase(BOOKMARK_TYPE)&&mSegment!=null){
               if(!mSegment.isNewsFeed()){
                mShareTypes.add(objType[0]);
                mShareItems.add(objType[1]);
                }
            }else{
            mShareTypes.add(objType[0]);
            mShareItems.add(objType[1]);
           }
        }
    }

    /**
     * Reads a typed array of array resources; each sub-array holds the type key at index 0 and the
     * display label at index 1. A slot whose resource id is 0 stays null in the result.
     */
    private String[][] getShareArray() {
        TypedArray arrayTyped = mContext.getResources().obtainTypedArray(R.array.shareArray);
        String[][] objectTypes = new String[arrayTyped.length()][];
        for (int i = 0; i < objectTypes.length; i++) {
            int itemId = arrayTyped.getResourceId(i, 0);
            if (itemId > 0) {
                objectTypes[i] = mContext.getResources().getStringArray(itemId);
            }
        }

        // The TypedArray is recycled only after every resource id has been read, because values
        // cannot be read after recycle.
        arrayTyped.recycle();

        return objectTypes;
    }

    public void showShareDialog(Context context, Station station, DialogInterface.OnClickListener onClickListener, Segment segment) {
        // prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(R.string.popup_share_title);
        alertbox.setIcon(android.R.drawable.ic_menu_share);
        // Shows the labels from the last updateShareItems call; the listener receives the clicked
        // position, which indexes getShareTypes.
        alertbox.setAdapter(new ShareAdapter(context, getShareItems()), onClickListener);
        AlertDialog alert = alertbox.create();
        alert.show();
    }

    public ArrayList<String> getShareTypes() {
        return mShareTypes;
    }

    public ArrayList<CharSequence> getShareItems() {
        return mShareItems;
    }

    /**
     * Adapter for the share dialog that shows one label per row in item_share.
     */
    public class ShareAdapter extends BaseAdapter {

        private final ArrayList<CharSequence> mItems;

        private final LayoutInflater mLInflater;

        public ShareAdapter(Context context, ArrayList<CharSequence> items) {
            mItems = items;
            mLInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public CharSequence getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no stable ids; the dialog listener works from positions instead.
            return 0;
        }

        @Override
        public View getView(
                final int position,
                View convertView,
                final ViewGroup parent) {

            // Reuses a recycled row when one is offered and inflates only when convertView is
            // null. attachToRoot is false because the list view adds the row itself.
            if (convertView == null) {

                convertView = mLInflater.inflate(
                        R.layout.item_share,
                        parent,
                        false);
            }

            TextView title = ((TextView) convertView.findViewById(R.id.title));
            title.setText(getItem(position));

            return convertView;
        }
    }

    /**
     * Carries a bookmark-creation outcome from doInBackground to onPostExecute. The bookmark is
     * set on success and the BookmarkDAOException on failure, so onPostExecute branches on whether
     * the bookmark is null.
     */
    private static class Result {

        private final Bookmark bookmark;
        private final Exception exception;

        private Result(final Bookmark bookmark, final Exception exception) {
            this.bookmark = bookmark;
            this.exception = exception;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public Exception getException() {
            return exception;
        }
    }

    /**
     * Puts the value only when it is neither null nor empty, so a blank value never overwrites or
     * adds a key.
     */
    private static void addToFacebookBundleIfNotNull(final Bundle parameters, final String key, final String value) {
        if (value != null && value.length() > 0) {
            parameters.putString(key, value);
        }
    }

    /**
     * The email is built inside the UrlUtils.shorten callback, so it opens only after the segment
     * URL has been shortened.
     */
    public static void shareThroughEmail(final Context context, final Segment segment) {
        Log.d(TAG, "Sharing through email...");
        UrlUtils.shorten(Ctx.activity(context), segment.getUrl(), shortUrl -> {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_default_subject));

            String footer = context.getString(R.string.share_message_footer);
            // With a program title the body reads newline, program title, segment title, short
            // URL, blank line, footer. Without one, the program line is omitted. Html.fromHtml
            // strips markup from the segment title.
            if (segment.getProgram() != null && segment.getProgram().getTitle() != null)
                emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("\n%s\n%s\n%s\n\n%s", segment.getProgram().getTitle(), Html.fromHtml(segment.getTitle()).toString(), shortUrl, footer));
            else
                emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("\n%s\n%s\n\n%s", Html.fromHtml(segment.getTitle()).toString(), shortUrl, footer));

            // When no app handles message/rfc822, the failure is logged and the user sees an alert
            // instead of a crash.
            try {
                context.startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No activity found to send emails", e);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.no_email_clients));
                builder.create().show();
            }
        });
    }

    /**
     * Creates a bookmark for a given segment; a null segment does nothing.
     */
    public static void shareThroughBookmark(final Context context, final int stationId, final Segment segment, final StationsCacheService stationService) {
        if (segment != null) {

            // A segment without a program is identified by its GUID, which must be non-empty. A
            // segment with a program needs both its own id and the program id to be 0 or greater.
            // For example, a program id of -1 marks the segment as not bookmarkable, and the alert
            // branch runs.
            final boolean canBeBookmarked = segment.getProgram() == null ?
                    segment.getGuid() != null && segment.getGuid().length() > 0 :
                    segment.getId() >= 0 && segment.getProgram().getId() >= 0;

            if (canBeBookmarked) {

                // onPreExecute and onPostExecute run on the UI thread and doInBackground on a
                // worker thread, so the service call stays off the UI thread.
                new AsyncTask<Void, Void, Result>() {

                    private ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = DialogUtils.showProgressDialog(context);
                    }

                    @Override
                    protected Result doInBackground(final Void... params) {
                        final Bookmark bookmark;
                        try {

                            // The program route passes 0 as the first argument together with the
                            // program and segment ids; the GUID route uses the station id from the
                            // caller.
                            if (segment.getProgram() != null)
                                bookmark = stationService.createBookmarkByProgramAndSegment(0, segment.getProgram().getId(), segment.getId());
                            else
                                bookmark = stationService.createBookmarkByStationIdAndGuid(stationId, segment.getGuid());

                        } catch (final BookmarkDAOException e) {
                            Log.e(TAG, "Failed to create bookmark", e);

                            return new Result(null, e);
                        }
                        return new Result(bookmark, null);
                    }

                    @Override
                    protected void onPostExecute(final Result result) {
                        // The progress dialog is dismissed before the result is shown. Any
                        // exception from dismiss is caught and printed, so it cannot stop the
                        // result dialog.
                        if (progressDialog != null) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (result.getBookmark() != null) {
                            // Name resolution: the bookmark's own program title wins. Otherwise
                            // the name from StationUtils is kept only when it is non-empty and the
                            // segment has a program; in every other case the plain segment title
                            // is used.
                            String programName = StationUtils.getProgramName(result.getBookmark());
                            if (result.getBookmark().getProgram() != null)
                                programName = result.getBookmark().getProgram().getTitle();
                            else if (programName == null || programName.length() == 0 || segment.getProgram() == null)
                                    programName = Html.fromHtml(segment.getTitle()).toString();

                            // A bookmark that already has its segment reports it was created. One
                            // with only an expected time reports the hours from now until that
                            // time. One with neither reports the segment as not available.
                            final String message = result.getBookmark().getSegment() != null ?
                                    context.getString(R.string.bookmark_created, programName) :
                                    (
                                            result.getBookmark().getSegmentExpectedAt() != null ?
                                                    context.getString(
                                                            R.string.bookmark_available,
                                                            programName,
                                                            com.calravel.rbm.impl.TimeUtils.getRangeInHours(
                                                                    Calendar.getInstance().getTime(),
                                                                    result.getBookmark().getSegmentExpectedAt())
                                                    ) :
                                                    context.getString(R.string.bookmark_not_available, programName)
                                    );

                            DialogUtils.showInfoDialog(context, message);
                        } else {
                            // A null bookmark hands the stored exception to ExceptionHandler; that
                            // exception is null if the service returned no bookmark without
                            // throwing.
                            ExceptionHandler.handle(context,result.getException());
                        }
                    }

                }.execute();
            } else {

                // The localized template takes the plain-text segment title as its only format
                // argument.
                DialogUtils.showAlertDialog(
                        context,
                        String.format(
                                context.getString(R.string.bookmark_cannot_be_bookmarked),
                                Html.fromHtml(segment.getTitle()).toString()
                        ));
            }

        }
    }

    /**
     * Bookmarks whatever was playing timeShift seconds ago on the station. The progress dialog is
     * shown on the calling thread before the task starts.
     */
    public static void shareThroughBookmark(final Context context, final int stationId,final int timeShift, final StationsCacheService stationService) {
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(context);
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(final Void... params) {

                LogUtils.d(TAG, "Bookmark shift: "+timeShift);
                final Bookmark bookmark;
                try {

                    Calendar cal = Calendar.getInstance();
                    // Subtracting the shift moves the timestamp back; for example, timeShift 300
                    // bookmarks the moment five minutes before now.
                    cal.add(Calendar.SECOND, -timeShift);
                    LogUtils.d(TAG, "Create bookmark: "+cal);
                    bookmark = stationService.createBookmarkByTime(0, stationId, cal.getTime());

                } catch (final BookmarkDAOException e) {

                    return new Result(null, e);
                }
                return new Result(bookmark, null);
            }

            @Override
            protected void onPostExecute(final Result result) {
                if (result.getBookmark() != null) {
                    final String message;
                    // The hour count picks the wording: 0 gives the available-soon text, 1 gives
                    // the in-an-hour text, and any other value is put into the general available
                    // text as a number. With no expected time, the bookmark is reported as
                    // created.
                    if (result.getBookmark().getSegmentExpectedAt() != null) {
                        final int hours = com.calravel.rbm.impl.TimeUtils.getRangeInHours(
                                Calendar.getInstance().getTime(),
                                result.getBookmark().getSegmentExpectedAt());
                        if (hours == 0) {
                            message = context.getString(
                                    R.string.bookmark_available_soon,
                                    StationUtils.getProgramName(result.getBookmark()));
                        } else if (hours == 1) {
                            message = context.getString(
                                    R.string.bookmark_available_in_hour,
                                    StationUtils.getProgramName(result.getBookmark()));
                        } else {
                            message = context.getString(
                                    R.string.bookmark_available,
                                    StationUtils.getProgramName(result.getBookmark()),
                                    hours
                            );
                        }
                    } else {
                        message = context.getString(
                                R.string.bookmark_created,
                                StationUtils.getProgramName(result.getBookmark()));
                    }

                    if (context != null) {
                        DialogUtils.showInfoDialog(
                                context,
                                message
                        );
                    }
                } else {
                    ExceptionHandler.handle(context,result.getException());
                }
                // Unlike the segment variant, the progress dialog is dismissed after the result
                // dialog has been requested.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /* ------ Live streaming functions ------------- */
    public static void shareWithFacebookLive(
            Context ctx,
            Station station,
            SongInfo songInfo,
            String program,
            String url) {

        // Live caption: with no song playing, the template without song placeholders is used;
        // otherwise the song template also fills track and artist. The station's large logo URL is
        // passed as the image.
        final String account = station.getFacebookAccount();
        final String stream = station.getName();

        String msg;
        final String msgTpl = ctx.getString(R.string.facebookShareCaption);
        final String msgWithSongTpl = ctx.getString(R.string.facebookLiveShareCaption);
        if (songInfo == null) {
            msg = fmtLiveShareMsgTpl(msgTpl, stream, program, account);
        } else
            msg = fmtLiveSongShareMsgTpl(msgWithSongTpl, stream, program, songInfo, account);

        shareWithFacebook(ctx, msg, url, null, station.getFullLargeLogoUrl());
    }


    /* ------ On Demand functions/templates ------------- */
    public static void shareWithFacebookOnDemand(
            Context ctx,
            final Station srcStation,
            final Segment segment) {

        // A null station falls back to the app's primary station, whose Facebook account and logo
        // then appear in the post.
        Station station = srcStation == null ?
                (App.ctx().model().getPrimaryStation()) :
                srcStation;

        // A news-feed segment with a non-empty image URL uses its own image; every other segment
        // uses the station logo.
        final String imageUrl =
                segment.isNewsFeed() && LangUtils.isNotEmpty(segment.getImageUrl()) ?
                segment.getImageUrl() :
                station.getFullLargeLogoUrl();
        String program = null;
        if (segment.getProgram() != null)
            program = segment.getProgram().getTitle();
        // Program is forced to an empty string so the %%Program replacement never receives null.
        if (program == null)
            program = "";
        final String segTitle = Html.fromHtml(segment.getTitle()).toString();

        final String account = station.getFacebookAccount();
        final String msgTpl = ctx.getString(R.string.facebookOnDemandShareCaption);
        final String msg = fmtSegmentShareMsgTpl(msgTpl, program, segTitle, account);

        shareWithFacebook(ctx, msg, segment.getUrl(), program, imageUrl);
    }

    /**
     * Only the message, as the quote, and the URL reach the Facebook share content. An empty or
     * null URL leaves the content URL null. The context must be an Activity, because it is cast
     * for ShareDialog.show.
     */
    public static void shareWithFacebook(Context context, String message, String url, String description, String imageUrl) {
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setQuote(message)
                .setContentUrl(LangUtils.isNotEmpty(url) ? Uri.parse(url) : null)
                .build();

        ShareDialog.show((Activity) context, linkContent);
    }

    public static void shareWithTwitterOnDemand(
            Context ctx,
            final Station srcStation,
            final Segment segment) {

        // Same primary-station fallback as the Facebook variant; the station's Twitter account
        // fills %%Account.
        Station station = srcStation == null ?
                (App.ctx().model().getPrimaryStation()) :
                srcStation;

        final String caption = ctx.getString(R.string.twitterOnDemandShareCaption);
        final String msg = buildOnDemandMsg(caption, segment, station.getTwitterAccount());

        shareWithTwitter(ctx, msg, segment.getUrl());
    }

    public static void shareWithTwitterLive(
            Context ctx,
            Station station,
            SongInfo songInfo,
            String program,
            String url) {

        final String twitterAccount = station.getTwitterAccount();
        final String stream = station.getName();

        final String singleMsg = ctx.getString(R.string.twitterShareCaption);
        final String songMsg = ctx.getString(R.string.twitterLiveShareCaption);
        final String msg = buildLiveMessage(singleMsg, songMsg, songInfo, stream, program, twitterAccount);

        shareWithTwitter(ctx, msg, url);
    }

    /**
     * Opens TwitterActivity with the caption in "twitterCaption" and, when a URL exists, the
     * shortened URL in "twitterUrl".
     */
    @SuppressWarnings("deprecation")
    private static void shareWithTwitter(final Context context, final String message, String url) {
        final Intent tw = new Intent(context, TwitterActivity.class);
        if (LangUtils.isNotEmpty(url)) {
            Log.v("Twitter url", url);
            // The activity starts only once shortening completes, and the caption is truncated
            // against the short URL's length, not the original's.
            UrlUtils.shorten(Ctx.activity(context), url, (shortUrl) -> {
                String truncatedMessage = truncateTwitterMsgIfNeeded(message, shortUrl);

                tw.putExtra("twitterCaption", truncatedMessage);
                tw.putExtra("twitterUrl", shortUrl);
                context.startActivity(tw);
            });

        } else {
            // Without a URL, no "twitterUrl" extra is set and the caption is passed untruncated.
            tw.putExtra("twitterCaption", message);
            context.startActivity(tw);
        }
    }

    /**
     * Returns the message unchanged when message plus URL length stays under MAX_TWITTER_LENGTH.
     * For example, 116 + 23 = 139 keeps it, while 117 + 23 = 140 truncates.
     */
    static String truncateTwitterMsgIfNeeded(String message, String url) {
        return isTwitterMessageNotLong(message, url) ? message : truncateTwitterMessage(message, url);
    }

    /**
     * The cut point is 140 minus the URL length minus 6; that leaves room for a space, the URL and
     * some slack. With a 23-character URL, the message keeps 111 characters plus an ellipsis, 112
     * in all. Because this runs only when message plus URL is at least 140, the message is always
     * longer than the cut point.
     */
    private static String truncateTwitterMessage(String msg, String url) {
        return msg.substring(0, MAX_TWITTER_LENGTH - url.length() - 1 - 5) + "\u2026";
    }

    /**
     * Strictly less than: a combined length of exactly 140 counts as too long.
     */
    private static boolean isTwitterMessageNotLong(String message, String url) {
        return message.length() + url.length() < MAX_TWITTER_LENGTH;
    }

    public static void shareWithSmsLive(
            Context ctx,
            Station station,
            SongInfo songInfo,
            String program,
            String url) {

        // SMS live text uses the same template filling as Twitter, including the station's Twitter
        // account for %%Account.
        final String twitterAccount = station.getTwitterAccount();
        final String stream = station.getName();

        final String singleMsg = ctx.getString(R.string.shareSmsLiveTpl);
        final String songMsg = ctx.getString(R.string.shareSmsSongTpl);
        final String msg = buildLiveMessage(singleMsg, songMsg, songInfo, stream, program, twitterAccount);

        shareWithSms(ctx, msg, url);
    }

    public static void shareWithSmsOnDemand(
            Context ctx,
            final Station srcStation,
            final Segment segment) {

        Station station = srcStation == null ?
                (App.ctx().model().getPrimaryStation()) :
                srcStation;

        final String caption = ctx.getString(R.string.shareSmsOnDemandTpl);
        final String msg = buildOnDemandMsg(caption, segment, station.getTwitterAccount());
        shareWithSms(ctx, msg, segment.getUrl());
    }

    public static void shareWithSms(
            final Context ctx,
            final String message,
            final String url) {

        // An ACTION_VIEW intent on the bare sms: URI opens the messaging app with no recipient;
        // the text goes in the "sms_body" extra.
        final Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));

        if (LangUtils.isNotEmpty(url)) {
            // With a URL, the body is sent only after shortening and gets the short URL appended;
            // without one, the message is sent as is and nothing is appended.
            UrlUtils.shorten(Ctx.activity(ctx), url,
                    (shortUrl) -> {
                        sms.putExtra("sms_body", appendUrl(message, shortUrl));
                        ctx.startActivity(sms);
                    });
        } else {
            sms.putExtra("sms_body", message);
            ctx.startActivity(sms);
        }
    }

    /**
     * Applies the same length limit as Twitter, then appends a space and the URL. For example, a
     * 111-character cut plus ellipsis plus a 23-character URL gives 112 + 1 + 23 = 136 characters.
     */
    static String appendUrl(final String message, final String url) {
        final String truncatedMsg = truncateTwitterMsgIfNeeded(message, url);
        return truncatedMsg + " " + url;
    }

    /* ------ Private common utilities ------------- */
    private static String fmtLiveShareMsgTpl(
            final String msg,
            final String stream,
            final String program,
            final String account) {

        // Every occurrence of each placeholder is replaced, in the order Program, Stream, Account.
        // String.replace throws on a null replacement, so each value must be non-null whenever its
        // placeholder appears in the template.
        String message = msg;
        if (message.contains("%%Program")) {
            message = message.replace("%%Program", program);
        }

        if (message.contains("%%Stream")) {
            message = message.replace("%%Stream", stream);
        }

        if (message.contains("%%Account")) {
            message = message.replace("%%Account", account);
        }

        return message;
    }

    private static String fmtLiveSongShareMsgTpl(final String msg,
                                                 final String stream,
                                                 final String program,
                                                 final SongInfo songInfo,
                                                 final String accout) {
        // Song and artist are replaced first, so %% placeholder text inside a track or artist name
        // is itself replaced by the later steps. The same non-null rule applies to each value
        // whose placeholder is present.
        String message = msg;
        if (message.contains("%%Song")) {
            message = message.replace("%%Song", songInfo.trackName);
        }

        if (message.contains("%%Artist")) {
            message = message.replace("%%Artist", songInfo.artistName);
        }

        if (message.contains("%%Stream")) {
            message = message.replace("%%Stream", stream);
        }

        if (message.contains("%%Program")) {
            message = message.replace("%%Program", program);
        }

        if (message.contains("%%Account")) {
            message = message.replace("%%Account", accout);
        }

        return message;
    }

    /**
     * Fills Program, Segment and Account in that order; callers pass an empty string rather than
     * null for a missing program.
     */
    private static String fmtSegmentShareMsgTpl(final String msg, final String program, final String segment, final String accout) {
        String message = msg;
        if (message.contains("%%Program")) {
            message = message.replace("%%Program", program);
        }
        if (message.contains("%%Segment")) {
            message = message.replace("%%Segment", segment);
        }
        if (message.contains("%%Account")) {
            message = message.replace("%%Account", accout);
        }

        return message;
    }

    private static String buildOnDemandMsg(final String caption, final Segment segment, final String twitterAccount) {
        final String segTitle = Html.fromHtml(segment.getTitle()).toString();
        final Program programInfo = segment.getProgram();

        // Without a program, the caption template is ignored entirely, and the message is just the
        // plain-text segment title.
        final String msg = programInfo != null ?
                fmtSegmentShareMsgTpl(caption, Strings.nullToEmpty(programInfo.getTitle()), segTitle, twitterAccount) :
                segTitle;
        return msg;
    }

    private static String buildLiveMessage(final String singleMsg,
                                           final String songMsg,
                                           final SongInfo songInfo,
                                           final String stream,
                                           final String program,
                                           final String account) {
        // A null songInfo selects the plain template; otherwise the song template is used and
        // songInfo supplies track and artist.
        return songInfo == null ?
                fmtLiveShareMsgTpl(singleMsg, stream, program, account) :
                fmtLiveSongShareMsgTpl(songMsg, stream, program, songInfo, account);
    }

    /**
     * Plain-text ACTION_SEND intent whose text is the message, a newline, then the URL.
     */
    public static Intent createShareIntent(String subject, String msg, String url) {
        return new Intent().setAction(Intent.ACTION_SEND).
                putExtra(Intent.EXTRA_SUBJECT, subject).
                putExtra(Intent.EXTRA_TEXT, msg + "\n" + url).
                setType("text/plain");
    }
}
