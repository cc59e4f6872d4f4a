/*
 * Declares a private set of diary-list and diary-event handlers that cause no effects. bindItem
 * only forwards to bindListItem, and the other handlers accept their arguments without acting on
 * them.
 */
package app.diary.adapter

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.core.content.ContextCompat
import androidx.fragment.app.BackStackRecord
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.work.impl.model.m_2
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.util.TypeUtils
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.Z2_2
import com.google.android.gms.internal.measurement.a3_2
import com.google.android.gms.internal.measurement.b3_2
import com.google.android.gms.internal.measurement.i3
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.k3_2
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.review.DiaryComment
import app.clouddrive.DriveAccountManager
import app.dispatch4.AppUtils
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.TimelineEvent
import app.holders.HolderFactory
import app.keys.KeyProvider
import app.measurement.FlagRegistry
import app.measurement.FlagSupplier
import app.media.util.DateParser
import app.results.SettingResult
import app.settings.PropertyConverter
import app.settings.SettingResolver
import app.sources.HolderSource
import java.math.BigDecimal
import java.sql.Date
import java.util.Calendar

// App listener members moved verbatim: they override nothing that exists (their footer/list listener interfaces
// exist nowhere) and nothing calls them on a DiaryMultiAdapter.
private class DiaryMultiAdapterUnreached(private val kind: Int) {
    /**
     * Returns nothing. itemView goes on unchanged as the holder argument, so a call to either bind
     * method ends in the same body.
     */
    fun bindItem(item: DiaryItem, itemView: View) {
        // DiaryItem is passed straight through as a DiaryListItem.
        bindListItem(item, itemView)
    }

    /**
     * This is reached both directly and through bindItem. The body reads neither item nor holder,
     * so binding leaves the view as it was.
     */
    fun bindListItem(item: DiaryListItem, holder: View) {
    }

    fun onListItemClick(item: DiaryListItem) {
    }

    fun onDiaryUnbound(diary: Diary) {
    }

    /**
     * Like the other event handlers here, this returns Unit at once and leaves the diary, the
     * comment and the layout unchanged.
     */
    fun onCommentBound(diary: Diary, comment: DiaryComment, holder: LinearLayout) {
    }

    fun onDiaryDeleted(diary: Diary) {
    }

    fun onDiaryBound(diary: Diary) {
    }

}
