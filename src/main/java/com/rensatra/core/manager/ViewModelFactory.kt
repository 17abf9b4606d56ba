/*
 * Builds ViewModels from a map of class to Provider, for use as a ViewModelProvider.Factory.
 */
package com.rensatra.core.manager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

internal class ViewModelFactory(private val factories: MutableMap<Class<out ViewModel>, Provider<ViewModel>>) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<*>? = factories[modelClass]
        if (creator == null) {
            // Without an exact key, the first entry whose class is a subtype of the requested one
            // is used, so when several match, the map's iteration order decides.
            for ((key, value) in factories) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        try {
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
