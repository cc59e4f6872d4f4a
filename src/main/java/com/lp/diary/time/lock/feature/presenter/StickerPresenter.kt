/*
 * Declares a presenter class that takes an Android context.
 */
package com.lp.diary.time.lock.feature.presenter

import android.content.Context

class StickerPresenter(context: Context)
