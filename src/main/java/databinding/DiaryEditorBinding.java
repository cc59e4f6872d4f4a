// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/diary_editor.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView;
import com.lp.diary.time.lock.feature.panel.background.BgView;
import com.lp.diary.time.lock.feature.toolbar.InputToolBar;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed access to the diary editor screen: a background, a title and three image buttons, the rich
 * text editor, a pop layer, a bottom LinearLayout, a save card and the input toolbar, all under a
 * ConstraintLayout root.
 */
public final class DiaryEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BgView bgView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView headerButton;

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final ImageView extraButton;

  @NonNull
  public final RichTextEditorView editContent;

  @NonNull
  public final FrameLayout popLayer;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final MaterialCardView saveBg;

  @NonNull
  public final InputToolBar inputToolBar;

  /**
   * Argument order matches field order; headerButton, actionButton and extraButton share the
   * ImageView type, so a swap among them would compile unnoticed.
   */
  public DiaryEditorBinding(@NonNull ConstraintLayout rootView, @NonNull BgView bgView, @NonNull TextView titleText, @NonNull ImageView headerButton, @NonNull ImageView actionButton, @NonNull ImageView extraButton, @NonNull RichTextEditorView editContent, @NonNull FrameLayout popLayer, @NonNull LinearLayout bottomLayout, @NonNull MaterialCardView saveBg, @NonNull InputToolBar inputToolBar) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.titleText = titleText;
    this.headerButton = headerButton;
    this.actionButton = actionButton;
    this.extraButton = extraButton;
    this.editContent = editContent;
    this.popLayer = popLayer;
    this.bottomLayout = bottomLayout;
    this.saveBg = saveBg;
    this.inputToolBar = inputToolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The view that bind received.
    return rootView;
  }

  @NonNull
  public static DiaryEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: root layout_ attributes are dropped and the editor stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaryEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the editor root, not parent, is handed to bind; addView attaches it
    // next and throws on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.diary_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaryEditorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id names the lookup under way, so a missing view breaks out with its id and the later
    // lookups are skipped.
    missingId: {
      id = R.id.bgView;
      BgView bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.headerButton;
      ImageView headerButton = rootView.findViewById(id);
      if (headerButton == null) {
        break missingId;
      }

      id = R.id.actionButton;
      ImageView actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.extraButton;
      ImageView extraButton = rootView.findViewById(id);
      if (extraButton == null) {
        break missingId;
      }

      id = R.id.editContent;
      // A RichTextEditorView must sit at this id; any other view type makes the assignment throw
      // ClassCastException.
      RichTextEditorView editContent = rootView.findViewById(id);
      if (editContent == null) {
        break missingId;
      }

      id = R.id.popLayer;
      FrameLayout popLayer = rootView.findViewById(id);
      if (popLayer == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.saveBg;
      MaterialCardView saveBg = rootView.findViewById(id);
      if (saveBg == null) {
        break missingId;
      }

      id = R.id.inputToolBar;
      InputToolBar inputToolBar = rootView.findViewById(id);
      if (inputToolBar == null) {
        break missingId;
      }

      // All ten views were found; the root is cast to ConstraintLayout, which throws if the layout
      // root is another type.
      return new DiaryEditorBinding((ConstraintLayout) rootView, bgView, titleText, headerButton, actionButton, extraButton, editContent, popLayer, bottomLayout, saveBg, inputToolBar);
    }
    // The exception message ends with the missing view's resource name, e.g. the inputToolBar
    // entry when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
