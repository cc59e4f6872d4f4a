/*
 * Click handler for the diary preview screen whose behavior is fixed by an action code given at
 * construction. Action 0 closes the preview. Any other value opens the editor for the preview's
 * current note, passed as the "note_id" extra, and then closes the preview so that it does not
 * stay on the back stack under the editor.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity;
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity;

public final class DiaryPreviewClickListener implements View.OnClickListener
{
  public final DiaryPreviewActivity activity;
  public final int action;
  
  public DiaryPreviewClickListener(DiaryPreviewActivity activity, int action)
  {
    this.action = action;
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    switch (this.action) {
      case 0: {
        Activity activity = this.activity;
        // Zero for both animation resources turns off the enter and exit transitions for the
        // finish that follows.
        activity.overridePendingTransition(0, 0);
        activity.finish();
        break;
      }
      default: {
        DiaryPreviewActivity activity = this.activity;
        
        int noteId = activity.noteId;
        
        Intent intent = new Intent();
        new DiaryEditorActivity();
        intent.setClass(activity, DiaryEditorActivity.class);
        intent.putExtra("note_id", noteId);
        
        activity.startActivity(intent);
        activity.finish();
        break;
      }
    } 
  }
}
