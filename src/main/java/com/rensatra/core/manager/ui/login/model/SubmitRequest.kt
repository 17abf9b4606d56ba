/*
 * Singleton login request for a submit; it carries no form data itself.
 */
package com.rensatra.core.manager.ui.login.model

object SubmitRequest : LoginRequest()
