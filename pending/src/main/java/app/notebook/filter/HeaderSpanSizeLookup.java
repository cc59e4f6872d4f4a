package app.notebook.filter;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The span count is read on every call, so a changed count keeps non-type-3 rows spanning the full
 * row.
 */
public final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final AttributeFilterPanel owner;
    public final GridLayoutManager layoutManager;

    public HeaderSpanSizeLookup(AttributeFilterPanel owner, GridLayoutManager layoutManager) {
        this.owner = owner;
        this.layoutManager = layoutManager;
    }

    // Items of view type 3 take a single span, all others the full row
    @Override
    public final int getSpanSize(int position) {
        return this.owner.adapter.getItemViewType(position) == 3 ? 1 : this.layoutManager.getSpanCount();
    }
}
