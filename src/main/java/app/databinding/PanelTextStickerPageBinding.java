// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/panel_text_sticker_page.xml that TextPanelPage and its listeners use.
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;

/**
 * Holds the views of one inflated panel_text_sticker_page layout. Ten views are required and
 * final; seven are optional and filled in after construction.
 */
public final class PanelTextStickerPageBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts its argument to LinearLayout, so the layout's root must be
   * one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView alignCenterIcon;

  @NonNull
  public final ImageView alignLeftIcon;

  @NonNull
  public final ImageView alignRightIcon;

  @NonNull
  public final RecyclerView colorList;

  @NonNull
  public final RecyclerView sizeList;

  @NonNull
  public final FrameLayout toolButton0;

  @NonNull
  public final FrameLayout toolButton1;

  @NonNull
  public final FrameLayout toolButton2;

  @NonNull
  public final FrameLayout toolButton3;

  @NonNull
  public final FrameLayout toolButton4;

  /** The tool buttons' icons (toolButton0..4) and the backgrounds behind the colour and size lists. */
  @Nullable
  public ImageView icon1, icon2, icon3, icon4, icon5;

  /**
   * Like the icons above, these fields are not final and may stay null. bind assigns them only
   * after the constructor has run and does not check the result, so callers must test for null
   * before using them.
   */
  @Nullable
  public FrameLayout container1, container2;

  /**
   * The constructor is private, so bind is the only way to build an instance, and the optional
   * fields are always assigned right after construction.
   */
  private PanelTextStickerPageBinding(@NonNull LinearLayout rootView, @NonNull ImageView alignCenterIcon, @NonNull ImageView alignLeftIcon, @NonNull ImageView alignRightIcon, @NonNull RecyclerView colorList, @NonNull RecyclerView sizeList, @NonNull FrameLayout toolButton0, @NonNull FrameLayout toolButton1, @NonNull FrameLayout toolButton2, @NonNull FrameLayout toolButton3, @NonNull FrameLayout toolButton4) {
    this.rootView = rootView;
    this.alignCenterIcon = alignCenterIcon;
    this.alignLeftIcon = alignLeftIcon;
    this.alignRightIcon = alignRightIcon;
    this.colorList = colorList;
    this.sizeList = sizeList;
    this.toolButton0 = toolButton0;
    this.toolButton1 = toolButton1;
    this.toolButton2 = toolButton2;
    this.toolButton3 = toolButton3;
    this.toolButton4 = toolButton4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelTextStickerPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelTextStickerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attaching is done by addView below. A non-null parent must
    // be given whenever attachToParent is true.
    View root = inflater.inflate(R.layout.panel_text_sticker_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelTextStickerPageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and id keeps the one being tried. The first null leaves the
    // block for the throw below, so only that one missing id is reported.
    missingId: {
      id = R.id.alignCenterIcon;
      ImageView alignCenterIcon = rootView.findViewById(id);
      if (alignCenterIcon == null) {
        break missingId;
      }

      id = R.id.alignLeftIcon;
      ImageView alignLeftIcon = rootView.findViewById(id);
      if (alignLeftIcon == null) {
        break missingId;
      }

      id = R.id.alignRightIcon;
      ImageView alignRightIcon = rootView.findViewById(id);
      if (alignRightIcon == null) {
        break missingId;
      }

      id = R.id.colorList;
      RecyclerView colorList = rootView.findViewById(id);
      if (colorList == null) {
        break missingId;
      }

      id = R.id.sizeList;
      RecyclerView sizeList = rootView.findViewById(id);
      if (sizeList == null) {
        break missingId;
      }

      id = R.id.toolButton0;
      FrameLayout toolButton0 = rootView.findViewById(id);
      if (toolButton0 == null) {
        break missingId;
      }

      id = R.id.toolButton1;
      FrameLayout toolButton1 = rootView.findViewById(id);
      if (toolButton1 == null) {
        break missingId;
      }

      id = R.id.toolButton2;
      FrameLayout toolButton2 = rootView.findViewById(id);
      if (toolButton2 == null) {
        break missingId;
      }

      id = R.id.toolButton3;
      FrameLayout toolButton3 = rootView.findViewById(id);
      if (toolButton3 == null) {
        break missingId;
      }

      id = R.id.toolButton4;
      FrameLayout toolButton4 = rootView.findViewById(id);
      if (toolButton4 == null) {
        break missingId;
      }

      // All ten required views were found; the constructor takes them in the same order they were
      // looked up.
      PanelTextStickerPageBinding binding = new PanelTextStickerPageBinding((LinearLayout) rootView, alignCenterIcon, alignLeftIcon, alignRightIcon, colorList, sizeList, toolButton0, toolButton1, toolButton2, toolButton3, toolButton4);
      // These optional lookups never throw. A missing id just leaves the field null, so a layout
      // without icon1 to icon5 or container1 and container2 still binds.
      binding.icon1 = rootView.findViewById(R.id.icon1);
      binding.icon2 = rootView.findViewById(R.id.icon2);
      binding.icon3 = rootView.findViewById(R.id.icon3);
      binding.icon4 = rootView.findViewById(R.id.icon4);
      binding.icon5 = rootView.findViewById(R.id.icon5);
      binding.container1 = rootView.findViewById(R.id.container1);
      binding.container2 = rootView.findViewById(R.id.container2);
      return binding;
    }
    // Builds the message from the resource name of the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
