package com.rensatra.core.manager.ui.createorder.dialog.option

import android.content.Context
import androidx.appcompat.app.AlertDialog

import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.createorder.item.PromiseTimeUiModel
import com.rensatra.core.manager.ui.createorder.item.SummaryItem

/** Lists the preparation time options; a picked option becomes the preparation time. */
internal class OptionDialog(
    private val viewModel: CreateOrderViewModel,
    private val items: List<SummaryItem>
) {

    val presenter = Presenter()

    fun show(context: Context) {
        AlertDialog.Builder(context)
            .setItems(
                items.map { (it as? PromiseTimeUiModel)?.label.orEmpty() }.toTypedArray(),
                OptionDialogClickListener(viewModel, this)
            )
            .show()
    }

    inner class Presenter {
        fun onPromiseTimeSelected(minutes: Int) {
            viewModel.setPreparationTime(minutes)
        }
    }
}
