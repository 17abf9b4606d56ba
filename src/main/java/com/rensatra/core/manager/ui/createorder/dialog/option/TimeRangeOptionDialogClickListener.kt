/*
 * Turns a click on a time range dialog row into a confirmed promise time. It looks up the clicked
 * row's item in the view model by position and passes its minutes to the dialog's presenter.
 */
package com.rensatra.core.manager.ui.createorder.dialog.option

import android.content.DialogInterface

import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.createorder.item.HeaderUiModel
import com.rensatra.core.manager.ui.createorder.item.PromiseTimeUiModel

/** Listens for clicks on promise time values and notifies the presenter with selected value. */
internal class TimeRangeOptionDialogClickListener(
    private val viewModel: CreateOrderViewModel,
    private val dialog: TimeRangeOptionDialog
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        // The clicked position indexes the view model's summary items directly, and any item type
        // other than PromiseTimeUiModel, such as a header, is ignored.
        when (val item = viewModel.summaryItemAt(i)) {
            is HeaderUiModel -> { }
            is PromiseTimeUiModel -> {
                val minutes = item.minutes
                // This listener confirms the value instead of only selecting it.
                dialog.presenter.onPromiseTimeConfirmed(minutes)
            }
        }
    }
}
