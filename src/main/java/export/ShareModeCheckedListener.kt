/*
 * Maps the chosen radio button to the logo mode. The high-level QR code option turns withLogo on
 * and the change-background option turns it off. Each then reloads the image with that same value.
 */
package export

import android.widget.RadioGroup
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity

public class ShareModeCheckedListener(activity: PicShareActivity) : RadioGroup.OnCheckedChangeListener {
   public final val activity: PicShareActivity = activity

   public override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
      if (checkedId == com.lp.diary.time.lock.R.id.rb_hign_level_qr_code) {
         this.activity.withLogo = true;
         this.activity.loadImage(true);
      } else if (checkedId == com.lp.diary.time.lock.R.id.rb_use_change_bg_mode) {
         this.activity.withLogo = false;
         this.activity.loadImage(false);
      }
   }
}
