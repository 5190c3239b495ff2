/*
 * Drives the side menu as an expandable list whose groups are all expanded, plus a "now playing"
 * row kept current through local broadcasts. The static update methods broadcast an
 * ACTION_NOW_PLAYING_UPDATE intent, and UpdateReceiver, registered only between onStart and
 * onStop, passes its source and segment to the adapter. A player callback republishes the live
 * program title once live playback is ready. Tapping an item marks it selected and routes to its
 * navigation request; tapping the "now playing" row opens the live screen or the segment's
 * details.
 */
package com.calravel.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.adapters.ExpandedMenuAdapter;
import com.calravel.app.BaseFragment;
import com.calravel.player.SbtPlayer;
import com.calravel.pma.app.navigation.MenuItem;
import com.calravel.pma.app.navigation.Router;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

public class MenuFragment extends BaseFragment {
    private final String TAG = "MenuFragment";
    private final UpdateReceiver mUpdateReceiver = new UpdateReceiver();
    private final Router router = App.ctx().getNavigation().getRouter();
    /**
     * Keys shared by the static senders and UpdateReceiver; both sides must use these same
     * constants.
     */
    private static final String ACTION_NOW_PLAYING_UPDATE = App.keys.action("menu.NOW_PLAYING_UPDATE");
    private static final String EXTRA_NOW_PLAYING_TITLE = App.keys.extra("NOW_PLAYING_TITLE");
    private static final String EXTRA_NOW_PLAYING_SEGMENT = App.keys.extra("NOW_PLAYING_SEGMENT");
    private static final String EXTRA_NOW_PLAYING_SOURCE = App.keys.extra("NOW_PLAYING_SOURCE");
    private ExpandedMenuAdapter mMenuAdapter;
    /**
     * Fires only when the player is READY, is set to play, and the audio service is in live mode;
     * then the current program name is broadcast as a live title.
     */
    private final Player.Callback mPlayerListener = new Player.Callback() {

        @Override
        public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {

            if (state == SbtPlayer.PlaybackState.READY  && playWhenReady && App.getAudioService().isLiveMode()) {
                updateNowPlayingLive(App.ctx().nowPlaying().programName.getValue());
            }
        }
    };

    /**
     * Static so any component can update the menu; nothing arrives while no MenuFragment has its
     * receiver registered.
     */
    public static void updateNowPlayingLive(String title) {
        Intent intent = new Intent(ACTION_NOW_PLAYING_UPDATE);
        intent.putExtra(EXTRA_NOW_PLAYING_TITLE, title);
        intent.putExtra(EXTRA_NOW_PLAYING_SOURCE, PlayingSource.LIVE);

        App.ctx().sendLocalBroadcast(intent);
    }

    public static void updateNowPlayingOnDemand(Segment segment) {
        Intent intent = new Intent(ACTION_NOW_PLAYING_UPDATE);
        // Segments from a news feed are tagged NEWS, every other segment ON_DEMAND.
        PlayingSource source = segment.isNewsFeed() ? PlayingSource.NEWS : PlayingSource.ON_DEMAND;

        intent.putExtra(EXTRA_NOW_PLAYING_SOURCE, source);
        intent.putExtra(EXTRA_NOW_PLAYING_SEGMENT, segment);
        intent.putExtra(EXTRA_NOW_PLAYING_TITLE, segment.getTitle());
        App.ctx().sendLocalBroadcast(intent);
    }

    /**
     * Sends no extras, so the receiver maps the missing source to NONE with a null segment.
     */
    public static void updateNowPlayingNone() {
        Intent intent = new Intent(ACTION_NOW_PLAYING_UPDATE);
        App.ctx().sendLocalBroadcast(intent);
    }

    /**
     * Only LIVE and ON_DEMAND react. NEWS and NONE fall through the switch and taps on the row do
     * nothing.
     */
    View.OnClickListener onPlayingButtonClicked = v -> {
        switch (mMenuAdapter.getPlayingSource()) {
            case LIVE:
                router.navigate(LiveFragment.class);
                break;

            case ON_DEMAND:
                Segment segment = mMenuAdapter.getPlayingSegment();
                SegmentDetailsActivity.start(getActivity(), segment);
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_main_menu, root, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view is looked up in the activity's layout, not in this fragment's inflated
        // view.
        ExpandableListView expandableListView = (ExpandableListView) getActivity().findViewById(R.id.listView);
        mMenuAdapter = new ExpandedMenuAdapter(getActivity());

        // Without authenticated content the menu hides the login entry (keyed by this fragment's
        // class name) and the membership login entry.
        if (!getModel().hasAuthenticatedContent()) {
            mMenuAdapter.hide(LoginFragment.class.getName());
            mMenuAdapter.hide("AllegswMembershipLogin");
        }

        mMenuAdapter.setOnPlayingListener(onPlayingButtonClicked);
        expandableListView.setAdapter(mMenuAdapter);
        expandableListView.setOnChildClickListener(new MenuItemClickListener());
        expandableListView.setOnGroupClickListener(new DummyGroupClickListener());

        // Every group is expanded up front; together with DummyGroupClickListener they stay
        // expanded.
        for(int i = 0; i< mMenuAdapter.getGroupCount(); i++ ){
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregistration in onStop, so updates arrive only while
        // the fragment is started. onStop removes the callback and receiver in reverse order.
        App.ctx().registerLocalReceiver(mUpdateReceiver, new IntentFilter(ACTION_NOW_PLAYING_UPDATE));
        App.getAudioService().addCallback(mPlayerListener);
    }

    @Override
    public void onStop() {
        App.getAudioService().removeCallback(mPlayerListener);
        App.ctx().unregisterLocalReceiver(mUpdateReceiver);
        super.onStop();
    }

    class MenuItemClickListener implements ExpandableListView.OnChildClickListener  {

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View clickedView, int groupPos, int childPos, long id) {
            MenuItem item =
                    mMenuAdapter.getChild(groupPos, childPos);
            // Marks the tapped child as selected and redraws the list before navigating to the
            // item's request. Returning false leaves the click unconsumed.
            mMenuAdapter.selectedItem(groupPos, childPos);
            mMenuAdapter.notifyDataSetChanged();

            App.ctx().getNavigation().getRouter().navigate(item.navigationRequest);

            return false;
        }
    }

    static class DummyGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View clickedView, int groupPos, long id) {
            // Returning true consumes group clicks, so tapping a group header never collapses or
            // expands it.
            return true;
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "UpdateReceiver#onReceive() called");
            // A missing source extra becomes NONE, so the adapter always receives a non-null
            // source; the segment may still be null.
            PlayingSource source = (PlayingSource) intent.getSerializableExtra(EXTRA_NOW_PLAYING_SOURCE);

            if (source == null)
                source = PlayingSource.NONE;

            Segment segment = (Segment) intent.getSerializableExtra(EXTRA_NOW_PLAYING_SEGMENT);
            mMenuAdapter.setPlayingSource(source, segment);
        }
    }

    /**
     * Tells the adapter what the "now playing" row represents and which screen a tap on it opens.
     */
    public enum PlayingSource {
        LIVE,
        ON_DEMAND,
        NEWS,
        NONE,
    }
}
