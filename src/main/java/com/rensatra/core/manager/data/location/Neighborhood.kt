package com.rensatra.core.manager.data.location

/**
 * A neighborhood that can be delivered to; promise time in ms, and the branch that serves it when
 * there is one.
 */
data class Neighborhood(
    val id: String,
    val name: String,
    val municipalityName: String,
    val cityName: String,
    val countryName: String,
    val deliveryCharge: Double,
    val promiseTime: Long,
    val lat: Double,
    val lng: Double,
    val branchId: String?
)
