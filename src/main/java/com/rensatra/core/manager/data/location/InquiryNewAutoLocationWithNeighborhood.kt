package com.rensatra.core.manager.data.location

/**
 * Provides a basic information about a given coordinates.
 *
 * @property title is a Main info to be present.
 * @property details are extra to the main title.
 */
data class InquiryNewAutoLocationWithNeighborhood(
        val title: String,
        val lat: Double,
        val lng: Double,
        val details: String? = null
) : InquiryLocationType()
