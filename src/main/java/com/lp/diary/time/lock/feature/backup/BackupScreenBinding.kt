/*
 * Finds every view of the backup screen once, when built from an inflated root, and keeps each as
 * a typed field. The fields are grouped as header texts, then local backup and restore, then one
 * group per cloud target. Handlers read these fields instead of searching the view tree. inflate
 * only creates the root, so the caller must attach it.
 */
package com.lp.diary.time.lock.feature.backup

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.R

/**
 * The views of R.layout.activity_backup_screen that BackupActivity and its handlers use
 * (activity.binder).
 */
class BackupScreenBinding(val root: View) {
    /**
     * All lookups run in the constructor. An id that is absent from the layout makes findViewById
     * return null, which fails the non-null field. A view of another class throws
     * ClassCastException, so the layout and these field types must change together.
     */
    val titleText: TextView = root.findViewById(R.id.backup_title_text)
    val subtitleText: TextView = root.findViewById(R.id.backup_subtitle_text)
    val sectionTitleText: TextView = root.findViewById(R.id.backup_section_title_text)
    val descriptionText: TextView = root.findViewById(R.id.backup_description_text)

    /**
     * The local section holds the backup and restore cards, the rows for export, restore and
     * third-party import, and the local and last backup times. It also holds the auto-backup and
     * cloud settings cards with their upload and sync time texts.
     */
    val localBackupCard: MaterialCardView = root.findViewById(R.id.backup_local_backup_card)
    val localBackupTimeText: TextView = root.findViewById(R.id.backup_local_backup_time_text)
    val lastBackupTimeText: TextView = root.findViewById(R.id.backup_last_backup_time_text)
    val localRestoreCard: MaterialCardView = root.findViewById(R.id.backup_local_restore_card)
    val exportRow: ConstraintLayout = root.findViewById(R.id.backup_export_row)
    val localRestoreRow: ConstraintLayout = root.findViewById(R.id.backup_local_restore_row)
    val thirdPartyImportRow: ConstraintLayout = root.findViewById(R.id.backup_third_party_import_row)
    val autoBackupCard: MaterialCardView = root.findViewById(R.id.backup_auto_backup_card)
    val cloudSettingsCard: MaterialCardView = root.findViewById(R.id.backup_cloud_settings_card)
    val cloudUploadTimeText: TextView = root.findViewById(R.id.backup_cloud_upload_time_text)
    val cloudSyncTimeText: TextView = root.findViewById(R.id.backup_cloud_sync_time_text)

    val webdavCard: MaterialCardView = root.findViewById(R.id.backup_webdav_card)
    val webdavLogoutCard: MaterialCardView = root.findViewById(R.id.backup_webdav_logout_card)
    /**
     * Each cloud group pairs an auto-backup SwitchButton with a plain View of its own. Only this
     * group also has a logout card.
     */
    val webdavAutoBackupSwitch: SwitchButton = root.findViewById(R.id.backup_webdav_auto_switch)
    val interceptAutoWebDAV: View = root.findViewById(R.id.backup_intercept_auto_webdav)

    /**
     * Only the Google Drive group adds account views: the connect text, the signed-in options
     * card, and the email label and text.
     */
    val googleDriveCard: MaterialCardView = root.findViewById(R.id.backup_google_drive_card)
    val driveConnectText: TextView = root.findViewById(R.id.backup_drive_connect_text)
    val signedInOptions: MaterialCardView = root.findViewById(R.id.backup_drive_signed_in_options)
    val accountEmailLabel: TextView = root.findViewById(R.id.backup_account_email_label)
    val accountEmailText: TextView = root.findViewById(R.id.backup_account_email_text)
    val googleDriveAutoBackupSwitch: SwitchButton = root.findViewById(R.id.backup_google_drive_auto_switch)
    val interceptAutoGoogleDrive: View = root.findViewById(R.id.backup_intercept_auto_google_drive)

    val aliPanCard: MaterialCardView = root.findViewById(R.id.backup_alipan_card)
    val aliPanAutoBackupSwitch: SwitchButton = root.findViewById(R.id.backup_alipan_auto_switch)
    val interceptAutoALiPan: View = root.findViewById(R.id.backup_intercept_auto_alipan)

    val baiduPanCard: MaterialCardView = root.findViewById(R.id.backup_baidupan_card)
    val baiduPanAutoBackupSwitch: SwitchButton = root.findViewById(R.id.backup_baidupan_auto_switch)
    val interceptAutoBaiduPan: View = root.findViewById(R.id.backup_intercept_auto_baidupan)

    companion object {
        // The root is inflated with no parent and not attached, so its layout_ attributes have no
        // parent to apply to. Nothing shows until the root is set as content.
        fun inflate(inflater: LayoutInflater): BackupScreenBinding =
            BackupScreenBinding(inflater.inflate(R.layout.activity_backup_screen, null, false))
    }
}
