package com.rensatra.core.manager.ui.createorder

import android.view.View
import com.rensatra.core.manager.ui.createorder.item.TimeRangeUiModel

/**
 * Asks the row's model to open the preparation time picker.
 */
internal class PreparationClickListener(private val uiModel: TimeRangeUiModel)
        : View.OnClickListener {

    /**
     * The view is not read; each time row keeps its own listener.
     */
    override fun onClick(view: View?) {
        uiModel.preparationTimeClickListener()
    }
}
