/*
 * Plain model for a list header row: title text plus its color.
 */
package com.telveren.project.ui.orderflow.viewholder

import com.telveren.project.common.BaseModel

data class LocationTitle(val title: String, val color: Int) : BaseModel
