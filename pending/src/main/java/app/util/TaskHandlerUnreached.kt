// Members moved verbatim out of TaskHandler.kt: nothing calls them and they
// name classes that exist nowhere (splash.SplashState, startup.SplashFinishTask,
// ui.SplashController, handlers.*). This file stays in pending.
//
package app.util

import kotlinx.coroutines.launch
import handlers.EventHandler
import handlers.HandlerEvent
import splash.SplashState
import startup.SplashFinishTask
import ui.SplashController
import layout.PreferenceFactory as Logger

// TaskHandler members onSplashEnd and handle
private class TaskHandlerUnreached {
    val kind: Int
    val owner: Any?
    val arg: Any?

    constructor(owner: Any?, kind: Int, arg: Any?) {
        this.kind = kind
        this.owner = owner
        this.arg = arg
    }

    fun onSplashEnd(splash: SplashState) {
        Logger.log(
            Thread.currentThread().name,
            ":说明结束splash了，可以自行控制splash动画了",
            "splash",
        )

        val model = owner as androidx.work.impl.model.l_2

        val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Job())
        val defaultDispatcher = kotlinx.coroutines.Dispatchers.Default
        scope.launch(kotlinx.coroutines.Dispatchers.Main, block = SplashFinishTask(model, arg as SplashController, splash, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }
    fun handle(event: HandlerEvent) {
        (owner as EventHandler).handle(event)
        (arg as EventHandler).handle(event)
    }
}
