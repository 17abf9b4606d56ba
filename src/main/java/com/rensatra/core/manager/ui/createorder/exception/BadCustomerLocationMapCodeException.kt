package com.rensatra.core.manager.ui.createorder.exception

/** The new map-code location has no map code. */
class BadCustomerLocationMapCodeException : RuntimeException()
