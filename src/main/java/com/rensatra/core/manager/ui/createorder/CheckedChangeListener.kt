package com.rensatra.core.manager.ui.createorder

import android.widget.CompoundButton
import com.rensatra.core.manager.ui.createorder.item.CreateOrderCheckboxItemUiModel

/**
 * Reports the new check state to the checkbox row's model.
 */
internal class CheckedChangeListener(private val uiModel: CreateOrderCheckboxItemUiModel)
        : CompoundButton.OnCheckedChangeListener {

    /**
     * This also fires when the state is set from code, so the model sees those changes as well.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        uiModel.checkedChangeListener(isChecked)
    }
}
