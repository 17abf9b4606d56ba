/*
 * Singleton error emitted when a refresh response has a blank access token.
 */
package com.rensatra.core.manager.data.source.catalyst.exception

object ParseJsonRefreshTokenResponseException : RuntimeException()
