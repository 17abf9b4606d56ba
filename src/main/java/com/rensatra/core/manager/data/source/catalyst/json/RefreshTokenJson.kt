/*
 * Gson form of a refresh response carrying just the new access token.
 */
package com.rensatra.core.manager.data.source.catalyst.json

import com.google.gson.annotations.SerializedName

data class RefreshTokenJson(@SerializedName("access_token") val accessToken: String)
