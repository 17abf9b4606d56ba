/*
 * Click listener that only asks the login view model to submit; the clicked view is ignored.
 */
package com.rensatra.core.manager.ui.login

import android.view.View

/**
 * Submits the login form.
 */
internal class LoginButtonClickListener(private val viewModel: LoginViewModel)
        : View.OnClickListener {

    override fun onClick(view: View?) {
        viewModel.submitLogin()
    }
}
