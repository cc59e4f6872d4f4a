/*
 * Reads and writes a diary's comments, which live as JSON in the diary row and are also mirrored
 * in review content on disk. saveComments writes inside a database transaction and restores both
 * copies if it fails. loadComments parses the row and, if the JSON is damaged, repairs the row
 * from the review content. Both first look up the diary and fail with IllegalArgumentException if
 * it is missing.
 */
package com.lp.diary.time.lock.feature.review;


import com.lp.diary.time.lock.database.table.Diary;

import kotlinx.coroutines.Dispatchers;

import app.bridge2.DiaryDao;
import app.bridge2.DiaryDaoImpl;
import app.bridge2.DiaryRepository;

import app.feature.AppBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Result;

import app.theme.DeferredViewTask;

public final class DiaryCommentStore {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    public static final void saveComments(long updateTime, String str, ArrayList arrayList) {
        // Loaded before the write so that its comments JSON and meta update time can be put back
        // if the transaction throws.
        Diary findDiary = findDiary(str);
        String newCommentsJson = CommentImageStore.toJson(arrayList);
        try {
            // The DeferredViewTask gets the id, the new time, the list and its JSON, and does the
            // write inside runInTransaction.
            AppBridge.getDatabase().runInTransaction(new DeferredViewTask(str, updateTime, arrayList, newCommentsJson, 1));
        } catch (Throwable th) {
            // Restore the previous comments in the database and the review content
            DiaryDao diaryDao = AppBridge.getDatabase().diaryDao();
            String commentsJson = findDiary.getCommentsJson();
            long metaUpdateTime = findDiary.getMetaUpdateTime();
            ((DiaryDaoImpl) diaryDao).updateDiaryMeta(metaUpdateTime, str, commentsJson);
            try {
                // Then rebuilds the review content from the old comments. A failure here is
                // swallowed so that the original error is the one rethrown.
                CommentImageStore.createBundle(str, findDiary.getMetaUpdateTime(), CommentImageStore.parseComments(findDiary.getCommentsJson()));
            } catch (Throwable th2) {
                kotlin.ResultKt.createFailure(th2);
            }
            throw th;
        }
        // Runs only after the transaction returned, so a failed save never removes images that the
        // restored comments still point to.
        CommentImageStore.deleteUnusedImages(str, arrayList);
    }

    public static final List loadComments(String str) {
        Diary findDiary = findDiary(str);
        try {
            return CommentImageStore.parseComments(findDiary.getCommentsJson());
        } catch (Throwable th) {
            DiaryCommentBundle diaryCommentBundleUnwrapOrNull = null;
            try {
                diaryCommentBundleUnwrapOrNull = CommentImageStore.readReviewContent(str);
            } catch (Throwable th2) {
            }
            if (diaryCommentBundleUnwrapOrNull == null) {
                throw new IllegalStateException("Comments JSON is damaged and ReviewContent cannot repair it", th);
            }
            String commentsJson = CommentImageStore.toJson(diaryCommentBundleUnwrapOrNull.getComments());
            DiaryDao diaryDao = AppBridge.getDatabase().diaryDao();
            long bundleUpdateTime = diaryCommentBundleUnwrapOrNull.getUpdateTime();
            ((DiaryDaoImpl) diaryDao).updateDiaryMeta(bundleUpdateTime, str, commentsJson);
            return diaryCommentBundleUnwrapOrNull.getComments();
        }
    }

    /**
     * The result is above both baseTime and every comment's lastUpdateTime. For base 1000 and
     * comment times 1500 and 1200 it takes 1500, adds 1 to get 1501, and returns 1501 unless the
     * clock reading is larger. An empty list counts as 0.
     */
    public static final long nextUpdateTime(long baseTime, ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        Long latest = null;
        if (it.hasNext()) {
            latest = ((DiaryComment) it.next()).getLastUpdateTime();
            while (it.hasNext()) {
                Long lastUpdateTime = ((DiaryComment) it.next()).getLastUpdateTime();
                if (latest.compareTo(lastUpdateTime) < 0) {
                    latest = lastUpdateTime;
                }
            }
        }
        long max = Math.max(baseTime, latest != null ? latest.longValue() : 0L);
        // Adding 1 stops at Long.MAX_VALUE so the value cannot overflow to a negative time.
        long next = max != Long.MAX_VALUE ? 1 + max : Long.MAX_VALUE;
        return Math.max(System.currentTimeMillis(), next);
    }

    public static Diary findDiary(String str) {
        Diary diary = kotlin.collections.CollectionsKt.firstOrNull(DiaryRepository.findById(AppBridge.getDatabase().diaryDao(), str));
        if (diary != null) {
            return diary;
        }
        throw new IllegalArgumentException("Diary not found: ".concat(str));
    }

    public static Object refreshComments(String str, kotlin.jvm.functions.Function1 unaryAction, kotlin.coroutines.Continuation continuation) {
        // The load runs on the IO dispatcher under the diary's lock, and its result comes back
        // through the continuation.
        return DiaryCommentLocks.withLock(str, unaryAction, continuation);
    }

}
