/*
 * Handles clicks on the text panel's tool buttons, with one instance per button chosen by viewId:
 * 0 steps line spacing, 1 steps letter spacing, 2 and 3 set left and center alignment, and any
 * other id sets right alignment. The spacing clicks move the EditorStateModel on to the next
 * larger preset, wrapping to the first, and send the result as an effect to the page's tools
 * listener. The alignment clicks show only the matching icon, store a Gravity value and send an
 * AlignmentEffect. Every effect uses EffectScope.ALL.
 */
package app.textpanel;

import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.lp.diary.time.lock.feature.toolbar.AlignmentEffect;
import com.lp.diary.time.lock.feature.toolbar.LetterSpacingEffect;
import com.lp.diary.time.lock.feature.toolbar.LineSpacingEffect;
import com.lp.diary.time.lock.feature.toolbar.ToolBarCallback;
import com.ns.yc.yccustomtextlib.edit.EffectScope;

import app.databinding.PanelTextStickerPageBinding;

import app.text.state.EditorStateModel;

import tools.ToolsListener;

import java.util.Iterator;

/**
 * 文字面板工具按钮的点击事件监听器
 * Click listener for the text panel's tool buttons
 */
public final class ToolbarClickListener implements View.OnClickListener {

    /**
     * The page whose binding, state model and tools listener are looked up again on every click,
     * so changes made after construction are picked up.
     */
    public final TextPanelPage toolbar;
    /**
     * Chooses the action; any value outside 0–3 falls into the right-alignment branch.
     */
    public final int viewId;

