// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/diary_item.xml, with the members its callers use.
package dd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class DiaryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lyParent;

  @NonNull
  public final MaterialCardView itemCard;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final TextView diaryDay;

  @NonNull
  public final TextView diaryWeek;

  @NonNull
  public final TextView diaryContent;

  @NonNull
  public final LinearLayout lyImg;

  @NonNull
  public final ImageView diaryImage1;

  @NonNull
  public final ImageView diaryImage2;

  @NonNull
  public final ImageView diaryImage3;

  @NonNull
  public final ImageView diaryRightIcon;

  @NonNull
  public final View flagDraft;

  @NonNull
  public final ImageView icDraft;

  @NonNull
  public final TextView tvDraft;

  public DiaryItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView itemCard, @NonNull LinearLayout contentPanel, @NonNull TextView diaryDay, @NonNull TextView diaryWeek, @NonNull TextView diaryContent, @NonNull LinearLayout lyImg, @NonNull ImageView diaryImage1, @NonNull ImageView diaryImage2, @NonNull ImageView diaryImage3, @NonNull ImageView diaryRightIcon, @NonNull View flagDraft, @NonNull ImageView icDraft, @NonNull TextView tvDraft) {
    this.rootView = rootView;
    this.lyParent = rootView;
    this.itemCard = itemCard;
    this.contentPanel = contentPanel;
    this.diaryDay = diaryDay;
    this.diaryWeek = diaryWeek;
    this.diaryContent = diaryContent;
    this.lyImg = lyImg;
    this.diaryImage1 = diaryImage1;
    this.diaryImage2 = diaryImage2;
    this.diaryImage3 = diaryImage3;
    this.diaryRightIcon = diaryRightIcon;
    this.flagDraft = flagDraft;
    this.icDraft = icDraft;
    this.tvDraft = tvDraft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.diary_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaryItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.itemCard;
      MaterialCardView itemCard = rootView.findViewById(id);
      if (itemCard == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      LinearLayout contentPanel = rootView.findViewById(id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.diaryDay;
      TextView diaryDay = rootView.findViewById(id);
      if (diaryDay == null) {
        break missingId;
      }

      id = R.id.diaryWeek;
      TextView diaryWeek = rootView.findViewById(id);
      if (diaryWeek == null) {
        break missingId;
      }

      id = R.id.diaryContent;
      TextView diaryContent = rootView.findViewById(id);
      if (diaryContent == null) {
        break missingId;
      }

      id = R.id.lyImg;
      LinearLayout lyImg = rootView.findViewById(id);
      if (lyImg == null) {
        break missingId;
      }

      id = R.id.diaryImage1;
      ImageView diaryImage1 = rootView.findViewById(id);
      if (diaryImage1 == null) {
        break missingId;
      }

      id = R.id.diaryImage2;
      ImageView diaryImage2 = rootView.findViewById(id);
      if (diaryImage2 == null) {
        break missingId;
      }

      id = R.id.diaryImage3;
      ImageView diaryImage3 = rootView.findViewById(id);
      if (diaryImage3 == null) {
        break missingId;
      }

      id = R.id.diaryRightIcon;
      ImageView diaryRightIcon = rootView.findViewById(id);
      if (diaryRightIcon == null) {
        break missingId;
      }

      id = R.id.flagDraft;
      View flagDraft = rootView.findViewById(id);
      if (flagDraft == null) {
        break missingId;
      }

      id = R.id.icDraft;
      ImageView icDraft = rootView.findViewById(id);
      if (icDraft == null) {
        break missingId;
      }

      id = R.id.tvDraft;
      TextView tvDraft = rootView.findViewById(id);
      if (tvDraft == null) {
        break missingId;
      }

      return new DiaryItemBinding((LinearLayout) rootView, itemCard, contentPanel, diaryDay, diaryWeek, diaryContent, lyImg, diaryImage1, diaryImage2, diaryImage3, diaryRightIcon, flagDraft, icDraft, tvDraft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
