/*
 * Gson form of the three login tokens, each read from its snake_case JSON key.
 */
package com.rensatra.core.manager.data.source.catalyst.json

import com.google.gson.annotations.SerializedName

data class TokenJson(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("firebase_token") val firebaseToken: String
)
