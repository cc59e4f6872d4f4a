package com.lp.diary.time.lock.feature.topic;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Both fields are final: the list is filled or cleared in place, never replaced.
 */
public final class TemplateTopicViewModel extends ViewModel {
    public final ArrayList items = new ArrayList();
    public final MutableLiveData liveData = new MutableLiveData();
    /** The topic id shown as picked in TopicFragment's single-choice list; -1 when none. */
    public int currentTemplateItemId = -1;
    /** TopicFragment's marks: topic id to whether its row is the picked one. */
    public final java.util.HashMap<Integer, Boolean> colorIndexMap = new java.util.HashMap<>();

    /**
     * TopicFragment's pick: item (id) becomes the only selected topic; the current time is posted
     * so observers of liveData refresh, as the multi-choice toggle does.
     */
    @SuppressWarnings("unchecked")
    public void setShowId(int id, TopicItemInfo item) {
        currentTemplateItemId = id;
        items.clear();
        items.add(item);
        liveData.setValue(System.currentTimeMillis());
    }
}
