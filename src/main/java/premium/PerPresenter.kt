package premium

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.common.util.ColorResolver
import app.theme.ThemeManager
import com.lp.diary.time.lock.feature.list.DismissLoadingJob
import com.lp.diary.time.lock.feature.list.LoadingCallback
import com.lp.diary.time.lock.feature.list.PerActivity
import android.util.Log
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Presenter of PerActivity: the loading dialog, and the four LiveData the activity observes
 * (tip, state, error and success messages), passed in by the activity.
 */
class PerPresenter(
    @JvmField val activity: PerActivity,
    @JvmField val tipMessage: MutableLiveData<Any?>,
    @JvmField val stateData: MutableLiveData<Any?>,
    @JvmField val errorMessage: MutableLiveData<Any?>,
    @JvmField val successMessage: MutableLiveData<Any?>,
) {
    /** The activity, as DismissLoadingJob reads it. */
    val host: PerActivity
        get() = activity

    /** The loading dialog shown by showLoading, null while none is shown. */
    @JvmField
    var loadingDialog: Any? = null

    /** True while the loading dialog is shown, so a second tap starts no second request. */
    fun isLoading(): Boolean = loadingDialog != null

    fun showLoading() {
        Log.i("PayFlow", Thread.currentThread().name + ":[PerPresenter] showLoadingDialog")
        val theme = ThemeManager.getCurrentTheme()
        loadingDialog = com.google.android.gms.internal.auth.m_2.showWaitDialog(
            activity as AppCompatActivity,
            theme.getBaseColor(),
            ColorResolver.getColor(2131099709),
            theme.getCardColor(),
            androidx.work.impl.model.f.k(2131952017),
            theme.getLabelColor(),
            LoadingCallback(this),
        )
    }

    /** Hides the loading dialog on the main thread (DismissLoadingJob). */
    fun hideLoading() {
        Log.i("PayFlow", Thread.currentThread().name + ":[PerPresenter] hideLoading called, loadingDialogFragment=" + (loadingDialog != null))
        MainScope().launch { DismissLoadingJob(this@PerPresenter).invoke(this) }
    }

    fun dismissLoading() = hideLoading()
}
