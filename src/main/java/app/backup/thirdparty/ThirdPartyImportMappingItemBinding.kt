/*
 * Holds the views of one mapping row, found elsewhere; nothing here inflates or looks them up, and
 * ViewBinding users get rootCard as the root, not card.
 */
package app.backup.thirdparty

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView

/** The views of R.layout.item_third_party_import_mapping; the card is the layout's root. */
class ThirdPartyImportMappingItemBinding(
    @JvmField val rootCard: MaterialCardView,
    @JvmField val action: TextView,
    @JvmField val icon: ImageView,
    @JvmField val card: MaterialCardView,
    @JvmField val subtitle: TextView,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootCard
}
