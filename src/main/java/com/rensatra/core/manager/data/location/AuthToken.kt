/*
 * Access, refresh and Firebase tokens held together as one value.
 */
package com.rensatra.core.manager.data.location

data class AuthToken(val accessToken: String, val refreshToken: String, val firebaseToken: String)
