/*
 * A WebView that shows one ad chosen from an Underwriting for its current size, sizes itself to
 * that ad's aspect ratio, and turns taps into external link opens with impression and click
 * metrics. setUnderwriting stores new data, and onChangeUnderwriting re-picks the ad at once if
 * the view is attached, or later once it is attached and laid out. onMeasure re-picks for each
 * measured size, and any change in the chosen ad sets mNeedReload so that reloadVisual loads the
 * ad's URL or raw HTML. Taps go through a GestureDetector. Ads without their own click URL are
 * opened by catching the next navigation their page starts after it has loaded.
 */
package com.calravel.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.ViewCompat;

import com.calravel.App;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.ScreenSize;
import com.calravel.pra.metrics.google.UnderwritingOpParams;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;

public class UnderwritingWebView extends WebView implements View.OnTouchListener {

	private static final String TAG = UnderwritingWebView.class.getSimpleName();

	private final GestureDetector mGestureDetector;
	/**
	 * Runs after every page finish, not only the first.
	 */
	Runnable mOnLoadedListener;
	/**
	 * Set by the first page finish and never cleared afterwards. Until then, a tap on an ad
	 * without a click URL is consumed and ignored.
	 */
	boolean mAdLoaded = false;
	boolean mIsBannerClicked = false;
	private float mRatio = 0.0f;
	private boolean mFitInside = false;
	private VisualAd.Type mAdType = VisualAd.Type.BANNER; // Default Type
	private Underwriting mUnderwriting;
	private VisualAd mSelectedAd;
	/**
	 * mUnderwritingChanged marks data not yet applied. mNeedReload marks a chosen ad that differs
	 * from the one loaded. forceReload makes the next onChangeUnderwriting reload even when the ad
	 * is the same.
	 */
	private boolean mUnderwritingChanged = false;
	private boolean mNeedReload = false;
	private boolean forceReload = false;
	/**
	 * Screen size class, parsed once per view; it goes into the style used to pick an ad.
	 */
	private final VisualAd.Size mScreenSize = VisualAd.Size.parse(ScreenSize.getAsString());
	private String metricsPlacement;

