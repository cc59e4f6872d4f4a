/*
 * Runnable that performs one of four layout steps for a TextPanelPage, chosen by step. Steps 0 and
 * 1, and any value other than 0–2, pass the page to static setup methods on TextPanelPage. Step 2
 * sizes the items of the color and size lists from the lists' measured widths, giving seven slots
 * per row with a dp floor. Each adapter is refreshed only when its item size changes.
 */
package app.textpanel;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.PanelTextStickerPageBinding;

import app.util5.AppUtils;

public final class ToolbarLayoutTask implements Runnable {

    public final TextPanelPage toolbar;
    public final int step;

    public ToolbarLayoutTask(TextPanelPage toolbar,int step) {
        this.step = step;
        this.toolbar = toolbar;
    }

    @Override
    public void run() {
        switch (step){
            case 0:
                TextPanelPage.postSetupSizeList(toolbar);
                break;
            case 1:
                TextPanelPage.postSetupColorList(toolbar);
                break;
            case 2: {
                // Seven items per row, each no narrower than its minimum width
                PanelTextStickerPageBinding binding = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                if (binding != null) {
                    int colorListWidth = binding.colorList.getWidth();
                    // A width of zero means the list has not been measured yet, so no item size is
                    // derived from it.
                    if (colorListWidth > 0) {
                        int minWidth = AppUtils.dpToPx(42);
                        float width = colorListWidth / 7.0F;
                        float min = minWidth;
                        // For example, a 700 px color list gives 100 px per item; a 210 px list
                        // gives 30 px, and if that is below dpToPx(42), the minimum is used
                        // instead.
                        int itemWidth = (int) (width < min ? min : width);
                        // Comparing first avoids calling notifyDataSetChanged, which rebinds every
                        // item, when the size has not changed.
                        if (itemWidth != toolbar.getColorItemSize()) {
                            toolbar.setColorItemSize(itemWidth);
                            RecyclerView.Adapter adapter = toolbar.getColorAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    int sizeListWidth = binding.sizeList.getWidth();
                    if (sizeListWidth > 0) {
                        int minWidth = AppUtils.dpToPx(50);
                        float width = sizeListWidth / 7.0F;
                        float min = minWidth;
                        // Same rule with a 50 dp floor; the cast truncates, so a 703 px list gives
                        // 703/7 ≈ 100.4, stored as 100.
                        int itemWidth = (int) (width < min ? min : width);
                        if (itemWidth != toolbar.getSizeItemSize()) {
                            toolbar.setSizeItemSize(itemWidth);
                            RecyclerView.Adapter adapter = toolbar.getSizeAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }
            default:
                TextPanelPage.postSetupTextAlign(toolbar);
        }
    }
}
