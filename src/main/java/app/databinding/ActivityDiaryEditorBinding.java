/*
 * Holds typed references to the views of the diary editor screen, for androidx data binding.
 * inflate builds the layout detached and hands its root to EditorBindingImpl. That subclass
 * resolves each view and passes them by position into the constructor here, which stores them in
 * final fields. The getter block then exposes those same fields under the names the editor screen
 * uses, so the screen calls getSaveButton() and gets the titleText field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.lihang.ShadowLayout;
import com.lp.diary.time.lock.R;
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView;
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView;
import com.lp.diary.time.lock.feature.panel.background.BgView;
import com.lp.diary.time.lock.feature.toolbar.InputToolBar;

/**
 * Abstract, so an instance always comes from a concrete subclass such as EditorBindingImpl, while
 * callers hold it by this type.
 */
public abstract class ActivityDiaryEditorBinding extends androidx.databinding.ViewDataBinding {

  public static final int ZERO;

  public final BgView backgroundView;

  public final ConstraintLayout bottomRow;

  public final MaterialCardView cardView;

  public final ConstraintLayout contentRow;

  public final ImageView coverImage;

  public final FrameLayout containerFrame;

  public final TextView dateText;

  public final View dividerView;

  public final InputToolBar inputToolBar;

  public final FrameLayout imageFrame;

  public final ConstraintLayout metaRow;

  public final ShadowLayout shadowLayout;

  public final ImageView thumbImage;

  public final TextView titleText;

  public final ConstraintLayout toolbarRow;

  public final AppCompatTextView wordCountText;

  public final RichTextEditorView richEditor;

  public final MetaLayoutView metaLayout;

  static {
    ZERO = 0;
  }

  /**
   * Arguments are positional and several share a type: four ConstraintLayouts, three FrameLayouts
   * and two TextViews. Swapping two of them still compiles but binds the wrong view, so
   * EditorBindingImpl, the caller, must keep this exact order. Each stored field is final and is
   * set once here.
   */
  public ActivityDiaryEditorBinding(View view, FrameLayout containerFrame,
      BgView backgroundView, ImageView coverImage, TextView titleText,
      ConstraintLayout toolbarRow, AppCompatTextView wordCountText,
      RichTextEditorView richEditor, ConstraintLayout contentRow,
      InputToolBar inputToolBar, ConstraintLayout bottomRow,
      View dividerView, TextView dateText, FrameLayout extraFrame,
      MaterialCardView cardView, FrameLayout imageFrame,
      ImageView thumbImage, ConstraintLayout metaRow,
      ShadowLayout shadowLayout, MetaLayoutView metaLayout) {
    super(view);
    this.containerFrame = containerFrame;
    this.backgroundView = backgroundView;
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.toolbarRow = toolbarRow;
    this.wordCountText = wordCountText;
    this.richEditor = richEditor;
    this.contentRow = contentRow;
    this.inputToolBar = inputToolBar;
    this.bottomRow = bottomRow;
    this.dividerView = dividerView;
    this.dateText = dateText;
    this.cardView = cardView;
    this.imageFrame = imageFrame;
    this.thumbImage = thumbImage;
    this.metaRow = metaRow;
    this.shadowLayout = shadowLayout;
    this.metaLayout = metaLayout;
  }

  /** Inflates activity_diary_editor and binds its views. */
  public static ActivityDiaryEditorBinding inflate(LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the inflated root without attaching it
    // anywhere. EditorBindingImpl then takes every child view from that root.
    return new EditorBindingImpl(inflater.inflate(R.layout.activity_diary_editor, null, false));
  }

  // The names the editor screen reads its views by.
  public RichTextEditorView getEditContent() { return richEditor; }
  /**
   * Each getter returns a field the constructor filled, so it gives back the same view instance
   * and does no lookup. For example, getSaveButton() yields titleText, which EditorBindingImpl
   * takes from bindings[8], and getBackButton() yields coverImage from bindings[9]. Renaming or
   * retyping a field means updating its getter too.
   */
  public MaterialCardView getSaveBg() { return cardView; }
  public TextView getSaveButton() { return titleText; }
  public AppCompatTextView getDiaryLengthHint() { return wordCountText; }
  public MetaLayoutView getTagLayoutView() { return metaLayout; }
  public ConstraintLayout getContentRoot() { return contentRow; }
  public ConstraintLayout getEditableTopBar() { return toolbarRow; }
  public BgView getBgView() { return backgroundView; }
  public ImageView getBackButton() { return coverImage; }
  public TextView getDateView() { return dateText; }
  public ImageView getMoodView() { return thumbImage; }
  public ShadowLayout getToolbarShadow() { return shadowLayout; }
  public View getNavigationBarBgArea() { return dividerView; }
}
