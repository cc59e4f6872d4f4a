/*
 * Concrete data binding for the diary editor layout. A static table gives each view id a slot
 * number, and the constructor builds a 20-slot array from the root with it. It then casts each
 * slot to its view type and hands them to ActivityDiaryEditorBinding in that class's argument
 * order. One dirty-flag word, guarded by the instance lock, is set to 0x2 at construction, cleared
 * by b() and tested by c().
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.lihang.ShadowLayout;
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView;
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView;
import com.lp.diary.time.lock.feature.panel.background.BgView;
import com.lp.diary.time.lock.feature.toolbar.InputToolBar;

public final class EditorBindingImpl extends ActivityDiaryEditorBinding {

  /**
   * Keys are view resource ids and values are the slots they land in. Slots run from 1 to 19; slot
   * 0, which feeds bottomRow, has no entry.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public long mDirtyFlags = -1L;

  static {
    sViewsWithIds.put(2131361953, 1);
    sViewsWithIds.put(2131361957, 2);
    sViewsWithIds.put(2131363110, 3);
    sViewsWithIds.put(2131362246, 4);
    sViewsWithIds.put(2131363810, 5);
    sViewsWithIds.put(2131362426, 6);
    sViewsWithIds.put(2131363387, 7);
    sViewsWithIds.put(2131362074, 8);
    sViewsWithIds.put(2131362011, 9);
    sViewsWithIds.put(2131362422, 10);
    sViewsWithIds.put(2131362360, 11);
    sViewsWithIds.put(2131363608, 12);
    sViewsWithIds.put(2131362702, 13);
    sViewsWithIds.put(2131363419, 14);
    sViewsWithIds.put(2131363420, 15);
    sViewsWithIds.put(2131363198, 16);
    sViewsWithIds.put(2131363418, 17);
    sViewsWithIds.put(2131363417, 18);
    sViewsWithIds.put(2131363236, 19);
  }

  public EditorBindingImpl(View view) {
    // 20 is one more than the highest slot, 19, so slot 0 and every slot in the table fit in the
    // array.
    this(view, androidx.databinding.ViewDataBinding.i(view, 20, sViewsWithIds));
  }

  /**
   * A slot that holds a view of another type fails its cast here with ClassCastException. For
   * example, slot 13 must be an InputToolBar and slot 7 a MaterialCardView.
   */
  private EditorBindingImpl(View view, Object[] bindings) {
    super(view, (FrameLayout) bindings[1], (BgView) bindings[2], (ImageView) bindings[9],
        (TextView) bindings[8], (ConstraintLayout) bindings[4], (AppCompatTextView) bindings[11],
        (RichTextEditorView) bindings[10], (ConstraintLayout) bindings[6],
        (InputToolBar) bindings[13], (ConstraintLayout) bindings[0], (View) bindings[3],
        (TextView) bindings[16], (FrameLayout) bindings[19], (MaterialCardView) bindings[7],
        (FrameLayout) bindings[18], (ImageView) bindings[17], (ConstraintLayout) bindings[14],
        (ShadowLayout) bindings[15], (MetaLayoutView) bindings[12]);
    // bound view that is type-checked but not kept in a field
    ConstraintLayout extraRow = (ConstraintLayout) bindings[5];
    this.bottomRow.setTag(null);
    l(view);
    synchronized(this) {
        // From this write until b() stores 0, c() returns true. The lock makes the value visible
        // to any thread that calls b() or c().
        this.mDirtyFlags = 0x2L;
    }
    k();
  }

  @Override
  public final void b() {
    synchronized(this) {
        this.mDirtyFlags = 0x0L;
    }
  }

  @Override
  public final boolean c() {
    synchronized(this) {
      return this.mDirtyFlags != 0;
    }
  }

  @Override
  public final boolean m(int variableId, Object object) {
    if (1 == variableId) {
      // the value is only type-checked, not stored
      View.OnClickListener clickListener = (View.OnClickListener) object;
      return true;
    }
    return false;
  }
}
