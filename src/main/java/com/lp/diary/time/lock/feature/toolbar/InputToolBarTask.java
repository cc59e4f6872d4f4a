/*
 * Runs one of four toolbar jobs on an InputToolBar, chosen by the mode fixed at construction:
 * re-checking a pending size range, building the horizontal tool list, recomputing item widths, or
 * matching the open panels to the editor's current text selection. The task keeps no state of its
 * own and reads or writes only the toolbar it holds, so each run repeats the same job against
 * whatever state the toolbar has at that moment.
 */
package com.lp.diary.time.lock.feature.toolbar;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import databinding.InputToolbarBinding;
import com.lp.diary.time.lock.R;
import app.util5.AppUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.Log;
import richeditor.view.HyperTextEditorView;
import diary.session.DiaryEditSession;

import java.util.ArrayList;

import kotlin.Pair;

public final class InputToolBarTask implements Runnable {
    /**
     * Picks the job: 0, 1 and 2 select the first three cases, and any other value falls through to
     * the selection check in default.
     */
    public final int mode;
    public final InputToolBar toolBar;

    public InputToolBarTask(InputToolBar inputToolBar, int i) {
        this.mode = i;
        this.toolBar = inputToolBar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i;
        InputToolBar inputToolBar = this.toolBar;
        switch (this.mode) {
            case 0:
                // The pending selection is always cancelled first and is re-scheduled only when
                // the stored range still spans characters; a range of (4, 9) is re-scheduled,
                // while (4, 4) or a null range stays cancelled.
                inputToolBar.cancelPendingSelection();
                Pair pair = inputToolBar.pendingSizeRange;
                if (pair != null && ((Number) pair.getFirst()).intValue() != ((Number) pair.getSecond()).intValue()) {
                    inputToolBar.schedulePendingSelection();
                    return;
                }
                return;
            case 1:
                DiaryEditSession sharedHelper = app.common.AppUtils.INSTANCE.getSharedHelper();
                // With no session, the toolbar is treated as a normal diary edit rather than a
                // template edit.
                boolean zIsTemplateEdit = sharedHelper != null ? sharedHelper.isTemplateEdit() : false;
                ArrayList arrayList = new ArrayList();
                arrayList.add(new ToolBarItem(R.drawable.ic_toolbar_add, new AddToolType(true, true), AppUtils.Companion.dpToPxOf(Integer.valueOf(10)), R.string.button_text_add));
                arrayList.add(new ToolBarItem(R.drawable.ic_toolbar_color, new FontColorToolType(true, true), AppUtils.Companion.dpToPxOf(Integer.valueOf(10)), R.string.fontColor));
                arrayList.add(new ToolBarItem(R.drawable.ic_toolbar_highlight, new HighlightToolType(true, true), AppUtils.Companion.dpToPxOf(Integer.valueOf(10)), R.string.highlight));
                // Template edits get only add, colour and highlight, so three items; otherwise
                // font and link are appended, plus drawing when scaleModeFit is 1, giving five or
                // six items.
                if (!zIsTemplateEdit) {
                    if (AppUtils.scaleModeFit == 1) {
                        arrayList.add(new ToolBarItem(R.drawable.ic_toolbar_draw, new DrawingToolType(false, false), AppUtils.Companion.dpToPxOf(Integer.valueOf(10)), R.string.drawing));
                    }
                    arrayList.add(new ToolBarItem(R.drawable.ic_toolbar_font, new FontToolType(true, true), AppUtils.Companion.dpToPxOf(Integer.valueOf(10)), R.string.button_text_font));
                    arrayList.add(new ToolBarItem(R.drawable.ic_toolbar_link, new LinkToolType(true, true), AppUtils.Companion.dpToPxOf(Double.valueOf(9.75)), R.string.text_link));
                }
                // columnCount is set from the finished list before updateItemWidth runs, so that
                // call sees the count just built.
                inputToolBar.columnCount = arrayList.size();
                inputToolBar.updateItemWidth(false);
                InputToolbarBinding toolBarBinding = inputToolBar.getMViewBinding();
                // With no binding yet, the list is built but never attached and the run ends
                // without any effect.
                if (toolBarBinding != null) {
                    RecyclerView recyclerView = toolBarBinding.itemList;
                    // Orientation 0 is horizontal and not reversed, so the tools sit in one
                    // scrolling row.
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 0, false));
                    ToolbarItemSetup adapter = new ToolbarItemSetup(inputToolBar, 1); recyclerView.setAdapter(adapter); adapter.setItems(arrayList);
                    return;
                }
                return;
            case 2:
                // Same width refresh as in the list-building case, but passing true instead of
                // false.
                inputToolBar.updateItemWidth(true);
                return;
            default:
                // Any exception is caught and logged together with the thread name, so a failed
                // check never escapes run().
                try {
                    HyperTextEditorView hyperTextEditorView = inputToolBar.editorView;
                    if (hyperTextEditorView != null) {
                        TextView lastFocusEditText = hyperTextEditorView.getLastFocusEditText();
                        if (lastFocusEditText == null) {
                            return;
                        }
                        // A selection exists only when start and end differ; a collapsed caret
                        // gives false.
                        boolean z = lastFocusEditText.getSelectionStart() != lastFocusEditText.getSelectionEnd();
                        InputToolbarBinding toolBarBinding2 = inputToolBar.getMViewBinding();
                        // A visibility of 0 is View.VISIBLE; a missing binding counts as hidden
                        // for this and each panel check below.
                        boolean z2 = toolBarBinding2 != null && toolBarBinding2.itemList.getVisibility() == 0;
                        InputToolbarBinding toolBarBinding3 = inputToolBar.getMViewBinding();
                        boolean z3 = toolBarBinding3 != null && toolBarBinding3.highlightPanel.getVisibility() == 0;
                        InputToolbarBinding toolBarBinding4 = inputToolBar.getMViewBinding();
                        boolean z4 = toolBarBinding4 != null && toolBarBinding4.sizePanel.getVisibility() == 0;
                        InputToolbarBinding toolBarBinding5 = inputToolBar.getMViewBinding();
                        boolean z5 = toolBarBinding5 != null && toolBarBinding5.colorPanel.getVisibility() == 0;
                        // With a selection, follow the tool list; without one, act while any panel is open
                        boolean shouldShowPanel = true;
                        // Example: with text selected and the item list visible,
                        // showPanel(MODE_SIZE) runs; with text selected and the list hidden,
                        // nothing runs; with no selection and the colour panel open, showPanel(0)
                        // runs.
                        if (z) {
                            shouldShowPanel = z2;
                        } else if (!z3 && !z4 && !z5) {
                            shouldShowPanel = false;
                        }
                        if (shouldShowPanel) {
                            if (z) {
                                i = inputToolBar.MODE_SIZE;
                            } else {
                                i = 0;
                            }
                            inputToolBar.showPanel(i);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // The log line is the fixed prefix followed by the exception message.
                    String strM = "\u515c\u5e95\u68c0\u67e5\u9009\u4e2d\u72b6\u6001\u65f6\u53d1\u751f\u5f02\u5e38: " + e.getMessage();
                    Log.i("InputToolBar", Thread.currentThread().getName() + ":" + strM);
                    return;
                }
        }
    }
}
