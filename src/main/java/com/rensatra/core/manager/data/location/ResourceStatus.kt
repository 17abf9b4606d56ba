/*
 * States of a Resource: idle, loading, succeeded with data, or failed.
 */
package com.rensatra.core.manager.data.location

enum class ResourceStatus {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
