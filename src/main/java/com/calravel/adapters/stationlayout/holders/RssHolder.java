/*
 * Shows a station layout's RSS segments in a RecyclerView grid: either a fixed-width vertical grid
 * or a horizontally scrolling strip, with a progress bar while the list is pending. update() calls
 * requestData() on the item's RssGridState; if that returns true the stored list is drawn at once,
 * otherwise the progress bar is shown and the list later arrives through accept(), since this
 * holder is passed as the Consumer to AsyncExtra.refresh. The scroll listener writes the first
 * visible position and its pixel offset into mState, and update() restores them. When the layout
 * has a positive autoscroll delay and touch accessibility is off, the Autoscroll handler
 * repeatedly scrolls the strip and wraps back to the start; it stops when the hosting activity
 * stops.
 */
package com.calravel.adapters.stationlayout.holders;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.adapters.stationlayout.RssGridAdapter;
import com.calravel.adapters.stationlayout.RssGridState;
import com.calravel.async.AsyncExtra;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.RssItem;
import com.calravel.pma.core.view.Holder;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.utils.LogUtils;

import java.util.Collections;
import java.util.List;

public class RssHolder extends Holder implements Consumer<List<Segment.ShortInfo>>, DefaultActivityLifecycleCallbacks {

    static final String TAG = RssHolder.class.getSimpleName();

    private final Context mContext;

    private final ProgressBar mProgressBar;

    private final RecyclerView mGridView;

    /**
     * One handler per holder, reused across binds; showGrid always stops it before any restart.
     */
    private final Autoscroll autoscroll;

    /**
     * State of the currently bound item: the scroll listener writes into it and animatedUpdateWith
     * reads its stationLayout, so update() must run before either.
     */
    RssGridState mState;

