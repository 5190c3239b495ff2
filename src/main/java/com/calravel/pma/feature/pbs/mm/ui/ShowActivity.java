/*
 * Shows one program's detail screen: a header, an expandable description, social link buttons, a
 * season picker and up to four horizontal galleries of clips. A ShowScreen.Presenter created in
 * onCreate loads the data and pushes it back through the ShowScreen.View callbacks implemented
 * here. User actions go back to the presenter: season choices, tile taps and reaching the end of a
 * gallery. GridAdapter and ThmbHolder render gallery tiles, and a single shared OnMoreLookup
 * listener asks the presenter for the next page when a gallery's trailing "load more" item first
 * becomes attached.
 */
package com.calravel.pma.feature.pbs.mm.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.LocalIntentStarter;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.android.view.UpdatableWith;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.presenters.ShowPresenter;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;
import com.calravel.utils.ShareUtils;
import com.calravel.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("Annotator")
public class ShowActivity extends BaseActivity implements ShowScreen.View {

	private final static String TAG = ShowActivity.class.getSimpleName();

	/**
	 * One instance serves every gallery: its callback finds the gallery through the adapter of the
	 * attached view's parent, so it needs no per-gallery state.
	 */
	private RecyclerView.OnChildAttachStateChangeListener mOnMoreLookup = new OnMoreLookup();

	private class OnMoreLookup implements RecyclerView.OnChildAttachStateChangeListener {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			// Only the "load more" view carries the Integer tag 1, set in
			// GridAdapter.onCreateViewHolder. The listener removes itself before calling loadMore,
			// so a page is requested once per setupOnMoreLookup call, not on every scroll past the
			// item.
			if (Integer.valueOf(1).equals(view.getTag())) {
				final RecyclerView parent = (RecyclerView) view.getParent();
				parent.removeOnChildAttachStateChangeListener(this);

				final GridAdapter adapter = (GridAdapter) parent.getAdapter();
				mPresenter.loadMore(adapter.getGallery());
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) { }
	}

	private static final String EXTRA_SHOW_ID = App.keys.extra("SHOW_ID");
	ShowScreen.Presenter mPresenter;
	private String mShowId;
	private String mShowTitle;
	private boolean mForKids;

