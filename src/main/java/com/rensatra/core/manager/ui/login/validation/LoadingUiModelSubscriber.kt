/*
 * Supplies the loading login screen state, in which all inputs and the login button are disabled,
 * errors are cleared and the progress bar is shown.
 */
package com.rensatra.core.manager.ui.login.validation

import com.rensatra.core.manager.ui.login.model.LoginUiModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Stateless, so buildLoginProcessingLoadingUiModel can share it across subscriptions.
 */
internal object LoadingUiModelSubscriber : SingleOnSubscribe<LoginUiModel> {
    override fun subscribe(singleEmitter: SingleEmitter<LoginUiModel>) {
        // Error flags and texts are reset, so this model carries no messages from an earlier error
        // state.
        singleEmitter.onSuccess(
            LoginUiModel(
                countryCodeInputLayoutEnabled = false,
                usernameInputLayoutEnabled = false,
                usernameInputLayoutErrorEnabled = false,
                usernameInputLayoutErrorText = null,
                passwordInputLayoutEnabled = false,
                passwordInputLayoutErrorEnabled = false,
                passwordInputLayoutErrorText = null,
                errorTextViewVisible = false,
                errorTextViewText = null,
                loginButtonEnabled = false,
                progressBarVisible = true
            )
        )
    }
}
