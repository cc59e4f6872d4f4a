package funpage

import android.content.Context
import android.view.LayoutInflater
import bindings.FunPageBinding
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage

/**
 * The editor toolbar's "fun" page: a list (fun_page.xml's recyclerView) of extra tools shown in
 * the toolbar's panel. Each item may be premium; its lock icon is refreshed by the editor.
 */
class FunPageView(context: Context, private val title: String = "") :
    BaseToolSecondardPage<FunPageBinding>(context) {

    override fun getViewBinding(): FunPageBinding =
        FunPageBinding.inflate(LayoutInflater.from(context), this, true)

    override fun getTitleName(): String = title
}
