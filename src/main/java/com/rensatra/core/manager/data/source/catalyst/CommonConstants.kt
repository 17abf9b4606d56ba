/*
 * Shared comma separator and the HTTP status codes 401, 403 and 404.
 */
package com.rensatra.core.manager.data.source.catalyst

internal object CommonConstants {
    const val CHAR_COMMA = ","
    const val HTTP_CODE_UNAUTHORIZED = 401
    const val HTTP_CODE_FORBIDDEN = 403
    const val HTTP_CODE_NOT_FOUND = 404
}
