package com.rensatra.core.manager.ui.createorder.exception

/** The new geo-coordinate location has no address. */
class BadCustomerLocationGeoCoordinateException : RuntimeException()
