// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/input_toolbar.xml, with the members its callers use.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.toolbar.EditorToolbarHighlightView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the 21 views of input_toolbar under a FrameLayout root. They cover the formatting buttons,
 * the three panels for size, colour and highlight, and their lists. bind resolves every id or
 * throws, so an instance from bind never has a null field.
 */
public final class InputToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView toolbarCard;

  /**
   * itemList and colorList are both RecyclerView and are told apart only by their ids.
   */
  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final ImageView hintView;

  /**
   * btnBold through btnTextHighlight are seven ImageView fields bound one per id; their
   * declaration order is also the lookup order in bind.
   */
  @NonNull
  public final ImageView btnBold;

  @NonNull
  public final ImageView btnItalic;

  @NonNull
  public final ImageView btnUnderline;

  @NonNull
  public final ImageView btnDeleteLine;

  @NonNull
  public final ImageView btnTextSize;

  @NonNull
  public final ImageView btnColor;

  @NonNull
  public final ImageView btnTextHighlight;

  /**
   * sizePanel, colorPanel and highlightPanel are all ConstraintLayout; each groups the views
   * declared right after it.
   */
  @NonNull
  public final ConstraintLayout sizePanel;

  /**
   * The four text-size options are TextView fields: textSizeSmall, textSizeBody, textSizeLarge and
   * textSizeExtraLarge.
   */
  @NonNull
  public final TextView textSizeSmall;

  @NonNull
  public final TextView textSizeBody;

  @NonNull
  public final TextView textSizeLarge;

  @NonNull
  public final TextView textSizeExtraLarge;

  @NonNull
  public final ImageView closeSizeListBtn;

  @NonNull
  public final ConstraintLayout colorPanel;

  @NonNull
  public final RecyclerView colorList;

  @NonNull
  public final ImageView closeColorListBtn;

  @NonNull
  public final ConstraintLayout highlightPanel;

  /**
   * bind assigns this lookup to EditorToolbarHighlightView, so the view at R.id.toolbarHighlight
   * must be that class.
   */
  @NonNull
  public final EditorToolbarHighlightView toolbarHighlight;

  /**
   * Parameter order differs from both field order and lookup order; for example, highlightPanel
   * falls between textSizeLarge and textSizeSmall. There are ten ImageView, four TextView, three
   * ConstraintLayout and two RecyclerView parameters, so a misordered call still compiles and
   * silently binds a button, label, panel or list to the wrong field.
   */
  public InputToolbarBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBold, @NonNull ImageView btnColor, @NonNull ImageView btnDeleteLine, @NonNull ImageView btnItalic, @NonNull ImageView btnTextHighlight, @NonNull ImageView btnTextSize, @NonNull ImageView btnUnderline, @NonNull ImageView closeColorListBtn, @NonNull ImageView closeSizeListBtn, @NonNull RecyclerView colorList, @NonNull ConstraintLayout colorPanel, @NonNull ImageView hintView, @NonNull TextView textSizeBody, @NonNull TextView textSizeExtraLarge, @NonNull TextView textSizeLarge, @NonNull ConstraintLayout highlightPanel, @NonNull TextView textSizeSmall, @NonNull MaterialCardView toolbarCard, @NonNull EditorToolbarHighlightView toolbarHighlight, @NonNull RecyclerView itemList, @NonNull ConstraintLayout sizePanel) {
    this.rootView = rootView;
    this.toolbarCard = toolbarCard;
    this.itemList = itemList;
    this.hintView = hintView;
    this.btnBold = btnBold;
    this.btnItalic = btnItalic;
    this.btnUnderline = btnUnderline;
    this.btnDeleteLine = btnDeleteLine;
    this.btnTextSize = btnTextSize;
    this.btnColor = btnColor;
    this.btnTextHighlight = btnTextHighlight;
    this.sizePanel = sizePanel;
    this.textSizeSmall = textSizeSmall;
    this.textSizeBody = textSizeBody;
    this.textSizeLarge = textSizeLarge;
    this.textSizeExtraLarge = textSizeExtraLarge;
    this.closeSizeListBtn = closeSizeListBtn;
    this.colorPanel = colorPanel;
    this.colorList = colorList;
    this.closeColorListBtn = closeColorListBtn;
    this.highlightPanel = highlightPanel;
    this.toolbarHighlight = toolbarHighlight;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout the constructor received.
    return rootView;
  }

  @NonNull
  public static InputToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the layout_* attributes on the XML root are not applied as
    // LayoutParams until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for LayoutParams; attaching is left to the explicit addView, so
    // the view passed to bind is the layout root and not parent.
    View root = inflater.inflate(R.layout.input_toolbar, parent, false);
    // A true flag with a null parent throws NullPointerException at addView, before any binding
    // happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach, so a missing id throws with the view already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static InputToolbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every step stores id before searching rootView and its descendants. The first null result
    // breaks out, and the rest are not checked. For example, if btnBold and colorList are both
    // missing, only btnBold is named, because it is looked up first.
    missingId: {
      id = R.id.toolbarCard;
      // Assigning to a typed local casts the found view, so a view of another class at this id
      // throws ClassCastException rather than taking the missing-view path.
      MaterialCardView toolbarCard = rootView.findViewById(id);
      if (toolbarCard == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.hintView;
      ImageView hintView = rootView.findViewById(id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.btnBold;
      ImageView btnBold = rootView.findViewById(id);
      if (btnBold == null) {
        break missingId;
      }

      id = R.id.btnItalic;
      ImageView btnItalic = rootView.findViewById(id);
      if (btnItalic == null) {
        break missingId;
      }

      id = R.id.btnUnderline;
      ImageView btnUnderline = rootView.findViewById(id);
      if (btnUnderline == null) {
        break missingId;
      }

      id = R.id.btnDeleteLine;
      ImageView btnDeleteLine = rootView.findViewById(id);
      if (btnDeleteLine == null) {
        break missingId;
      }

      id = R.id.btnTextSize;
      ImageView btnTextSize = rootView.findViewById(id);
      if (btnTextSize == null) {
        break missingId;
      }

      id = R.id.btnColor;
      ImageView btnColor = rootView.findViewById(id);
      if (btnColor == null) {
        break missingId;
      }

      id = R.id.btnTextHighlight;
      ImageView btnTextHighlight = rootView.findViewById(id);
      if (btnTextHighlight == null) {
        break missingId;
      }

      id = R.id.sizePanel;
      ConstraintLayout sizePanel = rootView.findViewById(id);
      if (sizePanel == null) {
        break missingId;
      }

      id = R.id.textSizeSmall;
      TextView textSizeSmall = rootView.findViewById(id);
      if (textSizeSmall == null) {
        break missingId;
      }

      id = R.id.textSizeBody;
      TextView textSizeBody = rootView.findViewById(id);
      if (textSizeBody == null) {
        break missingId;
      }

      id = R.id.textSizeLarge;
      TextView textSizeLarge = rootView.findViewById(id);
      if (textSizeLarge == null) {
        break missingId;
      }

      id = R.id.textSizeExtraLarge;
      TextView textSizeExtraLarge = rootView.findViewById(id);
      if (textSizeExtraLarge == null) {
        break missingId;
      }

      id = R.id.closeSizeListBtn;
      ImageView closeSizeListBtn = rootView.findViewById(id);
      if (closeSizeListBtn == null) {
        break missingId;
      }

      id = R.id.colorPanel;
      ConstraintLayout colorPanel = rootView.findViewById(id);
      if (colorPanel == null) {
        break missingId;
      }

      id = R.id.colorList;
      RecyclerView colorList = rootView.findViewById(id);
      if (colorList == null) {
        break missingId;
      }

      id = R.id.closeColorListBtn;
      ImageView closeColorListBtn = rootView.findViewById(id);
      if (closeColorListBtn == null) {
        break missingId;
      }

      id = R.id.highlightPanel;
      ConstraintLayout highlightPanel = rootView.findViewById(id);
      if (highlightPanel == null) {
        break missingId;
      }

      id = R.id.toolbarHighlight;
      EditorToolbarHighlightView toolbarHighlight = rootView.findViewById(id);
      if (toolbarHighlight == null) {
        break missingId;
      }

      // Arguments are reordered to match the constructor; the cast throws ClassCastException if
      // the layout root is not a FrameLayout.
      return new InputToolbarBinding((FrameLayout) rootView, btnBold, btnColor, btnDeleteLine, btnItalic, btnTextHighlight, btnTextSize, btnUnderline, closeColorListBtn, closeSizeListBtn, colorList, colorPanel, hintView, textSizeBody, textSizeExtraLarge, textSizeLarge, highlightPanel, textSizeSmall, toolbarCard, toolbarHighlight, itemList, sizePanel);
    }
    // Reached only by a break; getResourceName renders the failing numeric id as its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so callers never see an instance with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
