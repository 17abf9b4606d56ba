/*
 * Stateless singleton RuntimeException; every throw shares one instance and its stack trace.
 */
package com.rensatra.core.manager.data.source.catalyst.exception

object CustomerNotFoundException : RuntimeException()
