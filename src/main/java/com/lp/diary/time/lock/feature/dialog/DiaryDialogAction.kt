/*
 * Runs one of two diary actions on demand. Kind 0 launches diarySyncCoroutine for the diary in the
 * activity's lifecycleScope, so the work is cancelled when that lifecycle is destroyed, and any
 * other kind passes the activity, its fragment manager and the diary's uuid to a helper.
 */
package com.lp.diary.time.lock.feature.dialog

import kotlinx.coroutines.launch
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.lp.diary.time.lock.database.table.Diary
import kotlin.Unit

class DiaryDialogAction(
    val activity: AppCompatActivity,
    val diary: Diary,
    val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                activity.lifecycleScope.launch { diarySyncCoroutine(diary) }
            }
            else -> {
                val supportFragmentManager: FragmentManager = activity.supportFragmentManager
                com.bumptech.glide.d_2.C(activity, supportFragmentManager, diary.uuid, null)
            }
        }
        return Unit
    }
}
