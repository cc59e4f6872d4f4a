package export

import android.widget.RadioGroup
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity

public class ShareModeCheckedListener(activity: PicShareActivity) : RadioGroup.OnCheckedChangeListener {
   public final val activity: PicShareActivity = activity

   public override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
      // Only these two ids act; any other checked id leaves withLogo and the image unchanged.
      if (checkedId == 2131363300) {
         // withLogo is set before reloading so both agree.
         this.activity.withLogo = true;
         this.activity.loadImage(true);
      } else if (checkedId == 2131363301) {
         this.activity.withLogo = false;
         this.activity.loadImage(false);
      }
   }
}