	public static LocalIntentStarter starter(String showId) {
		return new LocalIntentStarter(ShowActivity.class, new Intent().putExtra(EXTRA_SHOW_ID, showId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so the base activity sees it during its own creation.
		setChildSecurityCheckEnabled(false);

		super.onCreate(savedInstanceState);

		// The base setup can leave the activity finishing. Returning here leaves mPresenter null,
		// which is why onDestroy checks it.
		if (isFinishing()) {
			return;
		}

		// Lets the layout extend under the status bar; on Lollipop and later that bar is also made
		// fully transparent.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(0);
		}

		setContentView(R.layout.pbs__activity_show);

		mShowId = getIntent().getStringExtra(EXTRA_SHOW_ID);

		mPresenter = new ShowPresenter(this);
		// The presenter starts loading before the toolbar and listeners below are set up.
		mPresenter.loadShow(mShowId);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(null);

		// Two listeners swap each other on the same button. Expanding sets 10 description lines
		// and installs collapser; collapsing sets 2 lines and reinstalls this listener through the
		// instance field. The button label toggles to match.
		final View.OnClickListener readMoreListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View show = findViewById(R.id.show);
				final TextView descriptionView = (TextView) Ui.find(show, R.id.description);
				descriptionView.setMaxLines(10);
				v.setOnClickListener(collapser);
				((Button) v).setText(ShowActivity.this.getString(R.string.pbs__show_activity_read_less));
			}
			final View.OnClickListener instance = this;
			final View.OnClickListener collapser = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final View show = findViewById(R.id.show);
						final TextView descriptionView = (TextView) Ui.find(show, R.id.description);
						descriptionView.setMaxLines(2);
						v.setOnClickListener(instance);
						((Button) v).setText(ShowActivity.this.getString(R.string.pbs__show_activity_read_more));
					}
			};
		};
		findViewById(R.id.read_more).setOnClickListener(readMoreListener);

		// On screens narrower than 350dp the season selector shows a shorter label. For example,
		// 1080 px at a density of 3 is 360dp, so the full label is kept.
		if (UiUtils.px2dp(Ctx.res().getDisplayMetrics().widthPixels) < 350) {
			final FrameLayout selector = (FrameLayout) findViewById(R.id.season_select);
			((TextView) selector.getChildAt(0)).setText(getString(R.string.pbs__show_activity_select_season_short));
		}
	}

	@Override
	protected void onDestroy() {
		if (mPresenter != null) {
			mPresenter.release();
		}
		super.onDestroy();
	}

	@Override
	public void setTitle(String title) {
		mShowTitle = title;
		Ui.setText(findViewById(R.id.show), R.id.title, title);
	}

	@Override
	public void setDescription(CharSequence description) {
		Spanned spanned;
		// API 24 and later pass the compact HTML flag; older versions only have the
		// single-argument overload.
		if (Build.VERSION.SDK_INT >= 24) {
			spanned = Html.fromHtml(description.toString(), Html.FROM_HTML_MODE_COMPACT);
		}
		else {
			spanned = Html.fromHtml(description.toString());
		}

		Ui.setText(findViewById(R.id.show), R.id.description, spanned);
	}

	@Override
	public void setHeader(final ViewInfo info) {
		// A missing id means the header is not a playable asset. The click handler is cleared and
		// both the overlay and the title block are hidden.
		final boolean hasId = info.id != null;

		final View container = findViewById(R.id.header_image_container);
		final View infoView = Ui.find(container, R.id.info);

		container.setOnClickListener(!hasId ? null : v -> mPresenter.selectAsset(info.id));

		Ui.setDisplaying(Ui.find(container, R.id.overlay), hasId);
		Ui.setVisibility(Ui.find(container, R.id.passport), info.passport);
		Ui.setDisplaying(infoView, hasId);

		if (hasId) {
			Ui.setText(infoView, R.id.title, info.title);
			Ui.setText(infoView, R.id.subtitle, info.subtitle);
		}

		// With no image the header view is left untouched, so any earlier picture stays.
		if (info.image != null) {
			final ImageView imageView = (ImageView) findViewById(R.id.image);
			final String imageUri = resizerUriForHeader(info.image);
			ImageLoader.getInstance().displayImage(imageUri, imageView);
		}
	}

	@Override
	public void setLinks(List<Link> links, String showName) {
		final View stayConnected = findViewById(R.id.stay_connected);
		final ViewGroup linksGroup = (ViewGroup) Ui.find(stayConnected, R.id.stay_connected_links);

		// The section is hidden when there are no links, but its title is still set and its
		// buttons are still rebuilt.
		Ui.setDisplaying(stayConnected, LangUtils.isNotEmpty(links));

		Ui.setText(stayConnected, R.id.stay_connected_title, Ui.fromHtml(getString(R.string.stay_connected_1s, showName)));

		// Clearing first means repeated calls replace the buttons rather than appending
		// duplicates.
		linksGroup.removeAllViews();

		for (Link link : links) {
			linksGroup.addView(createLinkButton(link, linksGroup));
		}
	}

	@Override
	public void setSeasons(final List<ViewInfo> seasons, final int selected) {
		if (seasons.isEmpty()) {
			final View selector = findViewById(R.id.season_select);
			final TextView title = (TextView) findViewById(R.id.season_title);

			Ui.setDisplaying(selector, false);
			Ui.setDisplaying(title, false);
			Ui.setDisplaying(findViewById(R.id.seasons_control), false);
		}
		else {
			showSeasonsControls(seasons, selected);
		}
	}

	public void showSeasonsControls(final List<ViewInfo> seasons, final int selected) {
		// selected must be a valid index into seasons; otherwise get throws.
		final ViewInfo selectedViewInfo = seasons.get(selected);

		final View selector = findViewById(R.id.season_select);
		final TextView title = (TextView) findViewById(R.id.season_title);

		Ui.setDisplaying(findViewById(R.id.seasons_control), true);
		// The picker is only worth showing with more than one season. The season title stays
		// visible either way.
		Ui.setVisibility(selector, seasons.size() > 1);
		Ui.setDisplaying(title, true);

		final ArrayAdapter<ViewInfo> titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, seasons);

		// Row 0 is treated as the "recent" entry and reloads through loadRecent. Any other row
		// selects that season by id. Either way the title shows the picked row's text.
		final DialogInterface.OnClickListener onClick = (dialogInterface, which) -> {
			final ViewInfo info = titles.getItem(which);

			if (which == 0) {
				mPresenter.loadRecent(mShowId);
			}
			else {
				mPresenter.selectSeason(info.id);
			}

			title.setText(info.title);
			dialogInterface.dismiss();
		};
		// The dialog is built once here and shown again on each click, so it keeps the last chosen
		// row checked.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.pbs__show_activity_select_season))
				.setSingleChoiceItems(titles, selected, onClick)
				.create();

		title.setText(selectedViewInfo.title);

		selector.setOnClickListener(v -> dialog.show());
	}

	@Override
	public void connectGallery(ShowScreen.Gallery k, List<ViewInfo> data, boolean hasMore) {
		switch (k) {
			// Each gallery kind maps to its own panel. EXTRAS and SHOW_EXTRAS share a heading
			// string but fill different panels.
			case EPISODES: populate(k, findViewById(R.id.episodes), getString(R.string.pbs__show_activity_episodes), data, hasMore); break;
			case EXTRAS:   populate(k, findViewById(R.id.clips)   , getString(R.string.pbs__show_activity_extras)  , data, hasMore); break;
			case SPECIALS: populate(k, findViewById(R.id.specials), getString(R.string.pbs__show_activity_specials), data, hasMore); break;
			case SHOW_EXTRAS: populate(k, findViewById(R.id.show_extras), getString(R.string.pbs__show_activity_extras), data, hasMore); break;
		}
	}

	@Override
	public void refreshGallery(ShowScreen.Gallery k, boolean hasMore) {
		switch (k) {
			// Only updates the "load more" state of a panel's existing adapter. connectGallery
			// must have run first, or getAdapter returns null.
			case EPISODES: refresh(findViewById(R.id.episodes), hasMore); break;
			case EXTRAS:   refresh(findViewById(R.id.clips  ) , hasMore); break;
			case SPECIALS: refresh(findViewById(R.id.specials), hasMore); break;
			case SHOW_EXTRAS: refresh(findViewById(R.id.show_extras), hasMore); break;
		}
	}

	@Override
	public void gotoVideo(ViewInfo info) {
		// video holds one of two values: the right side is a playable path for the in-app player,
		// and the left side goes to the backup activity instead.
		if (info.video.isRight()) {
			final Map<String, String> metadataMap = new HashMap<>(6);
			metadataMap.put("METADATA_KEY_AD_INDEX", null);
			metadataMap.put("METADATA_KEY_AD_LAYOUT", null);
			metadataMap.put("METADATA_KEY_PBS_ASSET_SLUG", info.slug);
			metadataMap.put("METADATA_KEY_PBS_ASSET_TITLE", info.title);
			metadataMap.put("METADATA_KEY_PBS_SHOW_SLUG", info.showSlug);
			metadataMap.put("METADATA_KEY_PBS_SHOW_TITLE", info.showTitle);

			// mShowTitle and mForKids come from earlier setTitle and enableChildSecurity calls. If
			// those have not run yet, null and false are passed on.
			new VideoPlayerActivity.Launcher()
					.imageUrl(info.image)
					.description(info.description)
					.videoPath(info.video.getRight())
					.videoTitle(info.title)
					.videoCollection(mShowTitle)
					.videoSubtitle(info.subtitle)
					.chapters(info.chapters)
					.accept(newEpisodeShareInfoSetter(info, mShowTitle))
					.parentName(mShowTitle)
					.childSecurity(!mForKids)
					.adTagUrl(info.adTagUrl)
					.metadata(metadataMap)
					.startWithPassportCheck(this, info.passport);
		}
		else {
			PbsVideoBackupActivity.start(this, info.video.getLeft());
		}
	}

	@Override
	public void enableChildSecurity(boolean isForKids) {
		// Kept so gotoVideo can pass the inverse to the player's childSecurity setting.
		mForKids = isForKids;
		getModel().getChildSecurity().check(isForKids);
	}

	/**
	 * Shows a gallery's items and, when mHasMore is true, one extra trailing "load more" cell that
	 * has no data behind it.
	 */
	private static class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int VT_DEFAULT = 0;
		private static final int VT_HAS_MORE = 1;

		private final ShowScreen.Gallery mGallery;
		private final List<ViewInfo> mViewInfos;
		private boolean mHasMore;

		public GridAdapter(final ShowScreen.Gallery gallery, final List<ViewInfo> viewInfos, boolean hasMore) {
			this.mGallery = gallery;
			this.mViewInfos = viewInfos;
			this.mHasMore = hasMore;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
			// Any type other than VT_DEFAULT is the "load more" cell. Its tag must stay Integer 1
			// to match the check in OnMoreLookup.
			if (vt == VT_DEFAULT) {
				final View view = View.inflate(parent.getContext(), R.layout.pbs__item_clip, null);
				return new ThmbHolder(view);
			}

			final View view = View.inflate(parent.getContext(), R.layout.pbs__item_load_more, null);
			view.setTag(Integer.valueOf(1));

			return new RecyclerView.ViewHolder(view) { };
		}

		@Override
		public int getItemViewType(int position) {
			// Only the final position is the extra cell, and only while more pages exist. For
			// example, with 5 items and hasMore, the count is 6 and position 5 is VT_HAS_MORE.
			return !mHasMore || position != getItemCount() - 1 ? VT_DEFAULT : VT_HAS_MORE;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The "load more" holder has nothing to bind, so positions past the data list are
			// never read.
			if (holder instanceof ThmbHolder) {
				final ThmbHolder th = (ThmbHolder) holder;
				th.updateWith(mViewInfos.get(position));
			}
		}

		@Override
		public int getItemCount() {
			return mViewInfos.size() + (mHasMore ? 1 : 0);
		}

		/**
		 * Does not notify observers itself; refresh calls notifyDataSetChanged right after.
		 */
		public void setHasMore(boolean hasMore) {
			mHasMore = hasMore;
		}

		public ShowScreen.Gallery getGallery() {
			return mGallery;
		}
	}

	/**
	 * Static, so it reaches the activity through the clicked view's context rather than through an
	 * outer reference.
	 */
	static class ThmbHolder extends RecyclerView.ViewHolder implements UpdatableWith<ViewInfo>, View.OnClickListener {
		final TextView mTextView;
		final TextView mText2View;
		final ImageView mImageView;
		final ImageView mPassportIcon;
		private ViewInfo mInfo;

		ThmbHolder(View itemView) {
			super(itemView);
			mTextView = (TextView) Ui.find(itemView, R.id.text);
			mImageView = (ImageView) Ui.find(itemView, R.id.image);
			mText2View = (TextView) Ui.find(itemView, R.id.text2);
			mPassportIcon = (ImageView) Ui.find(itemView, R.id.passport);

			final View menu = itemView.findViewById(R.id.menu);
			menu.setOnClickListener(this);

			mImageView.setOnClickListener(this);

			// Enlarge the touch area of the small menu button
			final View parent = (View) menu.getParent();
			// Posted so the menu has been laid out and getHitRect returns real bounds. The rect
			// grows by 20dp on every side, so a 24dp button gets a 64dp touch area. A parent holds
			// only one TouchDelegate, so this replaces any other on the same parent.
			parent.post(() -> {
				Rect r = new Rect();
				menu.getHitRect(r);
				int delta = Ui.dp2px(parent.getContext(), 20.0F);
				r.top    -= delta;
				r.bottom += delta;
				r.left   -= delta;
				r.right  += delta;
				parent.setTouchDelegate(new TouchDelegate(r, menu));
			});
		}

		@Override
		public void updateWith(ViewInfo info) {
			// Stored for the click, menu and share handlers, which act on the last bound item.
			mInfo = info;

			mTextView .setText(info.title);
			mText2View.setText(info.subtitle);

			final String image = info.image;
			if (LangUtils.isNotEmpty(image)) {
				final String imageUri = resizerUriForThumb(image);
				ImageLoader.getInstance().displayImage(imageUri, mImageView);
			}
			else {
				// Clearing the image keeps a recycled holder from showing the previous item's
				// thumbnail.
				mImageView.setImageDrawable(null);
			}
			Ui.setVisibility(mPassportIcon, info.passport);
		}

		@Override
		public void onClick(final View v) {
			final Context context = v.getContext();
			// If the context is not the activity itself, such as a wrapped context, the click does
			// nothing.
			if (context instanceof ShowActivity) {
				if (v.getId() == R.id.menu) {
					showMenuPopup(v, (ShowActivity) context);
				} else {
					// Both the image and the menu use this listener; anything that is not the menu
					// counts as a tap on the tile.
					selectAsset((ShowActivity) context);
				}
			}
		}

		private void selectAsset(ShowActivity showActivity) {
			showActivity.mPresenter.selectAsset(mInfo.id);
		}

		private void showMenuPopup(final View v, final ShowActivity context) {
			final PopupMenu popup = new PopupMenu(context, v);
			popup.inflate(R.menu.pbs__show_gallery_item);
			popup.setOnMenuItemClickListener(item -> {
				if (item.getItemId() == R.id.menu_share) {
					share(context);
					return true;
				}
				return false;
			});

			popup.show();
		}

		private void share(ShowActivity context) {
			final String shareMessage = formatShareMessage(context.mShowTitle, mInfo.title);
			// Html.fromHtml turns the template's markup into plain text for the share subject and
			// body.
			final String shareText = Html.fromHtml(shareMessage).toString();

			final Intent intent = ShareUtils.createShareIntent(shareText, shareText, mInfo.webPage);
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.popup_share_title)));
		}
	}

	private View createLinkButton(final Link link, final ViewGroup root) {
		// Inflated with the root for layout parameters but not attached; setLinks adds it.
		final ImageButton view = (ImageButton) LayoutInflater.from(this).inflate(R.layout.pbs__layout_stay_connected_btn, root, false);
		view.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.url()))));

		switch (link.profile()) {
			case facebook:  view.setImageResource(R.drawable.app_ic_facebook ); break;
			case instagram: view.setImageResource(R.drawable.app_ic_instagram); break;
			case pinterest: view.setImageResource(R.drawable.app_ic_pinterest); break;
			case tumblr:    view.setImageResource(R.drawable.app_ic_tumblr   ); break;
			case twitter:   view.setImageResource(R.drawable.app_ic_twitter  ); break;
			// Producer links pick one of two icons depending on a substring of the URL. Profiles
			// without a case fall back to a generic website icon.
			case producer:  view.setImageResource(link.url().contains("pbskid") ? R.drawable.app_ic_pbskids : R.drawable.app_ic_pbs); break;
			default:        view.setImageResource(R.drawable.menu_fullwebsite_icon); break;
		}

		return view;
	}

	private void populate(final ShowScreen.Gallery k, View panel, CharSequence title, final List<ViewInfo> data, boolean hasMore) {
		Log.e(TAG, "populate() called with: panel = [" + panel + "], title = [" + title + "], infos = [" + data + "], hasMore = [" + hasMore + "]");

		TextView header = (TextView) Ui.find(panel, R.id.title);
		RecyclerView rv = (RecyclerView) Ui.find(panel, R.id.grid);

		// Empty data hides the whole panel, but the adapter and listener are still installed.
		Ui.setDisplaying(panel, LangUtils.isNotEmpty(data));

		header.setText(title);
		// A new adapter replaces any earlier one, along with its "load more" state.
		rv.setAdapter(new GridAdapter(k, data, hasMore));

		setupOnMoreLookup(hasMore, rv);
	}

	private void refresh(View panel, boolean hasMore) {
		Log.e(TAG, "refresh() called with: panel = [" + panel + "], hasMore = [" + hasMore + "]");

		final RecyclerView rv = (RecyclerView) Ui.find(panel, R.id.grid);
		final GridAdapter gridAdapter = (GridAdapter) rv.getAdapter();

		gridAdapter.setHasMore(hasMore);
		gridAdapter.notifyDataSetChanged();

		setupOnMoreLookup(hasMore, rv);
	}

	// The "load more" item triggers loading once it gets attached
	private void setupOnMoreLookup(boolean hasMore, RecyclerView recyclerView) {
		// Removing before adding keeps at most one registration on each RecyclerView, however
		// often populate or refresh run.
		recyclerView.removeOnChildAttachStateChangeListener(mOnMoreLookup);

		if (hasMore) {
			recyclerView.addOnChildAttachStateChangeListener(mOnMoreLookup);
		}
	}

	/**
	 * Thumbnails and the header use different fixed Resizer parameters through the same call, with
	 * no justification and no extra argument.
	 */
	static String resizerUriForThumb (String image) { return Resizer.createResizerUri(300, 186, 100, Resizer.ImageJustify.NONE, image, null); }
	static String resizerUriForHeader(String image) { return Resizer.createResizerUri(640, 360, 100, Resizer.ImageJustify.NONE, image, null); }

	/**
	 * The share text is built only when the player launcher applies the consumer, using the titles
	 * captured here.
	 */
	public static Consumer<VideoPlayerActivity.Launcher> newEpisodeShareInfoSetter(final ViewInfo episodeInfo, final String showTitle) {
		return launcher -> {
			final String shareMessage = formatShareMessage(showTitle, episodeInfo.title);
			final String shareText = Html.fromHtml(shareMessage).toString();

			launcher
					.shareSubject(shareText)
					.shareText(shareText)
					.shareUrl(episodeInfo.webPage);
		};
	}

	private static String formatShareMessage(@SuppressWarnings("NullableProblems") final String showTitle, @SuppressWarnings("NullableProblems") final String episodeTitle) {
		// Substitutes the %%Show and %%Episode placeholders in the string resource. An empty
		// result becomes null.
		return Strings.emptyToNull(
				Res.str(R.string.pbs__share_episode)
						.replace("%%Show", showTitle)
						.replace("%%Episode", episodeTitle));
	}
}
