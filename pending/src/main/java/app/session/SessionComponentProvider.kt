/*
 * Builds one of two session objects from three injected factories, chosen by kind. The factories
 * play different roles in each branch, so the casts below hold only when the factory wiring
 * matches kind.
 */
package app.session

import android.content.Context
import app.di.Factory
import app.di.Provider2
import app.dispatch2.TaggedDispatcher
import app.teltador.ContextTask
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import model.serial.SessionStorage

class SessionComponentProvider(
    private val firstProvider: Factory,
    private val secondProvider: Factory,
    private val thirdProvider: Factory,
    private val kind: Int,
) : Provider2 {
    /**
     * Any nonzero kind builds SessionStorage from a dispatcher, a SessionRepository and a
     * datastore. Zero builds a BackupPresenter whose scope runs on the second factory's
     * dispatcher.
     */
    override fun get(): Any? = if (kind != 0)
    {
        val blockingDispatcher = firstProvider.get() as CoroutineContext
        val sessionRepository = secondProvider.get() as SessionRepository
        val upstream = thirdProvider.get() as androidx.datastore.core.h_2<*>
        SessionStorage(blockingDispatcher, sessionRepository, upstream)
    }
    else
    {
        val appContext = firstProvider.get() as Context
        val blockingDispatcher = secondProvider.get() as CoroutineContext
        val sessionDataSerializer = thirdProvider.get() as EditorHost
        BackupPresenter.create(
            sessionDataSerializer,
            TaggedDispatcher(28, ActivityActionHandler(7, sessionDataSerializer)),
            CoroutineScope(blockingDispatcher),
            ContextTask(appContext, 3),
        )
    }
}
