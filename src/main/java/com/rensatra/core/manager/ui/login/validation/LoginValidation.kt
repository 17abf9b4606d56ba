package com.rensatra.core.manager.ui.login.validation

import com.rensatra.core.manager.R
import com.rensatra.core.manager.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.manager.ui.login.LoginViewModel
import com.rensatra.core.manager.ui.login.exception.LoginBadKsaPhoneException
import com.rensatra.core.manager.ui.login.exception.LoginBadKwPhoneException
import com.rensatra.core.manager.ui.login.exception.LoginBadUaePhoneException
import com.rensatra.core.manager.ui.login.exception.LoginEmptyPasswordException
import com.rensatra.core.manager.ui.login.exception.LoginEmptyUsernameException
import com.rensatra.core.manager.ui.login.model.LoginUiModel
import io.reactivex.Single
import java.net.UnknownHostException

/**
 * Returns the asynchronous Single object constructed using the static input,
 * and delays the construction to the moment when the Single is actually subscribed.
 * @return - The Single object emitting the idle LoginUiModel
 */
internal fun LoginViewModel.buildLoginProcessingIdleUiModel(): Single<LoginUiModel> {
    return Single.create(IdleUiModelSubscriber)
}

/**
 * Returns the asynchronous Single object constructed using the static input,
 * and delays the construction to the moment when the Single is actually subscribed.
 * @return - The Single object emitting the loading LoginUiModel
 */
internal fun LoginViewModel.buildLoginProcessingLoadingUiModel(): Single<LoginUiModel> {
    return Single.create(LoadingUiModelSubscriber)
}

/**
 * Returns the asynchronous Single object constructed using the error cause,
 * and delays the construction to the moment when the Single is actually subscribed.
 * @param errorCause - The error that stopped the login processing
 * @return  - The Single object emitting a LoginUiModel that contains all the required info for the View
 */
internal fun LoginViewModel.buildLoginProcessingErrorUiModel(
    errorCause: Throwable?
): Single<LoginUiModel> {
    // A null errorCause yields a model with no field errors and a hidden error text view, the same
    // as the idle state.
    return Single.create {
        try {
            // Field-level validation errors mark the input layout itself, not the shared error
            // text view.
            val usernameInputLayoutErrorEnabled =
                errorCause is LoginEmptyUsernameException ||
                        errorCause == LoginBadKsaPhoneException ||
                        errorCause == LoginBadKwPhoneException ||
                        errorCause == LoginBadUaePhoneException

            // KSA and UAE share the ten-digit message and Kuwait uses eight, matching the lengths
            // checked in validateUsername.
            val usernameInputLayoutErrorText =
                when (errorCause) {
                    is LoginEmptyUsernameException ->
                        appContext.getString(R.string.error_field_must_not_be_empty)
                    is LoginBadKsaPhoneException ->
                        appContext.getString(R.string.error_field_must_be_ten_digits)
                    is LoginBadKwPhoneException ->
                        appContext.getString(R.string.error_field_must_be_eight_digits)
                    is LoginBadUaePhoneException ->
                        appContext.getString(R.string.error_field_must_be_ten_digits)
                    else ->
                        null
                }

            val passwordInputLayoutErrorEnabled =
                errorCause is LoginEmptyPasswordException

            val passwordInputLayoutErrorText =
                when (errorCause) {
                    is LoginEmptyPasswordException ->
                        appContext.getString(R.string.error_field_must_not_be_empty)
                    else ->
                        null
                }

            // The second clause holds for any non-null cause, so every non-null error except the
            // five field errors shows the text view. A null cause keeps it hidden.
            val errorTextViewVisible =
                errorCause !is LoginEmptyUsernameException &&
                        errorCause != LoginBadKsaPhoneException &&
                        errorCause != LoginBadKwPhoneException &&
                        errorCause != LoginBadUaePhoneException &&
                        errorCause != LoginEmptyPasswordException &&
                        (
                                errorCause is NotAuthorizedException ||
                                        errorCause is Throwable
                                )

            // The five field errors already show under their input, so the shared text stays null
            // for them to avoid a duplicate message.
            val errorTextViewText =
                if (
                    errorCause is LoginEmptyUsernameException ||
                    errorCause == LoginBadKsaPhoneException ||
                    errorCause == LoginBadKwPhoneException ||
                    errorCause == LoginBadUaePhoneException ||
                    errorCause == LoginEmptyPasswordException
                ) {
                    null
                } else {
                    // Branch order matters: the Throwable branch catches everything non-null, so
                    // the specific types must come before it.
                    when {
                        errorCause is NotAuthorizedException ->
                            appContext.getString(R.string.error_wrong_credentials)

                        errorCause is UnknownHostException ->
                            appContext.getString(R.string.error_no_internet_connection)

                        // Fallback for any other failure, such as a server error or a parse error.
                        errorCause is Throwable ->
                            appContext.getString(R.string.error_unknown_error_occured)

                        else ->
                            null
                    }
                }

            // Every input and the button stay enabled so the user can correct the input and retry.
            it.onSuccess(
                LoginUiModel(
                    countryCodeInputLayoutEnabled = true,
                    usernameInputLayoutEnabled = true,
                    usernameInputLayoutErrorEnabled = usernameInputLayoutErrorEnabled,
                    usernameInputLayoutErrorText = usernameInputLayoutErrorText,
                    passwordInputLayoutEnabled = true,
                    passwordInputLayoutErrorEnabled = passwordInputLayoutErrorEnabled,
                    passwordInputLayoutErrorText = passwordInputLayoutErrorText,
                    errorTextViewVisible = errorTextViewVisible,
                    errorTextViewText = errorTextViewText,
                    loginButtonEnabled = true,
                    progressBarVisible = false
                )
            )
        } catch (exception: Exception) {
            // A failure from getString or the constructor is sent downstream as an error instead
            // of escaping the subscribe callback.
            it.onError(exception)
        }
    }
}