    public ToolbarClickListener(TextPanelPage toolbar, int viewId) {
        this.viewId = viewId;
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        switch (viewId) {
            case 0:
                // 切换行间距
                // Toggle line spacing
                ToolBarCallback listener4 = toolbar.getToolsListener();
                // When no tools listener is attached, nothing happens, not even a change of state,
                // because the state update sits inside this check.
                if (listener4 != null) {
                    EditorStateModel lineSpacingState = toolbar.getStateModel();
                    // Fallback used only when there is no state model; otherwise it is replaced by
                    // the chosen preset, so despite its name it is not a maximum.
                    float maxLineSpacing = 1.0f;
                    if (lineSpacingState != null) {
                        // Takes the first preset in list order that is strictly greater than the
                        // current spacing, and wraps to the first entry if none is. For presets
                        // [1.0, 1.2, 1.5] and a current value of 1.2 the result is 1.5; at 1.5 it
                        // wraps to 1.0. The list must be ascending for each click to advance
                        // exactly one step, and it must hold at least one value, or get(0) throws
                        // IndexOutOfBoundsException.
                        Iterator<Float> iterator = lineSpacingState.lineSpacings.iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                float value = iterator.next();
                                // Because the comparison is strict, a preset equal to the current
                                // value is passed over, so duplicate entries cannot stop the
                                // cycle.
                                if (value > lineSpacingState.lineSpacing) {
                                    lineSpacingState.lineSpacing = value;
                                    maxLineSpacing = value;
                                    break;
                                }
                            } else {
                                // Reached when no preset is larger, which includes a current value
                                // at or above the largest preset.
                                float firstValue = lineSpacingState.lineSpacings.get(0);
                                lineSpacingState.lineSpacing = firstValue;
                                maxLineSpacing = firstValue;
                                break;
                            }
                        }
                    }
                    ((ToolsListener) listener4).apply(new LineSpacingEffect(maxLineSpacing, EffectScope.ALL));
                }
                break;
            case 1:
                // 切换字间距
                // Toggle letter spacing
                ToolBarCallback listener5 = toolbar.getToolsListener();
                // Same stepping as line spacing, but over letterSpacings and letterSpacing, and it
                // sends a LetterSpacingEffect; with presets [0.0, 0.05, 0.1] and a current value
                // of 0.1 it wraps to 0.0.
                if (listener5 != null) {
                    EditorStateModel letterSpacingState = toolbar.getStateModel();
                    // Sent as the effect value only when no state model exists.
                    float maxLetterSpacing = 1.0f;
                    if (letterSpacingState != null) {
                        Iterator<Float> iterator = letterSpacingState.letterSpacings.iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                float value = iterator.next();
                                if (value > letterSpacingState.letterSpacing) {
                                    letterSpacingState.letterSpacing = value;
                                    maxLetterSpacing = value;
                                    break;
                                }
                            } else {
                                float firstValue = letterSpacingState.letterSpacings.get(0);
                                letterSpacingState.letterSpacing = firstValue;
                                maxLetterSpacing = firstValue;
                                break;
                            }
                        }
                    }
                    ((ToolsListener) listener5).apply(new LetterSpacingEffect(maxLetterSpacing, EffectScope.ALL));
                }
                break;
            case 2:
                // 对齐方式：左对齐
                // Alignment: Left alignment
                PanelTextStickerPageBinding leftAlignBinding = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                // The binding is fetched again for each icon; if it is null, all three icon
                // updates are skipped, but the state change and the effect below still run.
                if (leftAlignBinding != null) {
                    ImageView alignLeftIcon3 = leftAlignBinding.alignLeftIcon;
                    if (alignLeftIcon3 != null) {
                        alignLeftIcon3.setVisibility(View.VISIBLE);
                    }
                }

                PanelTextStickerPageBinding leftAlignBinding2 = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                if (leftAlignBinding2 != null) {
                    ImageView alignCenterIcon3 = leftAlignBinding2.alignCenterIcon;
                    if (alignCenterIcon3 != null) {
                        alignCenterIcon3.setVisibility(View.INVISIBLE);
                    }
                }

                PanelTextStickerPageBinding leftAlignBinding3 = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                if (leftAlignBinding3 != null) {
                    ImageView alignRightIcon3 = leftAlignBinding3.alignRightIcon;
                    if (alignRightIcon3 != null) {
                        alignRightIcon3.setVisibility(View.INVISIBLE);
                    }
                }
                // Unlike the spacing cases, the state is updated even when no tools listener is
                // attached.
                EditorStateModel leftState = toolbar.getStateModel();
                if (leftState != null) {
                    leftState.alignment = Gravity.LEFT;
                }
                // The state stores a Gravity constant while the effect carries a Layout.Alignment;
                // ALIGN_NORMAL follows the paragraph direction, so it means left only for
                // left-to-right text.
                ToolBarCallback listener3 = toolbar.getToolsListener();
                if (listener3 != null) {
                    ((ToolsListener) listener3).apply(new AlignmentEffect(Layout.Alignment.ALIGN_NORMAL, EffectScope.ALL));
                }
                break;
            case 3:
                // 对齐方式：居中对齐
                // Alignment: Center alignment
                PanelTextStickerPageBinding centerBinding = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                // Same three-icon toggle as left alignment, with only the center icon shown;
                // INVISIBLE keeps the hidden icons' space in the layout, so the row does not
                // shift.
                if (centerBinding != null) {
                    ImageView alignLeftIcon = centerBinding.alignLeftIcon;
                    if (alignLeftIcon != null) {
                        alignLeftIcon.setVisibility(View.INVISIBLE);
                    }
                }

                PanelTextStickerPageBinding centerBinding2 = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                if (centerBinding2 != null) {
                    ImageView alignCenterIcon = centerBinding2.alignCenterIcon;
                    if (alignCenterIcon != null) {
                        alignCenterIcon.setVisibility(View.VISIBLE);
                    }
                }

                PanelTextStickerPageBinding centerBinding3 = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                if (centerBinding3 != null) {
                    ImageView alignRightIcon = centerBinding3.alignRightIcon;
                    if (alignRightIcon != null) {
                        alignRightIcon.setVisibility(View.INVISIBLE);
                    }
                }
                EditorStateModel stateModel = toolbar.getStateModel();
                if (stateModel != null) {
                    // Paired with ALIGN_CENTER in the effect below.
                    stateModel.alignment = Gravity.CENTER;
                }
                ToolBarCallback listener = toolbar.getToolsListener();
                if (listener != null) {
                    ((ToolsListener) listener).apply(new AlignmentEffect(Layout.Alignment.ALIGN_CENTER, EffectScope.ALL));
                }
                break;
            default:
                // 对齐方式：右对齐
                // Alignment: Right alignment
                PanelTextStickerPageBinding rightAlignBinding = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                // Runs for every viewId outside 0–3; only the right icon is shown.
                if (rightAlignBinding != null) {
                    ImageView alignLeftIcon2 = rightAlignBinding.alignLeftIcon;
                    if (alignLeftIcon2 != null) {
                        alignLeftIcon2.setVisibility(View.INVISIBLE);
                    }
                }

                PanelTextStickerPageBinding rightAlignBinding2 = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                if (rightAlignBinding2 != null) {
                    ImageView alignCenterIcon2 = rightAlignBinding2.alignCenterIcon;
                    if (alignCenterIcon2 != null) {
                        alignCenterIcon2.setVisibility(View.INVISIBLE);
                    }
                }

                PanelTextStickerPageBinding rightAlignBinding3 = (PanelTextStickerPageBinding) toolbar.getMViewBinding();
                if (rightAlignBinding3 != null) {
                    ImageView alignRightIcon2 = rightAlignBinding3.alignRightIcon;
                    if (alignRightIcon2 != null) {
                        alignRightIcon2.setVisibility(View.VISIBLE);
                    }
                }
                EditorStateModel rightState = toolbar.getStateModel();
                if (rightState != null) {
                    rightState.alignment = Gravity.RIGHT;
                }
                // ALIGN_OPPOSITE is the trailing side of the paragraph direction, which matches
                // the stored Gravity.RIGHT only for left-to-right text.
                ToolBarCallback listener2 = toolbar.getToolsListener();
                if (listener2 != null) {
                    ((ToolsListener) listener2).apply(new AlignmentEffect(Layout.Alignment.ALIGN_OPPOSITE, EffectScope.ALL));
                }
                break;
        }
    }
}
