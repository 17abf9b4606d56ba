package com.rensatra.core.manager.ui.createorder.item

/** A row of a time option dialog. */
sealed class SummaryItem

object HeaderUiModel : SummaryItem()

/**
 * Minutes is the value that gets set; the label is only displayed.
 */
data class PromiseTimeUiModel(val minutes: Int, val label: String) : SummaryItem()
