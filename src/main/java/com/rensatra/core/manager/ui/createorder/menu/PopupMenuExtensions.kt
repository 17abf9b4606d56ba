package com.rensatra.core.manager.ui.createorder.menu

import androidx.appcompat.widget.PopupMenu

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Creates a [Flowable] on [PopupMenu] and emits the [id][Int] of each menu item clicked by user.
 * The click listener is removed when the subscription is cancelled.
 */
internal fun PopupMenu.itemClicks(): Flowable<Int> {
    // LATEST keeps only the newest unconsumed click when downstream lags.
    return Flowable.create({ emitter ->
        emitter.setCancellable { setOnMenuItemClickListener(null) }
        val listener = PopupMenu.OnMenuItemClickListener { menuItem ->
            emitter.onNext(menuItem.itemId)
            // Returning true marks the click as handled.
            return@OnMenuItemClickListener true
        }
        // A PopupMenu holds one listener, so a later subscription replaces this one.
        setOnMenuItemClickListener(listener)
    }, BackpressureStrategy.LATEST)
}
