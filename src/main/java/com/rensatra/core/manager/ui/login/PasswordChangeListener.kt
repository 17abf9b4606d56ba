/*
 * Takes each password text emission from the field's change stream and stores it in the view
 * model.
 */
package com.rensatra.core.manager.ui.login

import io.reactivex.functions.Consumer

internal class PasswordChangeListener(private val viewModel: LoginViewModel)
        : Consumer<String> {

    override fun accept(password: String) {
        viewModel.setPassword(password)
    }
}
