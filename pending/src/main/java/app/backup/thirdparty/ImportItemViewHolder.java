package app.backup.thirdparty;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import text.TextHeaderFactory;

public final class ImportItemViewHolder extends RecyclerView.ViewHolder {
    public final ActionHolder adapter;
    public final TextHeaderFactory binding;

    public ImportItemViewHolder(ActionHolder actionHolder, TextHeaderFactory textHeaderFactory) {
        // The binding root must be a MaterialCardView, or construction throws ClassCastException.
        super((MaterialCardView) textHeaderFactory.root);
        this.adapter = actionHolder;
        this.binding = textHeaderFactory;
    }
}
