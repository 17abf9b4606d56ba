/*
 * Gson form of the login phone and password; keys match the field names.
 */
package com.rensatra.core.manager.data.source.catalyst.json

data class TokenRequest(val phone: String, val password: String)
