package com.rensatra.core.manager

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensatra.core.manager.ui.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app's launcher activity under Robolectric, its host here, and prints what the screen
 * shows. Run by the README's start command; its name is no test's, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Runs pending main-thread work so the first screen is laid out before printing.
        shadowOf(Looper.getMainLooper()).idle()
        println("${activity.javaClass.simpleName} shows:")
        print(activity.window.decorView, 1)
    }

    private fun print(view: View, depth: Int) {
        // Hidden or gone views and all their children are skipped.
        if (view.visibility != View.VISIBLE) return
        // Only text views print their text, hint and enabled state; a missing hint prints as
        // empty.
        val text = (view as? TextView)?.let { " text=\"${it.text}\" hint=\"${it.hint ?: ""}\" enabled=${it.isEnabled}" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }
}
