package com.telveren.project.ui.orderflow.viewholder

import com.telveren.project.common.BaseModel

/**
 * A heading row in the what3words suggestion list.
 */
data class What3WordsTitle(val title: String) : BaseModel
