/*
 * Runnable whose run chooses a branch by kind, casts payload to the type that branch needs and
 * uses enabled as its flag. Kind 0 finishes startup work for a LockTimeApplication. It may first
 * initialise the cloud drive, then drains the queued callbacks under their lock and invokes each
 * with whether AppBridge.shouldShowLock returned true. Kind 1 removes the ids of places flagged
 * isDeleted from each stored diary reference and writes each changed row in its own transaction.
 * Any other kind throws IllegalStateException.
 */
package app.util3;




import app.diary.content.DiarySyncRepository;
import app.diary.content.DiarySyncUtils;

import app.feature.AppBridge;

import com.lp.diary.time.lock.application.LockTimeApplication;
import com.lp.diary.time.lock.database.AppDatabase;
import com.lp.diary.time.lock.database.AppDatabase_Impl;
import com.lp.diary.time.lock.feature.location.DiaryDao;
import com.lp.diary.time.lock.feature.location.LocationDiaryReference;
import com.lp.diary.time.lock.feature.location.LocationRepository;
import com.lp.diary.time.lock.feature.location.NamedPlace;
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets;

import kotlin.jvm.functions.Function1;

import androidx.work.impl.model.DaoSharedStatement;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;



public final class BackupFlow implements Runnable {
    /**
     * Selects the branch in run: 0, 1, or any other value, which throws.
     */
    public final int kind;
    /**
     * Must be a LockTimeApplication for kind 0 and a LocationRepository for kind 1; any other type
     * throws ClassCastException in run.
     */
    public final Object payload;
    /**
     * For kind 0, whether to initialise the cloud drive and check the lock. For kind 1, whether to
     * advance the meta update time of each rewritten reference.
     */
    public final boolean enabled;

    public BackupFlow(int i, Object obj, boolean z8) {
        this.kind = i;
        this.payload = obj;
        this.enabled = z8;
    }

    /**
     * Shortcut for kind 0 that builds the startup task for the given application.
     */
    public BackupFlow(boolean z, LockTimeApplication lockTimeApplication) {
        this.kind = 0;
        this.enabled = z;
        this.payload = lockTimeApplication;
    }

