/*
 * Shows the promise time choices with showTimeOptions and routes a click to
 * TimeRangeOptionDialogClickListener, which is given the view model and this dialog.
 */
package com.rensatra.core.manager.ui.createorder.dialog.option

import android.content.Context

import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.createorder.item.SummaryItem

/** Lists the promise time options; a picked option becomes the promise time. */
internal class TimeRangeOptionDialog(
    private val viewModel: CreateOrderViewModel,
    private val items: List<SummaryItem>
) {

    val presenter = Presenter()

    fun show(context: Context) {
        showTimeOptions(context, items, TimeRangeOptionDialogClickListener(viewModel, this))
    }

    /**
     * Inner, so it reaches the dialog's view model; it passes the minutes to setPromiseTime.
     */
    inner class Presenter {
        fun onPromiseTimeConfirmed(minutes: Int) {
            viewModel.setPromiseTime(minutes)
        }
    }
}
