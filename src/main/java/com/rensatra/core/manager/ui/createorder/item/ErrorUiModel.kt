package com.rensatra.core.manager.ui.createorder.item

/**
 * UI model containing an error message and its retry button; the listener is left out of equality.
 */
data class ErrorUiModel(val message: Int, val buttonText: Int) : OrderUiModel() {

  /**
   * Kept outside the primary constructor, so copies lose it and rows compare equal whatever their
   * action.
   */
  var retryClickListener: () -> Unit = {}
    private set

  constructor(
      message: Int,
      buttonText: Int,
      retryClickListener: () -> Unit
  ) : this(message, buttonText) {
    this.retryClickListener = retryClickListener
  }
}
