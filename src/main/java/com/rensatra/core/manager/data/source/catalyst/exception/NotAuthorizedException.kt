/*
 * Stateless singleton RuntimeException; all uses share one instance and one stack trace.
 */
package com.rensatra.core.manager.data.source.catalyst.exception

object NotAuthorizedException : RuntimeException()