    @Override
    public final void run() {
        Iterable iterable;
        boolean showLock = false;
        switch (this.kind) {
            case 0:
                boolean refresh = this.enabled;
                LockTimeApplication lockTimeApplication = (LockTimeApplication) this.payload;
                // initCloudDrive runs before the callback list is snapshotted, so callbacks queued
                // while it runs are still drained below.
                if (refresh) {
                    LockTimeApplication current = LockTimeApplication.instance;
                    lockTimeApplication.initCloudDrive();
                }
                // Resetting initStarted, copying the list and clearing it happen as one step for
                // any code that synchronizes on the same pendingCallbacks object.
                synchronized (lockTimeApplication.pendingCallbacks) {
                    lockTimeApplication.initStarted.set(false);
                    iterable = kotlin.collections.CollectionsKt.toList(lockTimeApplication.pendingCallbacks);
                    lockTimeApplication.pendingCallbacks.clear();
                }
                // When refresh is false, showLock stays false, so every callback then receives
                // false.
                if (refresh) {
                    LockTimeApplication current = LockTimeApplication.instance;
                    if (AppBridge.shouldShowLock()) {
                        showLock = true;
                    }
                }
                // The callbacks run outside the lock, so a callback that queues more work or
                // blocks does not hold pendingCallbacks.
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    ((Function1) it.next()).invoke(Boolean.valueOf(showLock));
                }
                return;
            case 1:
                // Remove the ids of deleted places from every diary reference that still lists them
                LocationRepository locationRepository = (LocationRepository) this.payload;
                ArrayList list = locationRepository.getDatabase().locationDao().getAllPlaces();
                ArrayList deletedPlaces = new ArrayList();
                for (Object obj : list) {
                    if (((NamedPlace) obj).isDeleted) {
                        deletedPlaces.add(obj);
                    }
                }
                // Presized to the number of deleted places. The ids are then put into a Set, which
                // removes duplicates and makes each contains check below a hash lookup.
                ArrayList deletedIdList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(deletedPlaces, 10));
                Iterator it2 = deletedPlaces.iterator();
                while (it2.hasNext()) {
                    deletedIdList.add(((NamedPlace) it2.next()).placeUuid);
                }
                Set deletedIds = kotlin.collections.CollectionsKt.toSet(deletedIdList);
                // When no place is deleted, no reference is read or written and run returns.
                if (!deletedIds.isEmpty()) {
                    AppDatabase appDatabase = locationRepository.getDatabase();
                    for (LocationDiaryReference locationDiaryReference : (ArrayList<LocationDiaryReference>) appDatabase.locationDao().getAllReferences()) {
                        DiarySyncUtils mapper = DiarySyncUtils.INSTANCE;
                        // For example, if splitIds yields a, b and c and b is deleted,
                        // remainingIds is a and c, and the row is rewritten with a_c.
                        Iterable splitIds = mapper.splitIds(locationDiaryReference.getPlaceIds());
                        ArrayList remainingIds = new ArrayList();
                        for (Object obj2 : splitIds) {
                            if (!deletedIds.contains((String) obj2)) {
                                remainingIds.add(obj2);
                            }
                        }
                        // A row is rewritten only when at least one id was removed.
                        // ArrayList.equals compares the kept ids with splitIds element by element,
                        // in order.
                        if (!remainingIds.equals(splitIds)) {
                            boolean bumpTime = this.enabled;
                            long metaUpdateTime = locationDiaryReference.getMetaUpdateTime();
                            if (bumpTime) {
                                DiarySyncBuckets buckets = DiarySyncBuckets.INSTANCE;
                                // nextUpdateTime receives both the meta and last update times of
                                // the reference. When bumpTime is false, the old meta time is
                                // written back unchanged.
                                metaUpdateTime = buckets.nextUpdateTime(new long[]{metaUpdateTime, locationDiaryReference.getLastUpdateTime()});
                            }
                            DiaryDao dao = appDatabase.locationDao();
                            // Joins the remaining ids with _ and no prefix or postfix; the limit
                            // of -1 means nothing is truncated.
                            String joinedIds = kotlin.collections.CollectionsKt.joinToString(remainingIds, "_", "", "", -1, "...", null);
                            androidx.room.RoomDatabase databaseHolder = (AppDatabase_Impl) dao.database;
                            // Room rejects this blocking call inside a suspending transaction, and
                            // the check runs before the shared statement is acquired.
                            databaseHolder.assertNotSuspendingTransaction();
                            androidx.room.SharedSQLiteStatement statementHolder = (DaoSharedStatement) dao.holder;
                            // Binds the parameters in order: 1 is the joined ids, 2 is the meta
                            // update time and 3 is the reference id.
                            androidx.sqlite.db.SupportSQLiteStatement statement = statementHolder.acquire();
                            if (joinedIds == null) {
                                statement.bindNull(1);
                            } else {
                                statement.bindString(1, joinedIds);
                            }
                            statement.bindLong(2, metaUpdateTime);
                            statement.bindLong(3, locationDiaryReference.getId());
                            // The statement is always handed back to its holder. endTransaction runs on both
                            // paths, but setTransactionSuccessful runs only after the statement succeeds.
                            try {
                                databaseHolder.beginTransaction();
                                try {
                                    statement.executeUpdateDelete();
                                    databaseHolder.setTransactionSuccessful();
                                    databaseHolder.endTransaction();
                                } catch (Throwable th) {
                                    databaseHolder.endTransaction();
                                    throw th;
                                }
                            } finally {
                                statementHolder.release(statement);
                            }
                        }
                    }
                    return;
                }
                return;
            default:
                // Kinds 2, 3 and the rest copy CameraX and media3 internals: see BackupFlowLibraryCopies.java.
                throw new IllegalStateException("BackupFlow kind " + this.kind + " is a library copy, see BackupFlowLibraryCopies.java");
        }
    }
}
