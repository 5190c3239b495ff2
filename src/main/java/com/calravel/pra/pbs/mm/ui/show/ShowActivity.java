/*
 * Shows a single show: its header, HTML description, season picker, social link buttons and up to
 * four clip galleries. The activity is the view side of a presenter created in onCreate with the
 * show id read from the launching intent. The presenter pushes data back through the
 * ShowScreen.View callbacks, and the activity passes user choices to it: asset selection, season,
 * recent clips and next page. Each gallery is a RecyclerView whose GridAdapter adds a trailing
 * load-more cell while more items exist. One shared attach listener spots that cell, asks for the
 * next page and is re-armed by refreshGallery.
 */
package com.calravel.pra.pbs.mm.ui.show;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevia.android.app.Ctx;
import com.solvevia.android.app.LocalIntentStarter;
import com.solvevia.android.app.Res;
import com.solvevia.android.util.Ui;
import com.solvevia.android.view.UpdatableWith;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.function.Consumer;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.app.BaseActivity;
import com.calravel.pra.pbs.mm.domain.service.data.Link;
import com.calravel.pra.pbs.mm.ui.show.data.ViewInfo;
import com.calravel.utils.Resizer;
import com.calravel.utils.ShareUtils;
import com.calravel.utils.UiUtils;

import java.util.List;

public class ShowActivity extends BaseActivity implements ShowScreen.View {
    private static final String TAG = "ShowActivity";
    /**
     * Intent extra key for the show id; starter writes it and onCreate reads it back.
     */
    private static final String EXTRA_SHOW_ID = App.keys.extra("SHOW_ID");
    /**
     * Set by setTitle; gotoVideo and ThmbHolder.share read it, so it stays null until the
     * presenter has supplied a title.
     */
    private String mShowTitle;

    /**
     * Set by enableChildSecurity; gotoVideo passes its negation as the player's childSecurity
     * flag.
     */
    private boolean mForKids;
    private String mShowId;

    /**
     * Package-private so ThmbHolder, a static nested class, can reach the presenter through the
     * activity context.
     */
    ShowScreen.Presenter mPresenter;

    public ShowActivity() {
    }

    public static LocalIntentStarter starter(String showId) {
        return new LocalIntentStarter(ShowActivity.class, new Intent().putExtra(EXTRA_SHOW_ID, showId));
    }

    /**
     * A single listener instance is shared by every gallery, which lets setupOnMoreLookup remove
     * it before adding it and so keep at most one registration per RecyclerView.
     */
    private RecyclerView.OnChildAttachStateChangeListener mOnMoreLookup = new OnMoreLookup();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setChildSecurityCheckEnabled(false);

        super.onCreate(savedInstanceState);

        // Lets content draw under the status bar; together with the transparent status bar (API
        // 21+ only) the header image shows through it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.pbs__activity_show);

        getIntent().getCategories();

        mShowId = getIntent().getStringExtra(EXTRA_SHOW_ID);

        // Runs after setContentView because the presenter's callbacks look up views with findView
        // and need the layout inflated.
        mPresenter = new ShowPresenter(this);
        mPresenter.loadShow(mShowId);

