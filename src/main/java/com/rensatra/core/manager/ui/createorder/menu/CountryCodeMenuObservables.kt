package com.rensatra.core.manager.ui.createorder.menu

import androidx.appcompat.widget.al

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Creates a [Flowable] on [al] and emits the [id][Int] of each menu item clicked by user.
 * The click listener is removed when the subscription is cancelled.
 */
internal fun al.menuItemClickListenerFlowable(): Flowable<Int> {
    return Flowable.create({ emitter ->
        emitter.setCancellable { a(null) }
        val listener: al.b = al.b { menuItem ->
            emitter.onNext(menuItem.itemId)
            // Returning true marks the click as handled.
            return@b true
        }
        a(listener)
    }, BackpressureStrategy.LATEST)
}
