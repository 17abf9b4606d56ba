package com.rensatra.core.manager.ui.createorder.exception

/** The new location has no title. */
class BadCustomerLocationTitleException : RuntimeException()
