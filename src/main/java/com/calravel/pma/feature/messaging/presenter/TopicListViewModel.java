/*
 * Exposes the visible topics to a Hilt-injected screen as LiveData of row models. The list is
 * built once, in the constructor. Each inner row model reads its wrapped topic on demand and sends
 * toggles back through the outer interactor, so every row depends on its enclosing instance.
 */
package com.calravel.pma.feature.messaging.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.pma.feature.messaging.interactors.Topic;
import com.calravel.pma.feature.messaging.interactors.TopicInteractor;

import dagger.hilt.android.lifecycle.HiltViewModel;

import java.util.stream.Collectors;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

@HiltViewModel
public class TopicListViewModel extends ViewModel {

    private final MutableLiveData<List<TopicViewModel>> items = new MutableLiveData<>();
    private final TopicInteractor interactor;

    @Inject
    public TopicListViewModel(TopicInteractor interactor) {
        this.interactor = interactor;
        // LiveData.setValue must run on the main thread, so this constructor has to be called
        // there; the list is not reloaded afterwards.
        items.setValue(createViewModels(interactor.getVisibleTopics()));
    }

    public LiveData<List<TopicViewModel>> getTopics() {
        return items;
    }

    private List<TopicViewModel> createViewModels(Collection<Topic> topics) {
        return topics.stream()
                .map(topic -> new TopicViewModel(topic))
                .collect(Collectors.toList());
    }

    public class TopicViewModel {
        private final Topic topic;

        TopicViewModel(Topic topic) {
            this.topic = topic;
        }


        public String getTitle() {
            return topic.getDisplayName();
        }

        public String getDescription() {
            return topic.getDescription();
        }

        public boolean isSubscribed() {
            return topic.isEnabled();
        }

        /**
         * Only forwards to the interactor; the item list is not re-emitted, and isSubscribed keeps
         * returning whatever the topic's isEnabled reports.
         */
        public void toggle(boolean subscribe) {
            interactor.subscribe(topic, subscribe);
        }
    }
}
