/*
 * Inflates the Cast mini-controller layout, hides two of its three buttons, and binds the rest to
 * the Cast media session through a UIMediaController. The controller exists only while the view is
 * attached to a window. Attaching creates and binds it once, provided the context yields an
 * activity, the view is not in the layout editor and CastHelper.isCastOk() holds. Detaching
 * disposes of it, so a later attach binds a fresh controller.
 */
package com.calravel.player.remote.cast.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.calravel.commons.android.app.Ctx;
import com.calravel.player.R;
import com.calravel.player.remote.cast.CastHelper;

/**
 * The Cast mini controller: shown while media plays on a Cast device (gone otherwise), with the item's image,
 * title and subtitle, its progress and a play/pause button; a click opens the expanded controls
 * ({@link com.calravel.player.remote.cast.ExpandedControlsActivity}). The Cast framework's mini controller
 * layout, bound with a {@link UIMediaController}.
 */
public class RemoteCastMiniController extends FrameLayout {

	/**
	 * Null while detached or when binding was skipped; when non-null its bindings are live and
	 * must be disposed on detach.
	 */
	private UIMediaController controller;

	public RemoteCastMiniController(Context context) {
		this(context, null);
	}

	public RemoteCastMiniController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RemoteCastMiniController(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.cast_mini_controller, this);
		// Hiding button_0 and button_1 leaves button_2 as the only button, which bind() turns into
		// the play/pause toggle.
		findViewById(R.id.button_0).setVisibility(GONE);
		findViewById(R.id.button_1).setVisibility(GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// UIMediaController is built from an activity; if none comes from the context, nothing is
		// bound and the inflated views keep their static contents.
		Activity activity = Ctx.activity(getContext());
		// The null check keeps a repeated attach from binding a second controller over the first
		// one.
		if (controller == null && activity != null && !isInEditMode() && CastHelper.isCastOk()) {
			controller = bind(activity);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (controller != null) {
			// Disposing releases the session bindings before the view leaves the window; clearing
			// the field lets the next attach bind again.
			controller.dispose();
			controller = null;
		}
		super.onDetachedFromWindow();
	}

	private UIMediaController bind(Activity activity) {
		UIMediaController controller = new UIMediaController(activity);
		Context context = getContext();
		// The whole mini controller becomes GONE whenever there is no media session, and visible
		// when there is one.
		controller.bindViewVisibilityToMediaSession(this, View.GONE);
		controller.bindImageViewToImageOfCurrentItem(findViewById(R.id.icon_view),
				ImagePicker.IMAGE_TYPE_MINI_CONTROLLER_THUMBNAIL, R.drawable.cast_album_art_placeholder);
		controller.bindTextViewToMetadataOfCurrentItem((TextView) findViewById(R.id.title_view), MediaMetadata.KEY_TITLE);
		controller.bindTextViewToMetadataOfCurrentItem((TextView) findViewById(R.id.subtitle_view), MediaMetadata.KEY_SUBTITLE);
		controller.bindProgressBar((ProgressBar) findViewById(R.id.progressBar));
		// Play, pause and stop each get their own drawable; no loading indicator view is bound and
		// the toggle is not hidden while loading.
		controller.bindImageViewToPlayPauseToggle((ImageView) findViewById(R.id.button_2),
				ContextCompat.getDrawable(context, R.drawable.cast_ic_mini_controller_play),
				ContextCompat.getDrawable(context, R.drawable.cast_ic_mini_controller_pause),
				ContextCompat.getDrawable(context, R.drawable.cast_ic_mini_controller_stop),
				null, false);
		// A click anywhere on the mini controller opens the expanded controller.
		controller.bindViewToLaunchExpandedController(this);
		return controller;
	}
}
