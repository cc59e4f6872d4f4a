package app.context

import android.content.Context
import android.content.ContextWrapper

/** The base context that BaseActivity.attachBaseContext gives every BaseActivity screen. */
class AppContextWrapper(base: Context) : ContextWrapper(base)
