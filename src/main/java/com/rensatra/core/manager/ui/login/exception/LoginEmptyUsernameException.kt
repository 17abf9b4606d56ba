/*
 * Singleton login error for an empty username; one shared instance, compared by identity.
 */
package com.rensatra.core.manager.ui.login.exception

object LoginEmptyUsernameException : RuntimeException()
