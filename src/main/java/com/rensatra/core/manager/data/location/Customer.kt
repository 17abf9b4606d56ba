/*
 * A customer's name and saved locations, as returned for a phone lookup.
 */
package com.rensatra.core.manager.data.location

data class Customer(val name: String, val locations: List<CustomerLocation>)
