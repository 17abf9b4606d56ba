package com.rensatra.core.manager.ui.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Creates a [Flowable] on [EditText] and emits its text after each change; the current text is not
 * emitted on subscription. The watcher is removed when the subscription is cancelled.
 */
fun EditText.textChanges(): Flowable<String> {
    // LATEST keeps only the newest text when downstream falls behind.
    return Flowable.create({ emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable turns into "null" through toString(); programmatic setText also
                // emits.
                emitter.onNext(s.toString())
            }
        }
        emitter.setCancellable { removeTextChangedListener(watcher) }
        addTextChangedListener(watcher)
    }, BackpressureStrategy.LATEST)
}

/**
 * Hidden views use GONE, so they take up no layout space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
