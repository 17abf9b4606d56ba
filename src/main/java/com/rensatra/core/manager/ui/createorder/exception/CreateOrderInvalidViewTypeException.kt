package com.rensatra.core.manager.ui.createorder.exception

/** A view type that no holder of the create-order list handles. */
object CreateOrderInvalidViewTypeException : RuntimeException()
