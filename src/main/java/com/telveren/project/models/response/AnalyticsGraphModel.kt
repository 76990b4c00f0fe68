/*
 * Holds a list of analytics items paired with a total price kept as a string.
 */
package com.telveren.project.models.response

import com.telveren.project.common.BaseModel

data class AnalyticsGraphModel (
    val orderAnalyticsList:List<AnalyticsItem>? = null,
    val totalPrice: String? = null
): BaseModel
