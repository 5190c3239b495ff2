/*
 * Shows the push notification topics as a list built in code: a RecyclerView with a linear layout
 * whose adapter is refilled each time the TopicListViewModel publishes its topics. Each row shows
 * a title, a description and a switch. Flipping the switch, or tapping anywhere on the row, passes
 * the new checked state to that row's topic through toggle. The action bar title is set once the
 * activity has been created.
 */
package com.calravel.pma.feature.messaging.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.commons.android.util.Ui;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel.TopicViewModel;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The push notification topics (Help &amp; Support, Settings): one row per topic the user may see, with a switch
 * that subscribes to it or unsubscribes from it.
 */
@AndroidEntryPoint(BaseFragment.class)
public class TopicListFragment extends Hilt_TopicListFragment {
    /**
     * Created with the fragment rather than the view, so the same adapter and its items are
     * attached to each new RecyclerView built in onCreateView.
     */
    private final TopicAdapter adapter = new TopicAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The list is the whole view and is made in code, so no layout is inflated and container
        // is not used.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TopicListViewModel vm = new ViewModelProvider(this).get(TopicListViewModel.class);
        // Observing with the view's lifecycle owner stops updates once the view is destroyed, and
        // avoids stacking a second observer when the view is created again.
        vm.getTopics().observe(getViewLifecycleOwner(), adapter::setItems);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // getActionBar may return null, and then no title is set.
        if (actionBar != null) {
            actionBar.setTitle(R.string.help_and_support_cloud_messaging_topics_title);
        }
    }

    static class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {
        /**
         * The adapter's own copy of the topics, so later changes to the list the ViewModel passed
         * in do not reach the rows.
         */
        private final List<TopicViewModel> items = new ArrayList<>();

        /**
         * Replaces all rows. A null list leaves the adapter empty, and notifyDataSetChanged
         * rebinds every visible row without diffing.
         */
        void setItems(List<TopicViewModel> topics) {
            items.clear();
            if (topics != null) {
                items.addAll(topics);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TopicHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.messaging__item_topic, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final CompoundButton onOff;

        TopicHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            onOff = itemView.findViewById(R.id.on_off);
        }

        void bind(TopicViewModel topic) {
            title.setText(topic.getTitle());
            Ui.setTextOrGone(itemView, R.id.subtitleTextView, topic.getDescription());
            // setChecked fires the listener. If the old listener stayed attached, rebinding a
            // recycled row would call toggle on the previously bound topic with the new topic's
            // state.
            onOff.setOnCheckedChangeListener(null);
            onOff.setChecked(topic.isSubscribed());
            // The lambda captures this row's topic, so each switch change goes to the topic
            // currently bound to the row.
            onOff.setOnCheckedChangeListener((button, checked) -> topic.toggle(checked));
            // A tap on the row toggles the switch, which then fires the listener above.
            itemView.setOnClickListener(v -> onOff.toggle());
        }
    }
}
