/*
 * Turns a click on a dialog row into a promise-time selection. It looks up the clicked row's item
 * in the view model by position and forwards that item's minutes to the dialog's presenter.
 */
package com.rensatra.core.manager.ui.createorder.dialog.option

import android.content.DialogInterface

import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.createorder.item.HeaderUiModel
import com.rensatra.core.manager.ui.createorder.item.PromiseTimeUiModel

/** Listens for clicks on promise time values and notifies the presenter with selected value. */
internal class OptionDialogClickListener(
    private val viewModel: CreateOrderViewModel,
    private val dialog: OptionDialog
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        // The clicked position is used directly as the index into the view model's summary items,
        // so any item type other than PromiseTimeUiModel, such as a header, is ignored.
        when (val item = viewModel.summaryItemAt(i)) {
            is HeaderUiModel -> { }
            is PromiseTimeUiModel -> {
                val minutes = item.minutes
                // Selecting here calls onPromiseTimeSelected, unlike the time range listener,
                // which confirms.
                dialog.presenter.onPromiseTimeSelected(minutes)
            }
        }
    }
}
