package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import kotlin.Unit;

import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity;
import com.lp.diary.time.lock.feature.lock.LockType;
import com.lp.diary.time.lock.feature.lock.PatternLockActivity;
import com.lp.diary.time.lock.feature.spinner.TimeRangeSpinner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin no-argument callback whose behavior is chosen by a kind code, with a target and an int
 * captured at construction. Kind 0 treats the target as an Activity and opens the diary preview
 * for the int as note id in preview mode. Kind 1 treats it as a pattern lock screen and may show
 * its fallback. Any other kind treats it as a time range spinner, selects the int as position and
 * notifies its selection listener.
 */
public final class PreviewActions implements Function0
{
  public final int kind;
  public final KeyEvent.Callback target;
  public final int noteId;
  
  public PreviewActions(KeyEvent.Callback target, int noteId, int kind) {
    this.kind = kind;
    this.target = target;
    this.noteId = noteId;
  }
  
  @Override
  public final Object invoke() {
    Unit unit = Unit.INSTANCE;
    int noteId = this.noteId;
    KeyEvent.Callback target = this.target;
    switch (this.kind) {
      case 0: {
        Intent intent = new Intent();
        new DiaryPreviewActivity();
        // A target of the wrong type for its kind throws ClassCastException at this cast, and the
        // same holds for the other kinds.
        Activity activity = (Activity) target;
        intent.setClass(activity, DiaryPreviewActivity.class);
        intent.putExtra("note_id", noteId);
        intent.putExtra("IS_FOR_PREVIEW", true);
        activity.startActivity(intent);
        break;
      }
      case 1: {
        PatternLockActivity activity = (PatternLockActivity) target;
        // The screen must still be live, the captured int must equal its current attempt count,
        // and the lock must be biometric, so a callback whose count no longer matches does
        // nothing.
        if (!activity.isFinishing() && !activity.isDestroyed() && noteId == activity.getAttemptCount() && activity.getLockType() == LockType.BIOMETRIC) {
           
          activity.showFallback(true);
        }
        break;
      }
      default: {
        int[] dayIndices = TimeRangeSpinner.Companion.getDAY_INDICES();
        
        TimeRangeSpinner spinner = (TimeRangeSpinner) target;
        spinner.setSelection(noteId);
        
        Function1 onSelected = spinner.getOnSelected();
        // The listener may be unset, in which case only the selection changes.
        if (onSelected != null) onSelected.invoke(noteId);
        break;
      }
    }
    // Every kind returns the same Unit.INSTANCE value.
    return unit;
  }
}
