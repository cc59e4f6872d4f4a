/*
 * Toggles one option in a selection set shared with the adapter and the sheet, then redraws that
 * row and updates the sheet's header count. The row is rebound after the toggle so it shows the
 * new membership, and the header is updated last so it reads the final set size.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.view.View;

import notebook.Notebook;

import java.util.Set;

public final class StyleOptionClickListener implements View.OnClickListener {
    public final MetadataRowHolder holder;
    public final Notebook item;
    public final AssStyle refresher;
    public final DiaryAttributeDialog sheet;
    public final Set selection;
    public final int position;

    public StyleOptionClickListener(Set stringSet, Notebook attributeItem, MetadataRowHolder metadataRowHolder, AssStyle refresher, int i, DiaryAttributeDialog sheet) {
        this.selection = stringSet;
        this.item = attributeItem;
        this.holder = metadataRowHolder;
        this.refresher = refresher;
        this.position = i;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        Set stringSet = this.selection;
        Notebook attributeItem = this.item;
        // Set.add returns false when the id is already present, so a second click on the same
        // option removes it: add or remove in one check.
        if (!stringSet.add(attributeItem.id)) {
            stringSet.remove(attributeItem.id);
        }
        StyleOptionAdapter.bindOptionView(stringSet, attributeItem, this.holder, this.refresher, this.position);
        DiaryAttributeDialog sheet = this.sheet;
        // The header text comes from a string resource formatted with the new selection size, for
        // example 3 after a third option is added.
        sheet.headerLeft.setText(sheet.getContext().getString(2131952061, new Object[]{stringSet.size()}));
    }
}
