package com.rensatra.core.manager.ui.createorder

import android.view.View
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPickerItemUiModel

/**
 * Asks the picker row's model to open its picker.
 */
internal class PickerClickListener(private val uiModel: CreateOrderPickerItemUiModel)
        : View.OnClickListener {

    /**
     * The view is not read; each picker row keeps its own listener.
     */
    override fun onClick(view: View?) {
        uiModel.clickListener()
    }
}
