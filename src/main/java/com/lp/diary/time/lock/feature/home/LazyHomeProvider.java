/*
 * Supplies many unrelated home-screen values through one Function0, with the kind given at
 * construction picking what each invoke call builds or runs. The screen cases return a new
 * CalendarFragment, ChartFragment or MineFragment on every call. Other cases open an activity on
 * the current top activity, report whether a Geocoder backend exists, or build a location
 * repository or the diary DAO from the shared AppBridge database. The rest make Moshi JSON
 * adapters for the sync types, read a color from the active theme, or list index files on the
 * cloud drive. The action cases return Unit.
 */
package com.lp.diary.time.lock.feature.home;

import android.app.Activity;
import android.location.Geocoder;

import app.feature.AppBridge;
import app.mine.MineFragment;
import app.theme.ThemeColors;
import app.theme.ThemeManager;
import app.theme.transition.ThemeTransitionManager;

import com.google.android.gms.internal.measurement.W1_2;
import com.lp.diary.time.lock.data.cloud.CloudDriveManager;
import com.lp.diary.time.lock.data.cloud.DiarySyncArchive;
import com.lp.diary.time.lock.data.cloud.DiarySyncBucket;
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord;
import com.lp.diary.time.lock.database.AppDatabase;
import com.lp.diary.time.lock.feature.calendar.CalendarFragment;
import com.lp.diary.time.lock.feature.chart.ChartFragment;
import com.lp.diary.time.lock.feature.list.PerActivity;
import com.lp.diary.time.lock.feature.location.LocationRepository;
import com.lp.diary.time.lock.feature.summary.SummaryActivity;
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.text.CharDirectionality;

public final class LazyHomeProvider implements kotlin.jvm.functions.Function0 {
    /**
     * Fixed at construction and read on every invoke; a value outside 0 to 20, such as 21 or -1,
     * reaches the default branch and yields Unit without doing anything.
     */
    public final int kind;

    public LazyHomeProvider(int kind) {
        this.kind = kind;
    }

    // Longan's inline Context.startActivity<T>(vararg pairs) as compiled into the caller:
    // Intent(this, T::class.java).putExtras(bundleOf(*pairs)), null-checked with the expression text.
    private static void startActivity(Activity activity, Class<?> target, android.os.Bundle extras, String expression) {
        android.content.Intent intent = java.util.Objects.requireNonNull(new android.content.Intent(activity, target).putExtras(extras), expression);
        activity.startActivity(intent);
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                return new CalendarFragment();
            case 1:
                return new ChartFragment();
            case 2:
                return new MineFragment();
            case 3: {
                Pair[] extras = new Pair[0];
                // The activity comes from Longan's activity stack rather than from a stored
                // Context, and the extras are built from an empty Pair array, so SummaryActivity
                // gets no caller-supplied values.
                Activity activity = com.dylanc.longan.ActivityStackKt.getTopActivity();
                startActivity(activity, SummaryActivity.class, W1_2.x(Arrays.copyOf(extras, extras.length)),
                        "Intent(this, T::class.java).putExtras(bundle)");
                // Kind 3 exists for its launch side effect, so it answers with the shared Unit
                // like the other action kinds.
                return unit;
            }
            case 4:
                // Boxed as Boolean because invoke returns Object; the value reflects whether the
                // platform has a Geocoder implementation at the moment of the call.
                return Boolean.valueOf(Geocoder.isPresent());
            case 5: {
                AppDatabase database = AppBridge.getDatabase();
                return new LocationRepository(database);
            }
            case 6:
                // Each call builds a fresh Moshi instance and adapter; serializeNulls makes null
                // properties appear as JSON nulls instead of being dropped. Kinds 7 and 8 do the
                // same for DiarySyncArchive and DiarySyncBucket.
                return new com.squareup.moshi.Moshi.Builder().build().adapter(DiarySyncRecord.class).serializeNulls();
            case 7:
                return new com.squareup.moshi.Moshi.Builder().build().adapter(DiarySyncArchive.class).serializeNulls();
            case 8:
                return new com.squareup.moshi.Moshi.Builder().build().adapter(DiarySyncBucket.class).serializeNulls();
            case 9: {
                // Touching the object makes sure it is initialized.
                DiarySyncBuckets buckets = DiarySyncBuckets.INSTANCE;
                return unit;
            }
            case 10: {
                Object current = ThemeTransitionManager.INSTANCE.getCurrentTheme();
                // getCurrentTheme is typed as Object, so a value that is not ThemeColors, null
                // included, falls back to ThemeManager.defaultTheme(). Kinds 12, 14, 15, 17 and 20
                // repeat this fallback and differ only in which color they read.
                ThemeColors colors = current instanceof ThemeColors ? (ThemeColors) current : null;
                return (colors == null ? ThemeManager.defaultTheme() : colors).getSecondaryListColor(8);
            }
            case 11:
                // Whatever the cloud drive manager returns for the SyncIndexes directory is passed
                // straight through, and any exception it throws reaches the caller of invoke
                // unchanged.
                return CloudDriveManager.INSTANCE.listIndexFilesInDirectory("SyncIndexes");
            case 12: {
                Object current = ThemeTransitionManager.INSTANCE.getCurrentTheme();
                ThemeColors colors = current instanceof ThemeColors ? (ThemeColors) current : null;
                return (colors == null ? ThemeManager.defaultTheme() : colors).getRangeColor();
            }
            case 13: {
                Pair[] extras = new Pair[0];
                Activity activity = com.dylanc.longan.ActivityStackKt.getTopActivity();
                // Same launch path as kind 3, but the target is PerActivity; again no extras are
                // supplied.
                startActivity(activity, PerActivity.class, W1_2.x(Arrays.copyOf(extras, extras.length)),
                        "Intent(this, T::class.java).putExtras(bundle)");
                return unit;
            }
            case 14: {
                Object current = ThemeTransitionManager.INSTANCE.getCurrentTheme();
                ThemeColors colors = current instanceof ThemeColors ? (ThemeColors) current : null;
                return (colors == null ? ThemeManager.defaultTheme() : colors).getTextColor();
            }
            case 15: {
                Object current = ThemeTransitionManager.INSTANCE.getCurrentTheme();
                ThemeColors colors = current instanceof ThemeColors ? (ThemeColors) current : null;
                return (colors == null ? ThemeManager.defaultTheme() : colors).getTextColor();
            }
            case 16:
                // A fixed list holding the two strings user/userInfo and user/login, in that
                // order, rebuilt on each call.
                return kotlin.collections.CollectionsKt.listOf(new String[]{"user/userInfo", "user/login"});
            case 17: {
                Object current = ThemeTransitionManager.INSTANCE.getCurrentTheme();
                ThemeColors colors = current instanceof ThemeColors ? (ThemeColors) current : null;
                return (colors == null ? ThemeManager.defaultTheme() : colors).getTextColor();
            }
            case 18:
                throw new IllegalStateException("kind 18: built nowhere, names a member that exists nowhere, see LazyHomeProviderUnreached.java");
            case 19:
                // Reads the DAO from the same AppBridge database that kind 5 hands to
                // LocationRepository.
                return AppBridge.getDatabase().diaryDao();
            case 20: {
                Object current = ThemeTransitionManager.INSTANCE.getCurrentTheme();
                ThemeColors colors = current instanceof ThemeColors ? (ThemeColors) current : null;
                return (colors == null ? ThemeManager.defaultTheme() : colors).getTextColor();
            }
            default:
                return unit;
        }
    }
}
