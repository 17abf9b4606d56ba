/*
 * Singleton login request sent for a field change; it carries no data.
 */
package com.rensatra.core.manager.ui.login.model

object FieldChangedEvent : LoginRequest()