    public RssHolder(ViewGroup parent, HolderContext holderContext) {
        super(R.layout.item_live_rss, parent);
        mContext = parent.getContext();

        mProgressBar = (ProgressBar) Ui.find(itemView, R.id.progress_bar);
        mGridView = (RecyclerView) Ui.find(itemView, R.id.newsGridView);
        mGridView.addOnScrollListener(onScrollListener);
        // A horizontal single-span start; updLayoutManager later sets the orientation and span
        // count from the layout.
        mGridView.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.HORIZONTAL, false));
        mGridView.setVerticalScrollBarEnabled(false);

        autoscroll = new Autoscroll();
    }

    @Override
    public void update(ListItem<StationLayout> item) {
        final StationLayout value = item.value;
        RssGridState state = (RssGridState) item.getExtra();
        boolean noUpdateData = state.requestData();

        mState = (RssGridState) AsyncExtra.refresh(mState, state, this);

        if (noUpdateData) {
            List<Segment.ShortInfo> data = state.getData();
            showGrid(value, LangUtils.isEmpty(data) ? Collections.emptyList() : data);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.INVISIBLE);

            // Reserves the final height while loading so the row does not jump, e.g. a 120px cell
            // with vertical count 2 gives 240px in scroll mode and 120px in fit-width mode.
            mGridView.getLayoutParams().height = value.isFitWidth()
                    ? (int) RssItem.resolveLayoutHeight(value)
                    : (int) (RssItem.resolveLayoutHeight(value) * value.getVerticalCount());
        }

        ((GridLayoutManager) mGridView.getLayoutManager()).scrollToPositionWithOffset(state.position, state.scrollDx);
    }

    final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = lm.findFirstVisibleItemPosition();
            // The first child's left edge is the offset, and it is negative when the child is
            // partly scrolled off; with no children nothing is written, so an empty grid keeps the
            // old values.
            View childAt = lm.getChildAt(0);
            if (childAt == null) {
                return;
            }
            int scrollDx = childAt.getLeft();
            LogUtils.v(TAG,"#onScrollStateChanged,position = [" + position + "], scrollDx = [" + scrollDx + "]");
            mState.scrollDx = scrollDx;
            mState.position = position;
        }
    };

    @Override
    public void onActivityStopped(final Activity activity) {
        // Only the activity hosting this row counts; unregistering keeps a stale holder out of the
        // callback list until showGrid registers it again.
        if (activity == itemView.getContext()) {
            autoscroll.stop();
            App.ctx().unregisterActivityLifecycleCallbacks(this);
        }
    }

    private void updLayoutManager(StationLayout layout, List<Segment.ShortInfo> segments) {
        if (layout.isFitWidth()) {
            updLayoutManagerFitWidth(layout, segments.size());
        } else {
            updLayoutManagerScroll(layout);
        }
    }

    /**
     * Example: a 1080px screen and 300px cells give 3 columns; with 5 segments spanCount is 3 and
     * the row count is ceil(5/3)=2, capped at verticalCount, so the height is 2 cell heights plus
     * dp2px(2/3.5). A fit-width display style makes each cell screen-wide, giving one column.
     */
    private void updLayoutManagerFitWidth(StationLayout layout, final int totalSegments) {
        mGridView.setHorizontalScrollBarEnabled(false);

        final float cellHeight = RssItem.resolveLayoutHeight(layout);
        final float cellWidth = RssItem.resolveLayoutWidth(layout);
        final int verticalCount = layout.getVerticalCount();

        final int totalWidth = Ctx.res().getDisplayMetrics().widthPixels;

        float cellWidthFinal = layout.getDisplayStyle().isFitWidth() ? totalWidth : cellWidth;
        int totalColumns = (int) (totalWidth / cellWidthFinal);

        int spanCount = totalSegments > 0 ? Math.min(totalSegments, totalColumns) : totalColumns;
        int rowCount = Math.min(verticalCount, (int) Math.ceil((float) totalSegments / (float) spanCount));

        float layoutHeight = (float) rowCount * cellHeight + Ui.dp2px(mContext, (float) rowCount / 3.5f);

        mGridView.getLayoutParams().height = (int)layoutHeight;

        GridLayoutManager lm = (GridLayoutManager) mGridView.getLayoutManager();
        lm.setReverseLayout(false);
        lm.setOrientation(GridLayoutManager.VERTICAL);
        lm.setSpanCount(spanCount);
    }

    /**
     * Scroll mode: a horizontal grid with verticalCount rows, exactly that many cell heights tall.
     */
    private void updLayoutManagerScroll(StationLayout layout) {
        mGridView.setHorizontalScrollBarEnabled(true);

        final float cellHeight = RssItem.resolveLayoutHeight(layout);
        final int verticalCount = layout.getVerticalCount();
        mGridView.getLayoutParams().height = (int) (cellHeight * verticalCount);
        GridLayoutManager lm = (GridLayoutManager) mGridView.getLayoutManager();
        lm.setReverseLayout(false);
        lm.setOrientation(GridLayoutManager.HORIZONTAL);
        lm.setSpanCount(verticalCount);
    }

    @Override
    public void accept(@Nullable final List<Segment.ShortInfo> value) {
        if (LangUtils.isNotEmpty(value)) {
            animatedUpdateWith(value);
        } else {
            animatedUpdateWith(Collections.emptyList());
        }
    }

    public void animatedUpdateWith(@NonNull final List<Segment.ShortInfo> segments) {
        Context context = mGridView.getContext();
        mGridView.setFocusable(false);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
        animation.reset();
        mGridView.startAnimation(animation);

        // The layout comes from mState because accept() receives only the segment list.
        StationLayout value = mState.stationLayout;
        showGrid(value, segments);
    }

    private void showGrid(StationLayout layout, List<Segment.ShortInfo> segments) {
        Context context = mGridView.getContext();

        mProgressBar.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);

        // todo refactor
        updLayoutManager(layout, segments);
        // A new adapter each bind fully replaces the previous segments.
        mGridView.setAdapter(new RssGridAdapter(context, layout, segments));

        // Negative delays are clamped to 0, which turns autoscroll off; TimeUtils.seconds gives
        // the millisecond timeout.
        final int scrollTimeoutMs = (int)TimeUtils.seconds(Math.max(layout.getAutoscrollDelay(), 0));

        // Stopping first ensures a rebind never leaves two message chains running.
        this.autoscroll.stop();
        if (scrollTimeoutMs > 0 && !App.isAccessibilityWithTouchEnabled()) {
            this.autoscroll.start(scrollTimeoutMs);

            // Unregistering before registering keeps the holder in the callback list once, even
            // when showGrid runs repeatedly.
            App.ctx().unregisterActivityLifecycleCallbacks(this);
            App.ctx().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Carries its delay in arg1, so each handled message reposts a copy with the same delay; the
     * stopped flag drops a message already in delivery after stop().
     */
    private class Autoscroll extends Handler {

        private static final int MSG_AUTOSCROLL = 1;

        private boolean stopped = true;

        void start(int delayMs) {
            this.stopped = false;
            sendMessageDelayed(obtainMessage(MSG_AUTOSCROLL, delayMs, 0), delayMs  );
        }

        void stop() {
            this.stopped = true;
            removeMessages(MSG_AUTOSCROLL);
        }


        @Override
        public void handleMessage(@NonNull final Message msg) {
            if (this.stopped) {
                return;
            }

            switch (msg.what) {
                case MSG_AUTOSCROLL:
                    scrollSegments();
                    // A copy is needed because the handler reclaims the original message after
                    // handleMessage returns.
                    sendMessageDelayed(Message.obtain(msg), msg.arg1);
                    break;
            }
        }
    }

    void scrollSegments() {
        if (mGridView != null) {
            mGridView.post(() -> {
                final int distance = this.getDistance();

                if (distance == 0) {
                    return;
                }

                RecyclerView gridView = this.mGridView;
                if (gridView == null) {
                    return;
                }

                // At the right end the strip cannot scroll further, so it smooth-scrolls back to
                // position 0.
                if (gridView.canScrollHorizontally(1)) {
                    gridView.smoothScrollBy(distance, 0);
                } else {
                    gridView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Returns 0 without children. Example: width 1000, child width 300 at x -100 gives
     * (500-200)%300=0, so distance 150; at x 0 it gives 150-200=-50, which becomes 300-50=250.
     */
    private int getDistance() {
        final int recyclerViewWidth = this.mGridView.getWidth();

        View child = this.mGridView.getChildAt(0);
        if (child == null) {
            return 0;
        }

        final int childWidth = child.getWidth();
        final float childX = child.getX();

        final int distance = (int) ((childWidth / 2.0f) - (((recyclerViewWidth / 2.0f) - (childX + childWidth)) % childWidth));

        return distance > 0 ? (distance) : (childWidth + distance);
    }

}
