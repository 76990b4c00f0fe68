/*
 * Describes a radio option by its text and two type codes; selectionStatus is mutable and starts
 * false.
 */
package com.telveren.project.models

import com.telveren.project.common.BaseModel

data class FilterRadioItem(val radioText: String?, val type: Int?, val filterType: Int?,  var selectionStatus:Boolean? =false):BaseModel
