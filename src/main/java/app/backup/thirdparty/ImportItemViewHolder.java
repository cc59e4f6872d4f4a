/*
 * Holds one mapping row of the third-party import list. The binding's rootCard becomes the
 * RecyclerView item view, and both the adapter and the binding are kept as public final fields.
 */
package app.backup.thirdparty;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;


public final class ImportItemViewHolder extends RecyclerView.ViewHolder {
    public final ThirdPartyImportMappingAdapter adapter;
    public final ThirdPartyImportMappingItemBinding binding;

    public ImportItemViewHolder(ThirdPartyImportMappingAdapter actionHolder, ThirdPartyImportMappingItemBinding textHeaderFactory) {
        super(textHeaderFactory.rootCard);
        this.adapter = actionHolder;
        this.binding = textHeaderFactory;
    }
}
