/*
 * Singleton error emitted when any of the three login tokens is blank.
 */
package com.rensatra.core.manager.data.source.catalyst.exception

object ParseJsonTokenResponseException : RuntimeException()
