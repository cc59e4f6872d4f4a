/*
 * Provides helpers for diary screens: finding or attaching a headless location-provider fragment,
 * checking that location is on and coarse permission is granted, and launching the editor for a
 * note id. Each adapter keeps a kind code fixed at construction. Adapters also lazily create the
 * shared drive account manager, locking on the companion so all adapters share one lock.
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
import app.measurement.FlagRegistry

import java.math.BigDecimal
import java.sql.Date
import java.util.Calendar

class DiaryMultiAdapter : TimelineEvent {




    companion object {


        /**
         * Looks up the fragment by tag first, so repeated calls in one activity share one
         * provider. commitNowAllowingStateLoss attaches a new one synchronously, so a call right
         * after finds it instead of adding a duplicate. Being state-loss tolerant, it still works
         * after the activity has saved its state.
         */
        fun getLocationProvider(activity: AppCompatActivity): DeviceLocationProvider {
            val fragManager = activity.supportFragmentManager
            
            var fragment = fragManager.findFragmentByTag("DiaryDeviceLocation") as? DeviceLocationProvider
            
            if (fragment == null) {
                fragment = DeviceLocationProvider()
                
                val fragTransaction = fragManager.beginTransaction()

                fragTransaction.add(fragment, "DiaryDeviceLocation")
                fragTransaction.commitNowAllowingStateLoss()
            }
            
            return fragment
        }


        /**
         * Reports whether the system location service is switched on, which is separate from
         * whether the app holds a location permission.
         */
        fun isLocationEnabled2(context: Context): Boolean {
            val locationManager = context.getSystemService(LocationManager::class.java)
            return locationManager.isLocationEnabled
        }



        /**
         * Launches the editor activity explicitly by class and passes the note id as the int extra
         * "note_id".
         */
        fun openDiaryEditor(context: Context, noteId: Int) {
            val intent = Intent()
            DiaryEditorActivity()
            intent.setClass(context, DiaryEditorActivity::class.java)
            intent.putExtra("note_id", noteId)
            context.startActivity(intent)
        }




        /**
         * A result of 0 equals PackageManager.PERMISSION_GRANTED, so this is true only when coarse
         * location is granted. Fine location is not checked here.
         */
        fun hasCoarseLocationPermission(ctx: Context): Boolean  =
            ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION") == 0







        var instance: DiaryMultiAdapter? = null
    }

    /**
     * Fixed at construction; finalize reads it to choose its branch.
     */
    private val kind: Int
    
    constructor(kind: Int) : super() {
        this.kind = kind
    }

    protected fun finalize() {
        when (kind) {
            6 -> throw NullPointerException()
            else -> Unit
        }
    }

    /**
     * Lazily creates the shared DriveAccountManager using double-checked locking. The second read
     * inside the lock keeps an instance created by a concurrent caller. The lock is the companion
     * object, so callers using any adapter are serialized.
     */
    fun databaseHelper(): DriveAccountManager {
        val driveAccountManager = DriveAccountManager.instance
        if (driveAccountManager == null) {
            return synchronized(DiaryMultiAdapter) {
                var created = DriveAccountManager.instance
                if (created == null) {
                    created = DriveAccountManager(AppUtils.context.applicationContext as android.app.Application)
                    DriveAccountManager.instance = created
                }
                created
            }
        }
        return driveAccountManager
    }

}
