package com.rensatra.core.manager.data.location

/**
 * A new location given by its title and details alone, with no coordinates.
 */
data class AddressOnlyLocation(val title: String, val details: String? = null) : InquiryLocationType()
