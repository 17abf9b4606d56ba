package com.rensatra.core.manager.ui.createorder

import android.view.View
import com.rensatra.core.manager.ui.createorder.item.ErrorUiModel

/**
 * Asks the row's model to retry the load that failed.
 */
internal class ErrorRetryClickListener(private val uiModel: ErrorUiModel)
        : View.OnClickListener {

    /**
     * The view is not read; each error row keeps its own listener.
     */
    override fun onClick(view: View?) {
        uiModel.retryClickListener()
    }
}
