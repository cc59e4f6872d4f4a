/*
 * Hosts a NotebookDialog's cardScroll in a frame that fills all the space it is given, and sizes
 * and places the card by the dialog's placement. onMeasure fixes the card's width against a
 * per-placement cap and bounds its height by the space that is left. onLayout then positions the
 * card from those measured sizes, so layout depends on measuring having run first. Kinds other
 * than 0 throw from both methods.
 */
package app.notebook.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;



import kotlin.NoWhenBranchMatchedException;

import app.util5.AppUtils;

public final class DialogFrameLayout extends FrameLayout {
    public final int kind;
    public final Dialog dialog;

    public DialogFrameLayout(Dialog dialog, Context context, int kind) {
        super(context);
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.kind) {
            case 0: {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                NotebookDialog notebookDialog = (NotebookDialog) this.dialog;
                int maxWidthDp = switch (notebookDialog.placement) {
                    case SHEET -> 430;
                    case CENTER -> 350;
                    case MENU -> 322;
                    case CONFIRMATION -> 300;
                    default -> throw new NoWhenBranchMatchedException();
                };
                // The width is the frame less its padding and a dp(24) margin, capped at the
                // placement's width. For example, with a 1080 px frame, no padding, dp(24)=48 and
                // dp(350)=700 for CENTER, the result is min(1032, 700) = 700.
                int contentWidth = Math.min(width - getPaddingLeft() - getPaddingRight() - notebookDialog.dp(24), notebookDialog.dp(maxWidthDp));
                int availableHeight = height - getPaddingTop() - getPaddingBottom() - notebookDialog.dp(28);
                // Both sizes are clamped to at least 1. Integer.MIN_VALUE is the bit pattern of
                // MeasureSpec.AT_MOST, so the width is exact while the height is only a ceiling.
                notebookDialog.cardScroll.measure(MeasureSpec.makeMeasureSpec(contentWidth < 1 ? 1 : contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight >= 1 ? availableHeight : 1, Integer.MIN_VALUE));
                setMeasuredDimension(width, height);
                return;
            }
            default:
                // A StyleDialog host, which no call site builds (see DialogFrameLayoutUnreached.java).
                throw new IllegalStateException("kind " + this.kind + ": see DialogFrameLayoutUnreached.java");
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (this.kind) {
            case 0: {
                NotebookDialog notebookDialog = (NotebookDialog) this.dialog;
                // Menus hug the right edge; every other placement is centred horizontally.
                int left = notebookDialog.placement == NotebookDialog.Placement.MENU ? (((getWidth() - getPaddingRight()) - notebookDialog.dp(16)) - notebookDialog.cardScroll.getMeasuredWidth()) : (getWidth() - notebookDialog.cardScroll.getMeasuredWidth()) / 2;
                // height is the lowest point the card's bottom may reach: the frame's bottom less
                // the bottom padding and a dp(12) gap.
                int height = (getHeight() - getPaddingBottom()) - notebookDialog.dp(12);
                // SHEET rests the card on that limit. CENTER and CONFIRMATION centre it in the
                // padded area. MENU places it dp(96) below the top padding unless that would push
                // it past the limit.
                int top = switch (notebookDialog.placement) {
                    case SHEET -> height - notebookDialog.cardScroll.getMeasuredHeight();
                    case CENTER -> getPaddingTop() + (((((getHeight() - getPaddingTop()) - getPaddingBottom()) - notebookDialog.cardScroll.getMeasuredHeight()) / 2));
                    case CONFIRMATION -> getPaddingTop() + (((((getHeight() - getPaddingTop()) - getPaddingBottom()) - notebookDialog.cardScroll.getMeasuredHeight()) / 2));
                    case MENU -> Math.min(getPaddingTop() + notebookDialog.dp(96), height - notebookDialog.cardScroll.getMeasuredHeight());
                    default -> throw new NoWhenBranchMatchedException();
                };
                // The dp(12) top floor is applied last. A card taller than the space therefore
                // keeps its top visible and runs past the bottom limit instead.
                int minTop = getPaddingTop() + notebookDialog.dp(12);
                if (top < minTop) {
                    top = minTop;
                }
                View cardScroll = notebookDialog.cardScroll;
                cardScroll.layout(left, top, cardScroll.getMeasuredWidth() + left, notebookDialog.cardScroll.getMeasuredHeight() + top);
                return;
            }
            default:
                // A StyleDialog host, which no call site builds (see DialogFrameLayoutUnreached.java).
                throw new IllegalStateException("kind " + this.kind + ": see DialogFrameLayoutUnreached.java");
        }
    }
}
