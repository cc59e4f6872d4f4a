package com.lp.diary.time.lock.feature.backup

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R

/**
 * The views of R.layout.activity_third_party_import_source that ThirdPartyImportSourceActivity
 * uses: the steps of an import from another diary app and the button that picks the converted file.
 */
class ThirdPartyImportSourceBinding(val root: LinearLayout) {
    val rootPage: LinearLayout = root
    val topBar: CommonCloseTopBar = root.findViewById(R.id.import_source_top_bar)
    val contentStage: NestedScrollView = root.findViewById(R.id.import_source_content_stage)

    val exportTitle: TextView = root.findViewById(R.id.import_source_export_title)
    val exportDescription: TextView = root.findViewById(R.id.import_source_export_description)
    val sourceCard: MaterialCardView = root.findViewById(R.id.import_source_source_card)
    val sourceBadge: TextView = root.findViewById(R.id.import_source_source_badge)
    val sourceTitle: TextView = root.findViewById(R.id.import_source_source_title)
    val sourceDescription: TextView = root.findViewById(R.id.import_source_source_description)
    val guideCard: MaterialCardView = root.findViewById(R.id.import_source_guide_card)
    val guideBadge: TextView = root.findViewById(R.id.import_source_guide_badge)
    val stepTitle: TextView = root.findViewById(R.id.import_source_step_title)
    val stepDescription: TextView = root.findViewById(R.id.import_source_step_description)
    val guideTitle: TextView = root.findViewById(R.id.import_source_guide_title)
    val guideDescription: TextView = root.findViewById(R.id.import_source_guide_description)
    val importCard: MaterialCardView = root.findViewById(R.id.import_source_import_card)
    val importTitle: TextView = root.findViewById(R.id.import_source_import_title)
    val importDescription: TextView = root.findViewById(R.id.import_source_import_description)
    val noticeCard: MaterialCardView = root.findViewById(R.id.import_source_notice_card)
    val resultTitle: TextView = root.findViewById(R.id.import_source_result_title)
    val resultDescription: TextView = root.findViewById(R.id.import_source_result_description)
    val tipCard: MaterialCardView = root.findViewById(R.id.import_source_tip_card)
    val tipTitle: TextView = root.findViewById(R.id.import_source_tip_title)
    val tipDescription: TextView = root.findViewById(R.id.import_source_tip_description)
    val formatTitle: TextView = root.findViewById(R.id.import_source_format_title)
    val formatDescription: TextView = root.findViewById(R.id.import_source_format_description)

    val buttonRailView: TextView = root.findViewById(R.id.import_source_button_rail)
    val buttonController: MaterialButton = root.findViewById(R.id.import_source_button_controller)
    val secondaryButton: MaterialButton = root.findViewById(R.id.import_source_guide_button)
    val importButton: MaterialButton = root.findViewById(R.id.import_source_import_button)

    companion object {
        fun inflate(inflater: LayoutInflater): ThirdPartyImportSourceBinding =
            ThirdPartyImportSourceBinding(
                inflater.inflate(R.layout.activity_third_party_import_source, null, false) as LinearLayout
            )
    }
}
