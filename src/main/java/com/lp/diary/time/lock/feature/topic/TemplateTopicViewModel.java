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
}
