/*
 * A brand with its branches; AppRepository flattens these to collect branch ids.
 */
package com.rensatra.core.manager.data.location

data class Brand(val id: String, val name: String, val branches: List<Branch>)
