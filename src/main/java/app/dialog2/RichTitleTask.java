/*
 * Builds and renders one rich-content block for a PDF page, chosen by kind, from a path or HTML
 * string. Kinds 0 and 1 get a video or image view from RichViewFactory through runOnMainThread,
 * load the path into it, and render it via renderer.renderView; a cleanup task is then queued with
 * streamingExport.runAfterPage whether rendering succeeds or throws. Any other kind builds a
 * non-editable title view styled from the editor state and returns it instead of Unit.
 */
package app.dialog2;

import app.ad.DiaryEditorViewModel;
import kotlin.Unit;
import app.notebook.ui.StreamingPdfExport;
import app.text.state.EditorStateModel;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView;
import com.ns.yc.yccustomtextlib.edit.feature.title.RichTitleView;
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView;

import kotlin.jvm.functions.Function0;

public final class RichTitleTask implements Function0 {
    public final int kind;
    public final DiaryPdfRenderer renderer;
    /**
     * A media path for kinds 0 and 1, and title HTML otherwise.
     */
    public final String text;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    String path = text;
                    DiaryPdfRenderer renderer = this.renderer;
                    RichViewFactory factory = new RichViewFactory(renderer, 0);
                    // Factory kind 0 yields a video layout; the cast below depends on that
                    // pairing.
                    Object created = DiaryPdfRenderer.runOnMainThread(factory);
                    StreamingPdfExport streamingExport = renderer.streamingExport;
                    RichVideoLayoutView view = (RichVideoLayoutView) created;
                    try {
                        view.setupVideo(path);
                        renderer.renderView(view);
                    } catch (Throwable e) {
                        streamingExport.runAfterPage(new RichVideoTask(renderer, view, 1));
                        throw e;
                    }
                    streamingExport.runAfterPage(new RichVideoTask(renderer, view, 0));
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    String path = text;
                    DiaryPdfRenderer renderer = this.renderer;
                    // Factory kind 2 falls to its default branch, the image layout, matching the
                    // cast below.
                    RichViewFactory factory = new RichViewFactory(renderer, 2);
                    Object created = DiaryPdfRenderer.runOnMainThread(factory);
                    StreamingPdfExport streamingExport = renderer.streamingExport;
                    RichImageLayoutView view = (RichImageLayoutView) created;
                    try {
                        view.setupImage(path, true, renderer.imageConfig);
                        renderer.renderView(view);
                    } catch (Throwable e) {
                        streamingExport.runAfterPage(new RichImageTask(renderer, view, 1));
                        throw e;
                    }
                    streamingExport.runAfterPage(new RichImageTask(renderer, view, 0));
                    return Unit.INSTANCE;
                }
            default:
                {
                    DiaryPdfRenderer renderer = this.renderer;
                    RichTitleView view = new RichTitleView(renderer.context);
                    view.loadFromHtml(text);
                    DiaryEditorViewModel viewModel = renderer.editorViewModel;
                    // The title branch cannot style without an editor view model and throws if it
                    // is absent.
                    if (viewModel == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    EditorStateModel style = viewModel.getStateModel();
                    RichTitleView.Companion.applyTitleSize(view, style.getBaseSize());
                    view.getTitleEditText().setTextColor(DiaryPdfRenderer.textColorOf(style));
                    view.getTitleEditText().setGravity(style.getGravity());
                    view.getTitleEditText().setLetterSpacing(style.letterSpacing);
                    TextView titleEditText = view.getTitleEditText();
                    float multiplier = style.lineSpacing;
                    titleEditText.setLineSpacing(style.getLineSpacingExtra(), multiplier);
                    Paint.FontMetrics fontMetrics = view.getTitleEditText().getPaint().getFontMetrics();
                    // Height of one line from the top to the bottom of the font metrics, before
                    // any spacing multiplier.
                    float lineHeight = fontMetrics.bottom - fontMetrics.top;
                    // extra spacing below the last line, minus 5dp
                    int bottomPadding = (int) ((style.lineSpacing - 1) * lineHeight) + (int) (view.getResources().getDisplayMetrics().density * -5.0F);
                    // E.g. lineSpacing 1.5, lineHeight 40 px and density 2 give 20 + (-10) = 10
                    // px; with lineSpacing 1.0 the sum is -10 and Math.max clamps it to 0. Left,
                    // top and right padding keep their values.
                    view.getTitleEditText()
                            .setPadding(view.getTitleEditText().getPaddingLeft(),
                            view.getTitleEditText().getPaddingTop(), view.getTitleEditText().getPaddingRight(),
                            Math.max(0, bottomPadding));
                    // Returned read-only and not rendered here; this branch returns the view while
                    // the other kinds return Unit.
                    view.setEditable(false);
                    return view;
                }
        }
    }

    public RichTitleTask(DiaryPdfRenderer diaryPdfRenderer, String str, int i) {
        this.kind = i;
        this.renderer = diaryPdfRenderer;
        this.text = str;
    }
}
