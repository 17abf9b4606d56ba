package com.rensatra.core.manager.ui.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates a row layout for [parent] without attaching it; the RecyclerView attaches it. */
internal object ViewInflater {
    /**
     * The parent is still passed so that the root's layout params are resolved.
     */
    fun inflate(parent: ViewGroup, layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
