package com.rensatra.core.manager.ui.login.model

/**
 * What the login form asks for: a submit, or a field change that resets the state.
 */
sealed class LoginRequest
