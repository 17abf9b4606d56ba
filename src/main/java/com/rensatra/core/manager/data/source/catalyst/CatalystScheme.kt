package com.rensatra.core.manager.data.source.catalyst

/**
 * The constants name the headers, and the instance values supply their contents.
 */
internal class CatalystScheme {
    companion object {
        /**
         * Name of the header that carries the bearer access token.
         */
        const val HTTP_HEADER_AUTHORIZATION = "Authorization"
        /**
         * Name of the header that declares the JSON body type.
         */
        const val HTTP_HEADER_CONTENT_TYPE = "Content-Type"
    }

    /**
     * It represents `Bearer` authorization type.
     */
    val authorizationValueBearer = "Bearer"

    /**
     * It represents `application/json` type of content.
     */
    val contentTypeValueJson = "application/json"
}