	public UnderwritingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        initView();
	}

	public UnderwritingWebView(Context context) {
		super(context);
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        initView();
	}

	public UnderwritingWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        initView();
	}

    public UnderwritingWebView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        initView();
    }

	/**
	 * Every constructor calls this after creating the gesture detector. JavaScript is on for ad
	 * markup, and wide viewport with overview mode scales the page to the view's width. The view
	 * is its own touch listener, so taps reach onTouch first.
	 */
	private void initView() {
		WebSettings webSettings = getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webSettings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setJavaScriptEnabled(true);


		setWebViewClient(new UnderwritingWebViewClient());
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOnTouchListener(this);
	}

	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!ViewCompat.isLaidOut(this)) {
        	// changing the layout of this view will request re-layout of appropriate parent
        	return;
        }

        // A change made while the view was detached is applied here, once the view has a size.
        if (mUnderwritingChanged) {
        	onChangeUnderwriting();
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Re-picks the ad for the offered size first, so mRatio below belongs to the ad that fits
        // that size.
        updateVisualAd(w, h);

        int finalWidthMeasureSpec = widthMeasureSpec;
        int finalHeightMeasureSpec;

        // mRatio is the ad's width over its height: a 320x50 ad gives 6.4, so a width of 640 gets
        // a height of 640 / 6.4 = 100. A ratio of 0 means no ad and collapses the height to 0. The
        // last branch is reached only when the ratio is NaN (a 0x0 ad) and the type is FULL; it
        // keeps the offered height.
        if (mRatio == 0) {
        	finalHeightMeasureSpec = 0;
        } else if (!Float.isNaN(mRatio) || mAdType != VisualAd.Type.FULL) {
            // Fits the ad inside a w x h box. With a 640x200 box (ratio 3.2), a 6.4 ad is wider,
            // so the width stays and the height becomes 100. A 2.0 ad keeps the height and takes a
            // width of 200 x 2 = 400.
            if (mFitInside) {
            	if (mRatio > (w / (float) h)) {
            		finalHeightMeasureSpec = (int) (w / mRatio);
            	} else {
            		// WIDTH IS CALCULATED
            		finalWidthMeasureSpec = (int) (h * mRatio);
            		finalHeightMeasureSpec = heightMeasureSpec;
            	}
            } else {
            	finalHeightMeasureSpec = (int) (w / mRatio);
            }
        } else {
        	finalHeightMeasureSpec = heightMeasureSpec;
        }

        setMeasuredDimension(finalWidthMeasureSpec, finalHeightMeasureSpec);

        // A reload here loads the ad just chosen for this size.
        if (mNeedReload) {
        	reloadVisual();
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (mNeedReload) {
        	reloadVisual();
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no ad, every touch is consumed, so the page never receives it.
		if (mSelectedAd == null) {
			return true;
		} else if (mGestureDetector.onTouchEvent(event)) {
            final String clickUrl = mSelectedAd.getClickUrl();
			boolean overrideTouchAction = true;
            if (LangUtils.isNotEmpty(clickUrl)) {
				// Execute banner click only here
                processOpenUrl(clickUrl);
            }else if (mAdLoaded) {
            	// Underwriting Banner has their own URL and they are executed only
		        // in WebViewClient.onPageStarted callback
				mIsBannerClicked = true;
				// Returning false lets the WebView handle the tap, so the page starts its own
				// navigation, which onPageStarted catches. A tap before the page has loaded stays
				// consumed.
				overrideTouchAction = false;
           	}

			return overrideTouchAction;
		}
		// Events that are not a completed tap, such as scrolls or the down of a tap, go to the
		// WebView.
		return false;
	}

	private void updateVisualAd(int width, int height) {
		int orientaion = getResources().getConfiguration().orientation;
		VisualAd.Style style = new VisualAd.Style(mAdType, mScreenSize);
		VisualAd selectedAd = null;
		if (mUnderwriting != null) {
			selectedAd = mUnderwriting.pickTheBestAdSize(style, orientaion, width, height);
		}
		// Compares by reference and only ORs the flag in, so a reload flagged earlier survives a
		// later pass that picks the same ad. reloadVisual is what clears it.
		mNeedReload |= mSelectedAd != selectedAd;
		mSelectedAd = selectedAd;
		// Float division: a 0x0 ad gives NaN, and a zero width gives 0.
		mRatio = selectedAd == null ? 0.0f : (float) selectedAd.getWidth() / selectedAd.getHeight();
	}

	/**
	 * Only the first forceChange value is read; passing none means no forced reload. While the
	 * view is detached, the change waits for onAttachedToWindow.
	 */
	public void setUnderwriting(Underwriting underwriting, String layoutName, Boolean... forceChange) {
		setMetricsData(layoutName);
		mUnderwriting = underwriting;
		mUnderwritingChanged = true;
		forceReload = LangUtils.isNotEmpty(forceChange) && forceChange[0];
		if (ViewCompat.isAttachedToWindow(this)) {
			onChangeUnderwriting();
		}
	}

	public void setOnLoadedListener(Runnable onLoadedListener) {
		mOnLoadedListener = onLoadedListener;
	}

	public void setAdType(VisualAd.Type adType) {
		// The new type takes effect at the next re-pick, which happens on measure or on a data
		// change.
		mAdType = adType == null ? VisualAd.Type.BANNER : adType;
	}

	private void onChangeUnderwriting() {
		// Uses the current size, which is 0x0 before the first layout. requestLayout then triggers
		// a re-measure, so onMeasure picks again for the real size.
		mUnderwritingChanged = false;
		updateVisualAd(getWidth(), getHeight());
		if (mNeedReload || forceReload) {
			reloadVisual();
		}
		requestLayout();
	}

	private void reloadVisual() {
        if (forceReload) {
            Log.d(TAG, "forced.");
        }
		// The flags are cleared before loading. Resetting mIsBannerClicked stops a pending tap
		// from treating the new ad's load as a click.
		mNeedReload = false;
        forceReload = false;
		mIsBannerClicked = false;
		VisualAd selectedAd = mSelectedAd;
		Underwriting underwriting = mUnderwriting;
		if (selectedAd != null && underwriting != null) {
			Log.i(TAG, "Loading ad: id = " + underwriting.getUnderwritingId()
					+ "; size = " + selectedAd.getWidth() + "x" + selectedAd.getHeight());
			String visualUrl = selectedAd.getVisualUrl();
			// A visual URL takes precedence over raw HTML. With neither, nothing loads, but the
			// impression below is still recorded.
			if (visualUrl != null) {
				loadUrl(visualUrl);
			} else if (selectedAd.getRawHtml() != null) {
				Log.d(TAG, "Loading ad: use raw html");
				loadDataWithBaseURL(null, selectedAd.getRawHtml(), "text/html", "UTF-8", null);
			}

			App.ctx().metrics().analytics().underwritingImpression(createOpParams());
		}
	}

	private class UnderwritingWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A page load that starts after the ad has loaded and after an unhandled tap is
			// treated as the ad's click: it is stopped in the view and opened outside.
			if (mAdLoaded && mIsBannerClicked) {
				mIsBannerClicked = false;
				view.stopLoading();
                processOpenUrl(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mAdLoaded = true;
			if (mOnLoadedListener != null) {
				mOnLoadedListener.run();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

	}

    /**
     * The click metric is sent only when an activity was found to open the URL.
     */
    void processOpenUrl(String url) {
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity to open url", e);
            return;
        }
		App.ctx().metrics().analytics().underwritingClick(createOpParams());
	}

    public boolean isFitInside() {
		return mFitInside;
	}

	public void setFitInside(boolean fitInside) {
		this.mFitInside = fitInside;
	}

	public VisualAd getSelectedAd() {
		return mSelectedAd;
	}

	/**
	 * Returning true makes onTouchEvent report a completed single tap; other gestures keep the
	 * default false.
	 */
	static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    private void setMetricsData(String layoutName){
		metricsPlacement = layoutName;
	}


	/**
	 * Requires mSelectedAd to be non-null.
	 */
	private UnderwritingOpParams createOpParams(){
		return new UnderwritingOpParams(mSelectedAd.extras(), metricsPlacement, null);
	}

}