/**
 * Returns the asynchronous Single object constructed using the input pair,
 * and delays the construction to the moment when the Single is actually subscribed.
 * @param pair - The selected country code menu item id and the user's name string
 * @return  - The Single object emitting Unit on success,
 *            an exception on error
 */
internal fun LoginViewModel.validateUsername(
    pair: Pair<Int, String>
): Single<Unit> {
    // Validation runs only on subscription, and each failure is delivered as onError with one of
    // the login exception objects.
    return Single.create {
        try {
            val (
                countryCode,
                username
            ) =
                pair

            // The blank check runs before the format checks, so whitespace-only input reports
            // "must not be empty" rather than a digit-count error.
            if (username.isBlank()) {
                throw LoginEmptyUsernameException
            }

            // The whole string must be exactly ten ASCII-style digits: "0501234567" passes, while
            // "050123456", "+966501234567" or "050 123 4567" fail.
            if (
                countryCode == R.id.ksa &&
                !username.matches(Regex("^\\d{10}$"))
            ) {
                throw LoginBadKsaPhoneException
            }

            // Kuwait requires exactly eight digits, for example "12345678".
            if (
                countryCode == R.id.kw &&
                !username.matches(Regex("^\\d{8}$"))
            ) {
                throw LoginBadKwPhoneException
            }

            // Any country id other than these three skips format checking entirely, so only a
            // non-blank username is required for it.
            if (
                countryCode == R.id.uae &&
                !username.matches(Regex("^\\d{10}$"))
            ) {
                throw LoginBadUaePhoneException
            }

            // The first failed rule wins, so at most one username exception is reported per call.
            it.onSuccess(Unit)
        } catch (exception: Exception) {
            it.onError(exception)
        }
    }
}

/**
 * Returns the asynchronous Single object constructed using the String input parameters,
 * and delays the construction to the moment when the Single is actually subscribed.
 * @param password - A user's password string
 * @return  - The Single object emitting Unit on success,
 *            an exception on error
 */
internal fun LoginViewModel.validatePassword(password: String): Single<Unit> {
    return Single.create {
        try {
            // Only blankness is checked. Whitespace-only passwords fail, and any other length or
            // content passes.
            if (password.isBlank()) {
                throw LoginEmptyPasswordException
            }

            it.onSuccess(Unit)
        } catch (exception: Exception) {
            it.onError(exception)
        }
    }
}

/**
 * Returns the asynchronous Single object constructed using the Int input parameter,
 * and delays the construction to the moment when the Single is actually subscribed.
 * @param countryCode - The id of the selected menu item
 * @return  - The Single object containing the relevant country title on success,
 *            an exception on error
 */
internal fun LoginViewModel.countryCodeMenuItemToTitleSingle(countryCode: Int): Single<String> {
    // The id is resolved to its localized menu title at subscription time, so the current
    // configuration's strings are used.
    return Single.create {
        try {
            it.onSuccess(
                when (countryCode) {
                    R.id.ksa ->
                        appContext.getString(R.string.menu_ksa)

                    R.id.kw ->
                        appContext.getString(R.string.menu_kw)

                    R.id.uae ->
                        appContext.getString(R.string.menu_uae)

                    else ->
                        ""
                }
            )
        } catch (exception: Exception) {
            it.onError(exception)
        }
    }
}
