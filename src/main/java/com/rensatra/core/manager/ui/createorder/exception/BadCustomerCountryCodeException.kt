package com.rensatra.core.manager.ui.createorder.exception

/** The inquiry has no country code. */
object BadCustomerCountryCodeException : RuntimeException()
