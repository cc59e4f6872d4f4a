package com.lp.diary.time.lock.feature.login

import android.view.View

/**
 * The views of RegisterActivity's page, held in the order the activity passes them: a root,
 * b login card, c back icon, d register card, e password, f email, g code, h root (again),
 * i clear icon, j send-code text. RegisterActivity and RegisterClickHandler read them by letter.
 */
class RegisterViews(
    @JvmField val a: View,
    @JvmField val b: View,
    @JvmField val c: View,
    @JvmField val d: View,
    @JvmField val e: View,
    @JvmField val f: View,
    @JvmField val g: View,
    @JvmField val h: View,
    @JvmField val i: View,
    @JvmField val j: View,
)
