/*
 * Supplies the idle login screen state, in which every input and the login button are enabled, no
 * field or general errors are set and the progress bar is hidden.
 */
package com.rensatra.core.manager.ui.login.validation

import com.rensatra.core.manager.ui.login.model.LoginUiModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Being a stateless object, one instance serves every Single.create call from
 * buildLoginProcessingIdleUiModel.
 */
internal object IdleUiModelSubscriber : SingleOnSubscribe<LoginUiModel> {
    override fun subscribe(singleEmitter: SingleEmitter<LoginUiModel>) {
        // Single.create runs subscribe once per subscriber, so each subscriber gets a new model.
        singleEmitter.onSuccess(
            LoginUiModel(
                countryCodeInputLayoutEnabled = true,
                usernameInputLayoutEnabled = true,
                usernameInputLayoutErrorEnabled = false,
                usernameInputLayoutErrorText = null,
                passwordInputLayoutEnabled = true,
                passwordInputLayoutErrorEnabled = false,
                passwordInputLayoutErrorText = null,
                errorTextViewVisible = false,
                errorTextViewText = null,
                loginButtonEnabled = true,
                progressBarVisible = false
            )
        )
    }
}
