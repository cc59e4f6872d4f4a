package app.backup;

import androidx.lifecycle.O_2;

import java.util.ArrayList;

/**
 * 日记状态管理类
 */
public abstract class DiaryState {
    /**
     * Every field is static. The whole process shares one set of holders, created when the class
     * first loads.
     */
    public static int loadCount;

    public static final O_2 diaryLiveData = new O_2();

    public static final O_2 updateLiveData = new O_2();

    public static long lastLoadedTime = -1L;

    public static final O_2 loadingLiveData;

    public static final O_2 errorLiveData;

    public static final O_2 savedLiveData;

    public static final O_2 deleteLiveData;

    static {
        new ArrayList<>();
        loadingLiveData = new O_2();
        errorLiveData = new O_2();
        savedLiveData = new O_2();
        deleteLiveData = new O_2();
    }
}
