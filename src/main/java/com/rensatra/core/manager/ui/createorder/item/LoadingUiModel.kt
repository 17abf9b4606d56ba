package com.rensatra.core.manager.ui.createorder.item

/** UI model containing the message of a loading row. */
data class LoadingUiModel(val message: Int) : OrderUiModel()
