/*
 * Handles one callback value for the promotion view, with mode picking the job: mode 0 shows or
 * hides the view by membership type, mode 1 opens a web page, and any other mode recolours the
 * card and text from a theme. Each mode expects its own value type.
 */
package app.mine

import android.content.Intent
import android.net.Uri
import databinding.ViewMinePromotionBinding
import app.util5.AppUtils
import china.user.ChinaUserCoreInfo
import com.lp.diary.time.lock.feature.mine.MinePromotionView
import app.theme.ThemeColors

class MinePromotionHandler(val promotionView: MinePromotionView,val mode :Int): Function1<Any?, Any?> {

    override  fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val info = value as ChinaUserCoreInfo?
                if (info != null) {
                    //根据会员类型显隐内容
                    val matchesType = info.serverUserType.code == "2"
                    // Hidden only for type code "2"; a null info leaves visibility as it was.
                    AppUtils.setVisibleOrGone(promotionView, !matchesType)
                }
            }
            1 -> {
                // A failed launch, such as no app to open the link, is ignored.
                try {
                    val url = "https://docs.example/wiki/promotion"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    promotionView.context.startActivity(intent)
                } catch (e: Exception) {
                }
            }
            else -> {
                val theme = value as ThemeColors
                theme.applyToCard((promotionView.mViewBinding as ViewMinePromotionBinding?)?.card)
                (promotionView.mViewBinding as ViewMinePromotionBinding?)?.promotionText?.setTextColor(theme.pressedColor)
            }
        }
    }
}
