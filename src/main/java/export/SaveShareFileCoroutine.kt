/*
 * Renders the share bitmap on Dispatchers.IO and stores the resulting file, or null, on the
 * activity. It then reloads the image using the activity's current withLogo flag.
 */
package export

import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class SaveShareFileCoroutine(activity: PicShareActivity, path: String) {
   public final val activity: PicShareActivity = activity
   public final val path: String = path

   public suspend operator fun invoke() {
      // Failures while writing the file leave the logo file unset
      var logo: File? = withContext(Dispatchers.IO) {
         try {
            PicShareActivity.drawShareBitmap(activity, path)
         } catch (e: Exception) {
            // Any Exception is swallowed here rather than propagated to the caller.
            null
         }
      }
      // A null result overwrites any earlier logo file.
      this.activity.logoFile = logo;
      this.activity.loadImage(this.activity.withLogo);
   }
}
