/*
 * Holds one full state of the login screen's widgets, built by the idle, loading and error
 * factories in the validation package.
 */
package com.rensatra.core.manager.ui.login.model

/**
 * Every field is a val, so each state change means building a new instance.
 */
data class LoginUiModel(
    val countryCodeInputLayoutEnabled: Boolean,
    val usernameInputLayoutEnabled: Boolean,
    val usernameInputLayoutErrorEnabled: Boolean,
    val usernameInputLayoutErrorText: String?,
    val passwordInputLayoutEnabled: Boolean,
    val passwordInputLayoutErrorEnabled: Boolean,
    val passwordInputLayoutErrorText: String?,
    val errorTextViewVisible: Boolean,
    val errorTextViewText: String?,
    val loginButtonEnabled: Boolean,
    val progressBarVisible: Boolean
)
