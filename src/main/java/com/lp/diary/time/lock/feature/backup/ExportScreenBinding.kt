/*
 * Finds the export screen's views once from an inflated root; a missing id or a view of another
 * class fails at construction. inflate leaves the root unattached, and ExportActivity attaches it
 * with setContentView.
 */
package com.lp.diary.time.lock.feature.backup

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R

/** The views of R.layout.activity_export_screen (ExportActivity.binder). */
class ExportScreenBinding(val root: View) {
    val formatCard: MaterialCardView = root.findViewById(R.id.export_format_card)
    val formatText: TextView = root.findViewById(R.id.export_format_text)
    val rangeCard: MaterialCardView = root.findViewById(R.id.export_range_card)
    val rangeText: TextView = root.findViewById(R.id.export_range_text)
    /**
     * Shown only while PDF is chosen; ExportActivity.updateFormatText toggles it.
     */
    val sizeCard: MaterialCardView = root.findViewById(R.id.export_size_card)
    val sizeText: TextView = root.findViewById(R.id.export_size_text)
    /**
     * This is a card, not a Button, and ExportActivity sets its click listener to start the
     * export.
     */
    val exportButton: MaterialCardView = root.findViewById(R.id.export_button)
    val exportText: TextView = root.findViewById(R.id.export_button_text)
    val hintText: TextView = root.findViewById(R.id.export_hint_text)

    companion object {
        fun inflate(inflater: LayoutInflater): ExportScreenBinding =
            ExportScreenBinding(inflater.inflate(R.layout.activity_export_screen, null, false))
    }
}
