package com.rensatra.core.manager.ui.createorder.item

/**
 * UI model containing the preparation and promise time labels; the listeners are left out of
 * equality.
 */
data class TimeRangeUiModel(val preparationTime: String, val promiseTime: String) : OrderUiModel() {

  /**
   * Listeners live in the body, so two models with the same labels are equal even when their
   * listeners differ.
   */
  var preparationTimeClickListener: () -> Unit = {}
    private set
  var promiseTimeClickListener: () -> Unit = {}
    private set

  constructor(
      preparationTime: String,
      promiseTime: String,
      preparationTimeClickListener: () -> Unit,
      promiseTimeClickListener: () -> Unit
  ) : this(preparationTime, promiseTime) {
    this.preparationTimeClickListener = preparationTimeClickListener
    this.promiseTimeClickListener = promiseTimeClickListener
  }
}
