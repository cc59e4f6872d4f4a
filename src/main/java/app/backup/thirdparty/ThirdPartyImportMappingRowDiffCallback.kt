/*
 * Lets ListAdapter diff mapping rows: rows with equal keys count as the same item, and data-class
 * equality over all four fields decides whether the content changed.
 */
package app.backup.thirdparty

import androidx.recyclerview.widget.DiffUtil

class ThirdPartyImportMappingRowDiffCallback : DiffUtil.ItemCallback<ThirdPartyImportMappingRow>() {
    override fun areItemsTheSame(oldItem: ThirdPartyImportMappingRow, newItem: ThirdPartyImportMappingRow): Boolean {
        return oldItem.key == newItem.key
    }

    override fun areContentsTheSame(oldItem: ThirdPartyImportMappingRow, newItem: ThirdPartyImportMappingRow): Boolean {
        return oldItem == newItem
    }
}
