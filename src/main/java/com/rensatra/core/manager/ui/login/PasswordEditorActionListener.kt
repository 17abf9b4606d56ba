package com.rensatra.core.manager.ui.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * Submits the login form from the keyboard's done action of the password field.
 */
internal class PasswordEditorActionListener(private val viewModel: LoginViewModel)
        : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false so the keyboard's default handling still runs; the key event
        // is never read.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        viewModel.submitLogin()
        return true
    }
}