        {
            Toolbar toolbar = find(Toolbar.class, R.id.header_toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar shows no text; the show name goes into the show panel through setTitle
            // instead.
            actionBar.setTitle(null);
        }

        // Read-more toggle made of two listeners that swap each other: expanding allows 10
        // description lines and installs the collapser, and collapsing returns to 2 lines and
        // reinstalls the outer listener.
        findView(R.id.read_more).setOnClickListener(
                new View.OnClickListener() {
                    // Captured here because inside the collapser's onClick, this refers to the
                    // collapser and not to the outer listener.
                    View.OnClickListener instance = this;

                    final View.OnClickListener collapser = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TextView) Ui.find(findView(R.id.show), R.id.description)).setMaxLines(2);
                            v.setOnClickListener(instance);
                            ((Button) v).setText(getString(R.string.pbs__show_activity_read_more));
                        }
                    };

                    @Override
                    public void onClick(View v) {
                        ((TextView) Ui.find(findView(R.id.show), R.id.description)).setMaxLines(10);
                        v.setOnClickListener(collapser);
                        ((Button) v).setText(getString(R.string.pbs__show_activity_read_less));
                    }
                }
        );

        // Screens narrower than 350dp get the short label; the FrameLayout's first child is taken
        // to be the TextView holding that label.
        if (UiUtils.px2dp(Ctx.res().getDisplayMetrics().widthPixels) < 350) {
            ((TextView) ((FrameLayout) findView(R.id.season_select)).getChildAt(0)).setText(getString(R.string.pbs__show_activity_select_season_short));
        }
    }

    @Override
    public void setTitle(String title) {
        // Kept for later video launches and share messages.
        mShowTitle = title;
        Ui.setText(findView(R.id.show), R.id.title, title);
    }

    @Override
    public void setDescription(CharSequence text) {
        // The text is parsed as HTML, so it must not be null; on API 24+ compact mode is used, and
        // older versions use the single-argument form.
        Spanned desc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desc = Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            desc = Html.fromHtml(text.toString());
        }

        Ui.setText(findView(R.id.show), R.id.description, desc);
    }

    @Override
    public void setHeader(ViewInfo iti) {
        {
            // A header counts as playable only when it carries an id; then a tap selects that
            // asset, and otherwise the click listener is removed and the overlay and info block
            // are hidden. The passport badge follows iti.passport either way.
            boolean hasData = iti.id != null;
            View container = findViewById(R.id.header_image_container);
            View htel = Ui.find(container, R.id.info);

            container.setOnClickListener(hasData ? view -> {
                mPresenter.selectAsset(iti.id);
            } : null);

            Ui.setDisplaying(Ui.find(container, R.id.overlay), hasData);
            Ui.setVisibility(Ui.find(container, R.id.passport), iti.passport);
            Ui.setDisplaying(htel, hasData);

            if (hasData) {
                Ui.setText(htel, R.id.title, iti.title);
                Ui.setText(htel, R.id.subtitle, iti.subtitle);
            }

            // A null image leaves whatever the ImageView already shows.
            if (iti.image != null) {
                ImageView imageView = (ImageView) findView(R.id.image);
                String imageUrl = resizerUriForHeader(iti.image);
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            }
        }
    }

    @Override
    public void setLinks(List<Link> links, String showName) {
        View stayConnected = findView(R.id.stay_connected);
        ViewGroup linksContainer = (ViewGroup) Ui.find(stayConnected, R.id.stay_connected_links);
        // The whole section is hidden when there are no links, but the title is still filled in
        // with the show name.
        Ui.setDisplaying(stayConnected, LangUtils.isNotEmpty(links));
        Ui.setText(stayConnected, R.id.stay_connected_title, Ui.fromHtml(getString(R.string.stay_connected_1s, showName)));

        // Cleared first so that repeated calls replace the buttons instead of adding to them.
        linksContainer.removeAllViews();
        for (Link link : links) {
            View linkBtn = createLinkButton(link, linksContainer);
            linksContainer.addView(linkBtn);
        }
    }

    @Override
    public void setSeasons(List<ViewInfo> seasons, int selection) {
        // With no seasons, the picker, the season title and the surrounding control are all
        // hidden.
        if (seasons.isEmpty()) {

            final View control = findView(R.id.season_select);
            final TextView seasonTitle = (TextView) findView(R.id.season_title);

            // if there are no seasons then don't show
            Ui.setDisplaying(control, false);
            Ui.setDisplaying(seasonTitle, false);
            Ui.setDisplaying(findView(R.id.seasons_control), false);
        } else {
            showSeasonsControls(seasons, selection);
        }
    }

    /**
     * selection must be a valid index into seasons, or get throws. The picker itself is shown only
     * when there is more than one season to switch between.
     */
    public void showSeasonsControls(List<ViewInfo> seasons, int selection) {
        final ViewInfo seasonExti = seasons.get(selection);
        final View control = findView(R.id.season_select);
        final TextView seasonTitle = (TextView) findView(R.id.season_title);

        Ui.setDisplaying(findView(R.id.seasons_control), true);
        Ui.setVisibility(control, seasons.size() > 1);
        Ui.setDisplaying(seasonTitle, true);

        ArrayAdapter<ViewInfo> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);
        // Position 0 is treated as the recent entry and loads recent clips for the show; any other
        // position selects that season by id. For example, tapping index 2 calls selectSeason with
        // seasons[2].id, shows its title and closes the dialog.
        DialogInterface.OnClickListener listener = (df, pos) -> {
            ViewInfo toSeasonInfo = adapter.getItem(pos);
            if (pos == 0) { // recents
                mPresenter.loadRecent(mShowId);
            } else {
                mPresenter.selectSeason(toSeasonInfo.id);
            }
            seasonTitle.setText(toSeasonInfo.title);
            df.dismiss();
        };

        // Built once per call with the current selection preselected, then reused on each tap of
        // the picker.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.pbs__show_activity_select_season))
                .setSingleChoiceItems(adapter, selection, listener)
                .create();

        seasonTitle.setText(seasonExti.title);
        control.setOnClickListener(view -> {
            dialog.show();
        });
    }

    @Override
    public void connectGallery(@NonNull ShowScreen.Gallery gallery, @NonNull List<ViewInfo> clipInfos, boolean hasMore) {
        // Each gallery maps to its own panel; EXTRAS and SHOW_EXTRAS share the same heading text.
        switch (gallery) {
            case EPISODES:
                populate(gallery, findView(R.id.episodes), getString(R.string.pbs__show_activity_episodes), clipInfos, hasMore);
                break;
            case EXTRAS:
                populate(gallery, findView(R.id.clips), getString(R.string.pbs__show_activity_extras), clipInfos, hasMore);
                break;
            case SPECIALS:
                populate(gallery, findView(R.id.specials), getString(R.string.pbs__show_activity_specials), clipInfos, hasMore);
                break;
            case SHOW_EXTRAS:
                populate(gallery, findView(R.id.show_extras), getString(R.string.pbs__show_activity_extras), clipInfos, hasMore);
                break;
        }
    }

    @Override
    public void refreshGallery(@NonNull ShowScreen.Gallery gallery, boolean hasMore) {
        // Reuses the adapter that connectGallery installed, so it only works on a gallery that has
        // already been connected.
        switch (gallery) {
            case EPISODES:
                refresh(findView(R.id.episodes), hasMore);
                break;
            case EXTRAS:
                refresh(findView(R.id.clips), hasMore);
                break;
            case SPECIALS:
                refresh(findView(R.id.specials), hasMore);
                break;
            case SHOW_EXTRAS:
                refresh(findView(R.id.show_extras), hasMore);
                break;
        }
    }

    /**
     * The clip's fields fill the player launcher, and the show title serves as both collection and
     * parent name. The cast restores the Launcher type after accept attaches the share info, so
     * startWithPassportCheck can run with the clip's passport flag.
     */
    @Override
    public void gotoVideo(ViewInfo vti) {
        ((VideoPlayerActivity.Launcher) new VideoPlayerActivity.Launcher()
                .imageUrl(vti.image)
                .description(vti.description)
                .videoPath(vti.video)
                .videoTitle(vti.title)
                .videoCollection(mShowTitle)
                .videoSubtitle(vti.subtitle)
                .parentName(mShowTitle)
                .childSecurity(!mForKids)
                .accept(newEpisodeShareInfoSetter(vti, mShowTitle)))
                .startWithPassportCheck(this, vti.passport);
    }

    @Override
    public void enableChildSecurity(boolean enable) {
        // Stored before the model check so gotoVideo can use the same flag later.
        mForKids = enable;
        getModel().getChildSecurity().check(enable);
    }

    /**
     * Inflated without attaching to parent; setLinks adds it. A tap opens the link value as an
     * ACTION_VIEW intent.
     */
    private View createLinkButton(Link link, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageButton button = (ImageButton) inflater.inflate(R.layout.pbs__layout_stay_connected_btn, parent, false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.value)));
            }
        });

        // The icon is chosen by profile name: producer links whose URL contains "pbskid" get the
        // kids icon and other producer links the general one, while an unknown profile leaves the
        // button with no image.
        switch (link.profile) {
            case "producer":
                if (link.value.contains("pbskid"))
                    button.setImageResource(R.drawable.app_ic_pbskids);
                else
                    button.setImageResource(R.drawable.app_ic_pbs);
                break;
            case "facebook":
                button.setImageResource(R.drawable.app_ic_facebook);
                break;
            case "twitter":
                button.setImageResource(R.drawable.app_ic_twitter);
                break;
            case "instagram":
                button.setImageResource(R.drawable.app_ic_instagram);
                break;
            case "pinterest":
                button.setImageResource(R.drawable.app_ic_pinterest);
                break;
            case "tumblr":
                button.setImageResource(R.drawable.app_ic_tumblr);
                break;
            default:
                button.setImageDrawable(null);
                break;
        }
        return button;
    }

    private void populate(ShowScreen.Gallery gallery, View panel, CharSequence title, List<ViewInfo> infos, boolean hasMore) {
        Log.e(TAG, "populate() called with: panel = [" + panel + "], title = [" + title + "], infos = [" + infos + "], hasMore = [" + hasMore + "]");
        TextView textView = (TextView) Ui.find(panel, R.id.title);
        RecyclerView recyclerView = (RecyclerView) Ui.find(panel, R.id.grid);

        // The panel is hidden when infos is empty, and a fresh adapter replaces any earlier one
        // each time.
        Ui.setDisplaying(panel, LangUtils.isNotEmpty(infos));
        textView.setText(title);

        recyclerView.setAdapter(new GridAdapter(gallery, infos, hasMore));

        // Arms or disarms the load-more detection to match the new adapter.
        setupOnMoreLookup(hasMore, recyclerView);
    }

    private void refresh(View panel, boolean hasMore) {
        Log.e(TAG, "refresh() called with: panel = [" + panel + "], hasMore = [" + hasMore + "]");
        RecyclerView recyclerView = (RecyclerView) Ui.find(panel, R.id.grid);
        GridAdapter adapter = (GridAdapter) recyclerView.getAdapter();
        // The item list is unchanged, so only the trailing load-more cell appears or disappears,
        // and a full data-set change is signalled.
        adapter.setHasMore(hasMore);
        adapter.notifyDataSetChanged();

        setupOnMoreLookup(hasMore, recyclerView);
    }

    private void setupOnMoreLookup(boolean hasMore, RecyclerView recyclerView) {
        // Removal comes first so that a second add cannot stack up duplicate callbacks and fire
        // loadMore twice for one load-more cell.
        recyclerView.removeOnChildAttachStateChangeListener(mOnMoreLookup);
        if (hasMore) {
            recyclerView.addOnChildAttachStateChangeListener(mOnMoreLookup);
        }
    }

    static String resizerUriForThumb(String imageUrl) {
        // Thumbnails are requested at 300x186; the header uses 640x360 through the same call.
        return Resizer.createResizerUri(300, 186, 100, Resizer.ImageJustify.NONE, imageUrl, null);
    }

    static String resizerUriForHeader(String imageUrl) {
        return Resizer.createResizerUri(640, 360, 100, Resizer.ImageJustify.NONE, imageUrl, null);
    }

    /**
     * Holder for one clip cell: a tap on the image selects the asset, and the menu button opens a
     * popup that offers sharing.
     */
    static class ThmbHolder extends RecyclerView.ViewHolder implements
            UpdatableWith<ViewInfo>,
            View.OnClickListener {

        final TextView mTextView, mText2View;
        final ImageView mImageView, mPassportIcon;

        /**
         * Set by updateWith; both click paths read it, so they rely on the cell having been bound
         * first.
         */
        private ViewInfo mInfo;

        ThmbHolder(View root) {
            super(root);

            mTextView = (TextView) Ui.find(root, R.id.text);
            mImageView = (ImageView) Ui.find(root, R.id.image);
            mText2View = (TextView) Ui.find(root, R.id.text2);
            mPassportIcon = (ImageView) Ui.find(root, R.id.passport);

            View btn = root.findViewById(R.id.menu);
            btn.setOnClickListener(this);
            mImageView.setOnClickListener(this);

            View parent = (View) btn.getParent();

            // enlarge the menu button's touch area once it has been laid out
            parent.post(() -> {
                Rect delegateArea = new Rect();
                btn.getHitRect(delegateArea);

                // 20dp is added on every side; a 24dp button, for example, gets a hit area of
                // about 64dp square. The parent supports only one touch delegate, so this replaces
                // any it already had.
                int extraPixels = Ui.dp2px(parent.getContext(), 20.0F);
                delegateArea.top -= extraPixels;
                delegateArea.bottom += extraPixels;
                delegateArea.left -= extraPixels;
                delegateArea.right += extraPixels;

                TouchDelegate expandedArea = new TouchDelegate(delegateArea, btn);
                parent.setTouchDelegate(expandedArea);
            });
        }

        @Override
        public void updateWith(ViewInfo ti) {
            mInfo = ti;
            mTextView.setText(ti.title);
            mText2View.setText(ti.subtitle);

            String imageUri = ti.image;
            // Empty or null URLs clear the image so that a recycled cell does not keep the
            // previous clip's picture.
            if (LangUtils.isNotEmpty(imageUri)) {
                String resizerUri = resizerUriForThumb(imageUri);
                ImageLoader.getInstance().displayImage(resizerUri, mImageView);
            } else {
                mImageView.setImageDrawable(null);
            }

            Ui.setVisibility(mPassportIcon, ti.passport);
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            // Clicks count only when the view's context is a ShowActivity; the menu button opens
            // the popup and every other click, the image included, selects the asset.
            if (context instanceof ShowActivity) {
                if (view.getId() != R.id.menu) {
                    selectAsset((ShowActivity) context);
                } else {
                    showMenuPopup(view, (ShowActivity) context);
                }
            }
        }

        private void selectAsset(ShowActivity context) {
            context.mPresenter.selectAsset(mInfo.id);
        }

        private void showMenuPopup(View anchor, ShowActivity context) {
            PopupMenu popupMenu = new PopupMenu(context, anchor);
            popupMenu.inflate(R.menu.pbs__show_gallery_item);
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menu_share) {
                    share(context);
                    return true;
                }
                return false;
            });
            popupMenu.show();
        }

        private void share(ShowActivity context) {
            // The formatted message is stripped of HTML and then used as both share subject and
            // text, with the clip's web page as the link.
            String message = formatShareMessage(context.mShowTitle, mInfo.title);
            Spanned html = Html.fromHtml(message);
            String subject = html.toString();
            Intent intent = ShareUtils.createShareIntent(subject, subject, mInfo.webPage);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.popup_share_title)));
        }
    }

    /**
     * Adapter over a gallery's clips plus an optional final load-more row; it also remembers which
     * gallery it serves so OnMoreLookup can tell the presenter.
     */
    private static class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VT_DEFAULT = 0;
        private static final int VT_HAS_MORE = 1;

        private final List<ViewInfo> mViewInfos;
        private boolean mHasMore;
        private final ShowScreen.Gallery mGallery;

        public GridAdapter(@NonNull ShowScreen.Gallery gallery, List<ViewInfo> viewInfos, boolean hasMore) {
            mGallery = gallery;
            // Keeps the caller's list as given; positions index straight into it.
            mViewInfos = viewInfos;
            mHasMore = hasMore;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VT_DEFAULT) {
                View root = View.inflate(parent.getContext(), R.layout.pbs__item_clip, null);
                return new ThmbHolder(root);
            } else {
                View root = View.inflate(parent.getContext(), R.layout.pbs__item_load_more, null);
                // The tag marks this view as the load-more cell so OnMoreLookup can recognise it
                // when it attaches.
                root.setTag(VT_HAS_MORE);
                return new RecyclerView.ViewHolder(root) {
                };
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 5 infos and more to load, getItemCount is 6 and position 5 is the load-more
            // row; without more, every position is a clip.
            return (mHasMore && (position == getItemCount() - 1)) ? VT_HAS_MORE : VT_DEFAULT;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The load-more holder has nothing to bind.
            if (holder instanceof ThmbHolder)
                ((ThmbHolder) holder).updateWith(mViewInfos.get(position));
        }

        @Override
        public int getItemCount() {
            return mViewInfos.size() + (mHasMore ? 1 : 0);
        }

        public void setHasMore(boolean hasMore) {
            mHasMore = hasMore;
        }

        public ShowScreen.Gallery getGallery() {
            return mGallery;
        }
    }

    /**
     * Fires when the load-more cell scrolls into view. It unregisters itself first so the same
     * cell cannot trigger a second request, then asks the presenter for that gallery's next page.
     * refreshGallery re-registers it when more remain.
     */
    private class OnMoreLookup implements RecyclerView.OnChildAttachStateChangeListener {

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Untagged views compare against null and are ignored; only a tag equal to VT_HAS_MORE
            // matches.
            if (Integer.valueOf(GridAdapter.VT_HAS_MORE).equals(view.getTag())) {

                RecyclerView parent = (RecyclerView) view.getParent();
                parent.removeOnChildAttachStateChangeListener(this);

                GridAdapter adapter = (GridAdapter) parent.getAdapter();

                mPresenter.loadMore(adapter.getGallery());
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    }

    /**
     * Builds a callback that puts the episode's plain-text share message and web page on a player
     * launcher; gotoVideo passes it through accept.
     */
    @NonNull
    public static Consumer<VideoPlayerActivity.Launcher> newEpisodeShareInfoSetter(ViewInfo vti, String showTitle) {
        return l -> {
            String sharableText = formatShareMessage(showTitle, vti.title);
            sharableText = Html.fromHtml(sharableText).toString();
            String url = vti.webPage;
            l
                    .shareSubject(sharableText)
                    .shareText(sharableText)
                    .shareUrl(url)
            ;
        };
    }

    private static String formatShareMessage(String showTitle, String episodeTitle) {
        // Fills the %%Show and %%Episode placeholders in the share template; if the result is
        // empty, null is returned instead.
        return Strings.emptyToNull(Res.str(R.string.pbs__share_episode).replace("%%Show", showTitle).replace("%%Episode", episodeTitle));
    }
}
