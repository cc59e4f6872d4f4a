/*
 * Holds static LiveData channels and load bookkeeping for the whole process; the class is
 * abstract, so it is never built itself and every caller shares the same static fields.
 */
package app.backup;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * 日记状态管理类
 */
public abstract class DiaryState {
    public static int loadCount;

    /**
     * These are raw MutableLiveData, so values carry no declared type and observers must cast what
     * they receive.
     */
    public static final MutableLiveData diaryLiveData = new MutableLiveData();

    public static final MutableLiveData updateLiveData = new MutableLiveData();

    public static long lastLoadedTime = -1L;

    public static final MutableLiveData loadingLiveData;

    public static final MutableLiveData errorLiveData;

    public static final MutableLiveData savedLiveData;

    public static final MutableLiveData deleteLiveData;

    static {
        new ArrayList<>();
        loadingLiveData = new MutableLiveData();
        errorLiveData = new MutableLiveData();
        savedLiveData = new MutableLiveData();
        deleteLiveData = new MutableLiveData();
    }
}
