package com.rensatra.core.manager.ui.util

import android.widget.EditText
import com.rensatra.core.manager.ui.extensions.textChanges

import io.reactivex.Flowable

/** The adapter's name for the [EditText.textChanges] extension. */
internal object TextChangeObservables {
    fun textChanges(view: EditText): Flowable<String> = view.textChanges()
}
