package com.telveren.project.ui.orderflow.viewholder

import com.telveren.project.common.BaseModel

/**
 * The "view all recent locations" row; title is the row's label text.
 */
data class ViewAllRecentLocation(val title: String) : BaseModel
