package com.rensatra.core.manager.ui.createorder.exception

/** The inquiry has no location mode or no location type. */
class BadCustomerLocationException : RuntimeException()
