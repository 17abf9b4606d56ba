/*
 * Singleton error that parseJsonArchivedOrderSingle emits for any failure converting an order.
 */
package com.rensatra.core.manager.data.source.catalyst.exception

object ParseJsonArchivedOrderException : RuntimeException()
