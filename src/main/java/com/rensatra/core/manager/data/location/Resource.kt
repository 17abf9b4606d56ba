package com.rensatra.core.manager.data.location

/**
 * A value with the state of the work that produces it. Data class, so equal states compare equal
 * for distinctUntilChanged.
 */
data class Resource<out T>(val status: ResourceStatus, val data: T?, val error: Throwable?) {
    companion object {
        /**
         * Because data defaults to null, success() with no argument is a finished load with no
         * value.
         */
        fun <T> success(data: T? = null): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)

        fun <T> loading(): Resource<T> = Resource(ResourceStatus.LOADING, null, null)

        fun <T> error(error: Throwable?): Resource<T> = Resource(ResourceStatus.ERROR, null, error)

        fun <T> idle(): Resource<T> = Resource(ResourceStatus.IDLE, null, null)
    }
}
