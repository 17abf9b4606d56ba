/*
 * Singleton error that parseJsonCustomer emits when any location fails to convert.
 */
package com.rensatra.core.manager.data.source.catalyst.exception

object ParseJsonCustomerException : RuntimeException()
